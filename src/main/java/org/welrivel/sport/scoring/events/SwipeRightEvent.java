/*
 * Right-swipe event whose id and points are kept in EventType.
 */
package org.welrivel.sport.scoring.events;

public class SwipeRightEvent extends EventType {

	private static final long serialVersionUID = 1L;

	public SwipeRightEvent() {
		super();
	}

	public SwipeRightEvent(int id, int points) {
		super(id, points);
	}
}

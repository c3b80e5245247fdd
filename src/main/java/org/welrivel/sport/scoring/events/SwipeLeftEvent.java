/*
 * Left-swipe event whose id and points are kept in EventType.
 */
package org.welrivel.sport.scoring.events;

public class SwipeLeftEvent extends EventType {

	private static final long serialVersionUID = 1L;

	public SwipeLeftEvent() {
		super();
	}

	public SwipeLeftEvent(int id, int points) {
		super(id, points);
	}
}

/*
 * Click event whose id and points are kept in EventType.
 */
package org.welrivel.sport.scoring.events;

public class ClickEvent extends EventType {

	private static final long serialVersionUID = 1L;

	public ClickEvent() {
		super();
	}

	public ClickEvent(int id, int points) {
		super(id, points);
	}
}

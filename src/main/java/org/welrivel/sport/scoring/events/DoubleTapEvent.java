/*
 * Double-tap event, registered on EventType under the JSON name DoubleTapEvent.
 */
package org.welrivel.sport.scoring.events;

public class DoubleTapEvent extends EventType {

	private static final long serialVersionUID = 1L;

	public DoubleTapEvent() {
		super();
	}

	public DoubleTapEvent(int id, int points) {
		super(id, points);
	}
}

/*
 * Placeholder event with id 0 and points 0, used as EventType.NULL_EVENT.
 */
package org.welrivel.sport.scoring.events;

public class NullEvent extends EventType {

	public NullEvent() {
		super();
	}
}

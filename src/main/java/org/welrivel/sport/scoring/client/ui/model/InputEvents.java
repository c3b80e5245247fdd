package org.welrivel.sport.scoring.client.ui.model;

import java.util.ArrayList;

import org.welrivel.sport.scoring.events.ClickEvent;
import org.welrivel.sport.scoring.events.EventType;
import org.welrivel.sport.scoring.events.SwipeLeftEvent;
import org.welrivel.sport.scoring.events.SwipeRightEvent;

/**
 * List of input events looked up by their exact runtime class, so a subclass of ClickEvent is
 * never returned by getClickEvent. A kind the list lacks gives EventType.NULL_EVENT.
 */
public class InputEvents<T extends EventType> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns this so calls can be chained, as the RefereeButtonModel constructor does.
	 */
	public InputEvents<T> addEventType(T event) {
		add(event);
		return this;
	}

	public EventType getClickEvent() {
		return getEventType(ClickEvent.class);
	}

	@SuppressWarnings("rawtypes")
	public T getEventType(Class clasz) {
		for (T type : this) {
			if (type.getClass() == clasz) {
				return type;
			}
		}
		return (T) EventType.NULL_EVENT;
	}

	public EventType getSwipeLeftEvent() {
		return getEventType(SwipeLeftEvent.class);
	}

	public EventType getSwipeRightEvent() {
		return getEventType(SwipeRightEvent.class);
	}

	@Override
	public String toString() {
		return "InputEvents " + super.toString();
	}
}

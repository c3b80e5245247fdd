package org.welrivel.sport.scoring.events;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Base class for input events, each holding an id and the points it scores. Jackson writes the
 * concrete class as a "type" property and reads it back as one of the four registered subclasses.
 * NULL_EVENT is what a lookup returns when it finds no event.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({ @Type(value = ClickEvent.class, name = "ClickEvent"),
		@Type(value = SwipeRightEvent.class, name = "SwipeRightEvent"),
		@Type(value = SwipeLeftEvent.class, name = "SwipeLeftEvent"),
		@Type(value = DoubleTapEvent.class, name = "DoubleTapEvent") })
public class EventType implements Serializable {

	// A single shared, non-final instance. NullEvent is not among the registered subtypes, and
	// this instance has id 0 and points 0 until setPoints changes them.
	public static EventType NULL_EVENT = new NullEvent();

	private static final long serialVersionUID = 1L;
	private int id;

	private int points;

	public EventType() {
		super();
	}

	// id has no setter, so this constructor is the only shown way to give it a value.
	public EventType(int id, int points) {
		this();
		this.id = id;
		this.points = points;
	}

	public int getId() {
		return id;
	}

	public String getInfo() {
		return "[id=" + id + ",points=" + points + "]";
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	@Override
	public String toString() {
		return "EventType[" + "id=" + id + ", points=" + points + "]";
	}
}

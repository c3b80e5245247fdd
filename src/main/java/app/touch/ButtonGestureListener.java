package app.touch;

import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.scoring.client.ScoringClient;
import feedback.VibrationController;

import org.welrivel.sport.scoring.client.ui.model.RefereeButtonModel;
import org.welrivel.sport.scoring.events.DoubleTapEvent;
import org.welrivel.sport.scoring.events.EventType;

/**
 * Turns a tap, a right or left swipe and a double tap on a grid button into that button's event
 * for its side, sent to the server as "side:time".
 */
public class ButtonGestureListener extends GestureDetector.SimpleOnGestureListener {

	public final int group;
	public final View view;
	public final RefereeButtonModel button;
	public final ScoringClient client;
	public final VibrationController controller;

	public ButtonGestureListener(int group, View view, RefereeButtonModel button, ScoringClient client,
			VibrationController controller, BitmapDrawable smallDrawable, BitmapDrawable bigDrawable) {
		this.group = group;
		this.view = view;
		this.button = button;
		this.client = client;
		this.controller = controller;
	}

	/**
	 * Sends the event unless the button has none of that kind (NULL_EVENT).
	 */
	public boolean send(EventType event) {
		if (event == EventType.NULL_EVENT) {
			return false;
		}
		controller.vibrateEvent();
		client.sendEvent(event.getId(), group + ":" + System.currentTimeMillis());
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return send(button.getEvents().getClickEvent());
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return send(button.getEvents().getEventType(DoubleTapEvent.class));
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		if (Math.abs(velocityX) <= Math.abs(velocityY)) {
			return false;
		}
		return send(velocityX > 0 ? button.getEvents().getSwipeRightEvent() : button.getEvents().getSwipeLeftEvent());
	}
}

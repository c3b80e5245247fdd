/*
 * Runs the scoring screen against the test server. It covers the name dialog on a first start; the
 * way to the server settings when no server is stored, when the server is unreachable or when it
 * drops the referee; the grids a stored configuration fills; the events that taps, swipes and
 * double taps send; and what each reply code leads to. touch, tap, doubleTap and swipe build
 * motion events at fixed offsets from one down time, then advance the main looper 500 ms so posted
 * gesture handling runs before the next assertion.
 */
package org.welrivel.sport.scoring.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testapp.TestApp.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.scoring.client.ScoringClient;
import app.scoring.client.ServerTask;
import app.scoring.client.VibrationPatterns;
import dialog.NameDialog;
import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.sport.scoring.settings.user.UserSettingPreferenceActivity;
import referee.server.DefaultServerConfiguration;
import referee.server.ServerRepository;
import testapp.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ScoringActivityTest {

	@Rule
	public TestApp app = new TestApp(true);

	@Test
	public void firstStartStoresTheNameTheDialogAsks() {
		// setup runs create, start and resume, so the name dialog shows while nothing is stored.
		ActivityController<ScoringActivity> controller = Robolectric.buildActivity(ScoringActivity.class).setup();
		ScoringActivity first = controller.get();
		idle();
		NameDialog dialog = (NameDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please set your Name", ShadowToast.getTextOfLatestToast());
		// With the name field empty, OK keeps the dialog open and stores nothing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		assertNull(prefs().getString("REFEREE_NAME", null));

		// The spaces around the name are trimmed before it is stored.
		dialog.nameEdit.setText(" Ann ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Ann", prefs().getString("REFEREE_NAME", null));
		// Storing the name recreates the screen, so the controller now holds a new activity whose
		// title shows the name.
		assertNotSame(first, controller.get());
		assertEquals("Referee  -  Ann  (server not configured)", controller.get().getTitle().toString());

		// the replaced screen hears no more setting changes
		prefs().edit().putBoolean("reconnection_enabled", false).commit();
		assertNull(first.connection);
	}

	@Test
	public void withoutAServerTheServerSettingsOpen() {
		ScoringActivity activity = startScoring("Ann");
		// A name is stored but no server, so the screen opens the server settings with
		// SHOW_AUTH_ERROR_MESSAGE set.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServerPreferenceActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("SHOW_AUTH_ERROR_MESSAGE", false));
	}

	@Test
	public void theServersConfigurationFillsBothGrids() {
		storeServer(CODE);
		ScoringActivity activity = startScoring("Ann");
		// With CODE stored, the title shows the server name and both grids get four views from its
		// configuration.
		assertEquals("Referee  -  Ann  (Stand-in)", activity.getTitle().toString());
		assertEquals("UI Configuration Successful!", ShadowToast.getTextOfLatestToast());
		assertEquals(4, activity.leftGrid.getChildCount());
		assertEquals(4, activity.rightGrid.getChildCount());
	}

	@Test
	public void anUnreachableServerOffersRetryAndServerSetup() {
		// With a stored server that is stopped, retrying fails again and a new dialog shows; that
		// dialog's negative button opens the server settings.
		app.stopServer();
		storeServer(CODE);
		ScoringActivity activity = startScoring("Ann");
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		androidx.appcompat.app.AlertDialog retried = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(dialog, retried);
		assertTrue(retried.isShowing());

		retried.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(ServerPreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gesturesSendTheButtonsEventsForTheirSide() {
		// Both the stored REFEREE_ID and the server's list hold ref-1, so each event is recorded
		// without a new registration.
		prefs().edit().putString("REFEREE_ID", "ref-1").commit();
		app.server.referees.put("ref-1", "Ann");
		storeServer(CODE);
		ScoringActivity activity = startScoring("Ann");
		View left = findText(activity.leftGrid, "Point");
		View right = findText(activity.rightGrid, "Point");

		// A tap sends event 11, a right swipe 12 and a left swipe 13, all for side 1 from the left
		// grid.
		tap(left);
		swipe(left, 60);
		swipe(left, -60);
		// a button without swipe events sends nothing and the screen goes on
		swipe(findText(activity.leftGrid, "Warning"), 60);
		swipe(findText(activity.leftGrid, "Warning"), -60);
		// A double tap on the right grid's Point sends event 14 for side 2.
		doubleTap(right);
		assertEquals("[referee ref-1, side 1, event 11, referee ref-1, side 1, event 12, "
				+ "referee ref-1, side 1, event 13, referee ref-1, side 2, event 14]", app.server.events.toString());
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(VibrationPatterns.beepPattern, shadowOf(vibrator).getPattern());
	}

	@Test
	public void eventRepliesDoWhatTheirCodeSays() {
		prefs().edit().putString("REFEREE_ID", "ref-1").commit();
		storeServer(CODE);
		ScoringActivity activity = startScoring("Ann");
		View point = findText(activity.rightGrid, "Point");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

		// not registered: the app registers again
		tap(point);
		assertEquals("Ann", app.server.referees.get("ref-1"));

		// While the server is paused, a tap gives the pause toast and the buzz pattern.
		app.server.operate("pause");
		tap(point);
		assertEquals(activity.getString(R.string.pause_info_text), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(VibrationPatterns.buzzPattern, shadowOf(vibrator).getPattern());

		app.server.operate("resume");
		// After a version change, the tap's reply brings the update toast naming version 2 and a
		// new configuration load; so far only one of the three taps has an event on the server's
		// list.
		app.server.operate("version");
		tap(point);
		assertTrue(ShadowToast.showedToast("The server configuration has changed. Update in progress. Please wait... (v: 2)"));
		assertEquals("UI Configuration Successful!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.server.events.size());

		app.server.operate("disable ref-1");
		// Point is looked up anew after the configuration was loaded again.
		tap(findText(activity.rightGrid, "Point"));
		assertEquals(activity.getString(R.string.user_account_disabled), errorMessage());

		app.server.operate("enable ref-1");
		// Once ref-1 is dropped, a tap clears the stored servers and opens the server settings.
		app.server.operate("drop ref-1");
		tap(findText(activity.rightGrid, "Point"));
		assertTrue(ServerRepository.loadServers(activity).isEmpty());
		assertEquals(ServerPreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void repliesTheServerCannotGive() throws Throwable {
		app.stopServer();
		storeServer(CODE);
		ScoringActivity activity = startScoring("Ann");
		ScoringClient client = ScoringClient.instance;
		// Takes any activity started during startup off the queue, so the last check sees only the
		// one that sendEvent starts.
		shadowOf(activity).getNextStartedActivity();

		// connection down: one reconnect, then the snackbar
		client.sendEvent(11, "1:0");
		idle();
		assertNotNull(findText(activity.getWindow().getDecorView(),
				activity.getString(R.string.status_server_down_error_message, "Stand-in")));
		assertEquals("Server connection lost. (IP: '127.0.0.1)", ShadowToast.getTextOfLatestToast());

		// Replies are fed straight to a ServerTask: 12 gives the unexpected-error toast, 5 the
		// account-disabled dialog, and an unknown 99 a toast that quotes the raw reply.
		ServerTask task = new ServerTask(activity, client.serverConnection, 11, "1:0", client.vibration, client.referee);
		task.onPostExecute("12|1|");
		idle();
		assertEquals(activity.getString(R.string.server_unexpected_error), ShadowToast.getTextOfLatestToast());
		task.onPostExecute("5|1|");
		assertEquals(activity.getString(R.string.user_account_disabled), errorMessage());
		task.onPostExecute("99|1|");
		idle();
		assertEquals("No response from server: '127.0.0.1.'99|1|'", ShadowToast.getTextOfLatestToast());

		// With a default configuration in place of the stored one, sending an event opens the
		// server settings.
		client.serverConnection.server = new DefaultServerConfiguration();
		client.sendEvent(11, "1:0");
		idle();
		assertEquals(ServerPreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsFromTheMenuRestartTheScreenWithTheirPreferences() {
		ScoringActivity activity = startScoring("Ann");
		// Clears the start of the server settings, since no server is stored.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).clickMenuItem(R.id.menu_item_user_setup);
		assertEquals(UserSettingPreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_server_settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServerPreferenceActivity.class.getName(), settings.getComponent().getClassName());

		// Settings changed while the screen is away are applied once the server settings return
		// RESULT_OK: the screen finishes, and the restarted one has sensor orientation, brightness
		// 0.8 and flags 2.
		prefs().edit().putBoolean("FORCE_LANDSCAPE_ORIENTATION_PREF_KEY", false)
				.putString("SCREEN_BRITNES_VALUE_PREF_KEY", "0.8").putBoolean("reconnection_enabled", false).commit();
		shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		ScoringActivity restarted = startNext(activity, ScoringActivity.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, restarted.getRequestedOrientation());
		assertEquals(0.8f, restarted.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(2, restarted.getConnection().serverConnection.flags);
	}

	static void touch(View view, long downTime, long at, int action, float x) {
		// y is fixed at 10 and metaState at 0; the event time is downTime plus at, and each event
		// is recycled after it is dispatched.
		MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, 0, MotionEvent.ACTION_DOWN, 10);
		touch(view, t, 30, MotionEvent.ACTION_UP, 10);
		// 500 ms of looper time lets delayed gesture callbacks run before the next gesture.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, 0, MotionEvent.ACTION_DOWN, 10);
		touch(view, t, 30, MotionEvent.ACTION_UP, 10);
		// The second tap starts 100 ms after the first.
		touch(view, t + 100, 0, MotionEvent.ACTION_DOWN, 10);
		touch(view, t + 100, 30, MotionEvent.ACTION_UP, 10);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static void swipe(View view, float distance) {
		long t = SystemClock.uptimeMillis();
		// Starts at x 100 and moves in thirds: a distance of 60 passes 120 and 140 at 10 and 20 ms
		// and lifts at 160 at 30 ms, while -60 ends at 40.
		touch(view, t, 0, MotionEvent.ACTION_DOWN, 100);
		touch(view, t, 10, MotionEvent.ACTION_MOVE, 100 + distance / 3);
		touch(view, t, 20, MotionEvent.ACTION_MOVE, 100 + 2 * distance / 3);
		touch(view, t, 30, MotionEvent.ACTION_UP, 100 + distance);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}

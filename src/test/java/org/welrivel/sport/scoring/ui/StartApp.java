package org.welrivel.sport.scoring.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testapp.TestApp;

/**
 * The README's start command: starts the stand-in server and the app in Robolectric, its host
 * here, and prints what the first screen shows. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Rule
	public TestApp app = new TestApp(true);

	@Test
	public void start() throws Exception {
		System.out.println(app.server.connectionCode());
		ScoringActivity activity = Robolectric.buildActivity(ScoringActivity.class).setup().get();
		TestApp.idle();
		System.out.println("Screen:  " + activity.getClass().getSimpleName());
		System.out.println("Title:   " + activity.getTitle());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:  " + shadowOf(dialog).getTitle());
		}
		System.out.println("Notice:  " + ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Opens the user settings from the scoring screen's menu and checks that the referee name,
 * brightness, version, orientation and vibration preferences show their values and take effect.
 * The name appears in a new scoring screen's title, the brightness in the window, and orientation
 * and vibration at once. open clicks the user setup menu item and starts the activity the scoring
 * screen launched.
 */
package org.welrivel.sport.scoring.settings.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testapp.TestApp.*;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import feedback.VibrationController;
import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.ui.ScoringActivity;
import testapp.TestApp;

@RunWith(RobolectricTestRunner.class)
public class UserSettingPreferenceActivityTest {

	@Rule
	public TestApp app = new TestApp(false);

	static UserSettingPreferenceActivity open(ScoringActivity scoring) {
		shadowOf(scoring).clickMenuItem(R.id.menu_item_user_setup);
		return startNext(scoring, UserSettingPreferenceActivity.class);
	}

	static Preference find(UserSettingPreferenceActivity settings, String key) {
		return settings.getPreferenceScreen().findPreference(key);
	}

	@Test
	public void theRefereeNameIsTheTitleAndGoesToTheScoringScreen() {
		UserSettingPreferenceActivity settings = open(startScoring("Ann"));
		EditTextPreference name = (EditTextPreference) find(settings, "REFEREE_NAME");
		assertEquals("Ann", name.getTitle());
		// An empty name is refused, and the title stays Ann.
		assertFalse(name.getOnPreferenceChangeListener().onPreferenceChange(name, ""));
		assertEquals("Ann", name.getTitle());
		assertTrue(name.getOnPreferenceChangeListener().onPreferenceChange(name, "Bob"));
		// The listener only accepts the value; setText stores Bob, and the title follows it.
		name.setText("Bob");
		assertEquals("Bob", name.getTitle());

		// A scoring screen built afresh reads the stored name; no server is stored, so its title
		// says the server is not configured.
		ScoringActivity restarted = Robolectric.buildActivity(ScoringActivity.class).setup().get();
		idle();
		assertEquals("Referee  -  Bob  (server not configured)", restarted.getTitle().toString());
	}

	@Test
	public void aBrightnessChoiceLightsTheWindowAndNamesItsLabel() {
		UserSettingPreferenceActivity settings = open(startScoring("Ann"));
		ListPreference brightness = (ListPreference) find(settings, "SCREEN_BRITNES_VALUE_PREF_KEY");
		// The value 0.5 is labelled Medium and is already applied to the window.
		assertEquals("Screen brightness ( Medium )", brightness.getTitle());
		assertEquals(0.5f, settings.getWindow().getAttributes().screenBrightness, 0);
		// Choosing "0.8" from the listener relabels the title High and sets the window brightness
		// to 0.8.
		assertTrue(brightness.getOnPreferenceChangeListener().onPreferenceChange(brightness, "0.8"));
		assertEquals("Screen brightness ( High )", brightness.getTitle());
		assertEquals(0.8f, settings.getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void theVersionShowsTheAppsVersionName() {
		UserSettingPreferenceActivity settings = open(startScoring("Ann"));
		// The version preference's title is the app's version name, 1.0 here.
		assertEquals("1.0", find(settings, "VERSION_KEY").getTitle());
	}

	@Test
	public void orientationAndVibrationChangesApplyAtOnce() {
		ScoringActivity scoring = startScoring("Ann");
		// Landscape is forced by default.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, scoring.getRequestedOrientation());
		UserSettingPreferenceActivity settings = open(scoring);
		((CheckBoxPreference) find(settings, "FORCE_LANDSCAPE_ORIENTATION_PREF_KEY")).setChecked(false);
		// The scoring screen, still open under the settings, switches to sensor orientation
		// without a restart.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, scoring.getRequestedOrientation());

		((CheckBoxPreference) find(settings, "VIBRATION_ENABLED_PREF_KEY")).setChecked(false);
		// With vibration off, an error vibration leaves the vibrator idle.
		VibrationController.instance.vibrateError();
		assertFalse(shadowOf((Vibrator) scoring.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}
}

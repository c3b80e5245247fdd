/*
 * Reads the vibration setting when built, on by default, and keeps it current through
 * onSharedPreferenceChanged; each vibrate call then plays one of three fixed patterns once, or
 * nothing when the setting is off or no vibrator was given.
 */
package feedback;

import android.content.SharedPreferences;
import android.os.Vibrator;

import app.scoring.client.VibrationPatterns;

/**
 * Vibrates on scoring events, warnings and errors while the referee's vibration setting is on.
 */
public class VibrationController implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String VIBRATION_PREF_KEY = "VIBRATION_ENABLED_PREF_KEY";

	public static VibrationController instance;

	public final Vibrator vibrator;
	public boolean enabled;

	public VibrationController(Vibrator vibrator, SharedPreferences preferences) {
		this.vibrator = vibrator;
		this.enabled = preferences.getBoolean(VIBRATION_PREF_KEY, true);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (VIBRATION_PREF_KEY.equals(key)) {
			enabled = sharedPreferences.getBoolean(key, true);
		}
	}

	public void vibrate(long[] pattern) {
		if (enabled && vibrator != null) {
			// A repeat index of -1 plays the pattern once instead of looping.
			vibrator.vibrate(pattern, -1);
		}
	}

	public void vibrateEvent() {
		vibrate(VibrationPatterns.beepPattern);
	}

	public void vibrateWarning() {
		vibrate(VibrationPatterns.buzzPattern);
	}

	public void vibrateError() {
		vibrate(VibrationPatterns.alertPattern);
	}
}

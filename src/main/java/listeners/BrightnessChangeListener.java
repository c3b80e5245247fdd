/*
 * Runs before a new brightness value is stored: it applies the value to the current window at once
 * and rebuilds the preference title from the entry label that matches that value.
 */
package listeners;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.WindowManager;

import org.welrivel.sport.scoring.referee.R;

/**
 * Applies a newly chosen screen brightness to the settings window and shows its label in the
 * preference's title.
 */
public class BrightnessChangeListener implements Preference.OnPreferenceChangeListener {

	public final Activity activity;

	public BrightnessChangeListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		// Values are float strings such as "0.5", which Android reads as half brightness.
		layoutParams.screenBrightness = Float.parseFloat((String) newValue);
		activity.getWindow().setAttributes(layoutParams);
		ListPreference list = (ListPreference) preference;
		CharSequence label = list.getEntries()[list.findIndexOfValue((String) newValue)];
		preference.setTitle(activity.getString(R.string.pref_screen_brightness) + " ( " + label + " )");
		// Returning true lets the preference store the new value.
		return true;
	}
}

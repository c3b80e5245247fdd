package common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * The referee using this device: the name set in the preferences and an id made once and kept.
 */
public class RefereeInfo {
	public final String name;
	public final String refereeId;

	public RefereeInfo(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		name = prefs.getString("REFEREE_NAME", null);
		String id = prefs.getString("REFEREE_ID", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("REFEREE_ID", id).apply();
		}
		refereeId = id;
	}
}

/*
 * Keeps a boolean preference's summary in step with its value, picking the on or off text on each
 * change. It returns true so the preference accepts the new value.
 */
package app.serversetup;

import android.preference.Preference;

import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;

public class ReconnectionSummaryListener implements Preference.OnPreferenceChangeListener {

    public ReconnectionSummaryListener(ServerPreferenceActivity preferenceActivity) {

    }

    public boolean onPreferenceChange(Preference preference, Object value) {
        if ((Boolean) value) {
            preference.setSummary(R.string.pref_reconnection_summary_on);

        } else {
            preference.setSummary(R.string.pref_reconnection_summary_off);
        }
        return true;
    }
}

/*
 * Shows one ServerEntry as a preference row: the title and summary come from the entry's name and
 * status text, and the widget image reflects availability and signal strength. The preference
 * registers itself as the entry's statusListener so the entry can call refreshSummary or
 * refreshHierarchy. Sorting defers to the entry's own order and places other preference types
 * before this one.
 */
package app.serversetup;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import org.welrivel.sport.scoring.referee.R;

import referee.server.ServerEntry;

/**
 * Preference showing a server entry with its name, status summary and signal widget
 */
public class ServerStatusPreference extends Preference implements ServerEntry.StatusListener {

    /**
     * Drawable state sets for the signal image: checked when the entry reports isStrong, empty
     * otherwise.
     */
    public static final int[] checkedStateSet = new int[]{R.attr.state_checked};
    public static final int[] uncheckedStateSet = new int[0];
    public ServerEntry serverStatus;

    public ServerStatusPreference(Context context, ServerEntry serverEntry) {
        super(context, null);
        serverStatus = serverEntry;
        setWidgetLayoutResource(R.layout.preference_widget_server_status);
        serverEntry.statusListener = this;
        refreshSummary();
    }

    public void refreshSummary() {
        setTitle(serverStatus.getName());
        setSummary(serverStatus.getStatusText());
        notifyChanged();
    }

    public void refreshHierarchy() {
        refreshSummary();
        notifyHierarchyChanged();
    }

    public void onBindView(View view) {
        super.onBindView(view);
        ImageView imageView = view.findViewById(R.id.signal);
        // An available entry shows the signal drawable at level 0, with the checked state when
        // strong and selected when also configured. An unavailable entry shows no image.
        if (serverStatus.available) {
            imageView.setImageResource(R.drawable.wifi_signal);
            int[] state = checkedStateSet;
            if (!serverStatus.isStrong()) {
                state = uncheckedStateSet;
            }
            imageView.setImageState(state, true);
            imageView.setSelected(serverStatus.configuration.configured && serverStatus.available);
            imageView.setImageLevel(0);
            return;
        } else {
            imageView.setImageDrawable(null);
            return;
        }
    }

    public int compareTo(Preference preference) {
        if (!(preference instanceof ServerStatusPreference)) {
            return 1;
        }
        else {
            return serverStatus.compareTo(((ServerStatusPreference)preference).serverStatus);
        }
    }

}

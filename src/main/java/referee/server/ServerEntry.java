package referee.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;

import org.welrivel.sport.scoring.referee.R;

/**
 * A scoring server as the settings screen shows it: its stored configuration and what the scan
 * and the connection attempts say about it. Listeners hear of changes on the main thread, since
 * registrations run on background threads too.
 */
public class ServerEntry implements Comparable<ServerEntry> {

	/**
	 * Told when the entry's status or its other state changes.
	 */
	public interface StatusListener {
		void refreshSummary();

		void refreshHierarchy();
	}

	public ServerConfiguration configuration;
	public Context context;
	/**
	 * Found by the last scan.
	 */
	public boolean available;
	public boolean canConnect;
	public Preference preference;
	public StatusListener statusListener;

	public boolean connecting;
	public boolean active;
	public boolean connected;
	public int state;

	/**
	 * While above 0, changes are only marked in changed and told once the batch ends.
	 */
	public int updateCount;
	public boolean changed;

	public final Handler handler = new Handler(Looper.getMainLooper());

	public ServerEntry(Context context, ServerConfiguration configuration) {
		this.context = context;
		this.configuration = configuration;
	}

	public String getName() {
		return configuration.ssid;
	}

	public String getStatusText() {
		if (connected) {
			return context.getString(R.string.server_status_connected);
		}
		switch (configuration.status) {
		case 2:
			return context.getString(R.string.server_status_registered);
		case 3:
			return context.getString(R.string.server_status_connecting);
		case 4:
			return context.getString(R.string.server_status_disconnected);
		default:
			return context.getString(available ? R.string.server_available : R.string.server_not_in_range);
		}
	}

	/**
	 * A server that asks for a code, shown with the secured signal.
	 */
	public boolean isStrong() {
		return configuration.security != 0;
	}

	/**
	 * Available servers first, then by name.
	 */
	@Override
	public int compareTo(ServerEntry other) {
		if (available != other.available) {
			return available ? -1 : 1;
		}
		return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
	}

	public void notifyStatusChanged() {
		if (statusListener != null) {
			handler.post(statusListener::refreshSummary);
		}
	}

	public void notifyChanged() {
		changed = false;
		if (statusListener != null) {
			handler.post(statusListener::refreshHierarchy);
		}
	}

	public void update(boolean differs) {
		if (differs) {
			changed = true;
			if (updateCount == 0) {
				notifyChanged();
			}
		}
	}

	public void setConnecting(boolean connecting) {
		update(this.connecting != connecting);
		this.connecting = connecting;
	}

	public void setActive(boolean active) {
		update(this.active != active);
		this.active = active;
	}

	public void setConnected(boolean connected) {
		update(this.connected != connected);
		this.connected = connected;
	}

	public void setState(int state) {
		update(this.state != state);
		this.state = state;
	}

	public void setConfiguration(ServerConfiguration configuration) {
		update(this.configuration != configuration);
		this.configuration = configuration;
	}

	public void disconnect() {
		updateCount++;
		setConnecting(false);
		setConnected(false);
		if (--updateCount == 0 && changed) {
			notifyChanged();
		}
	}
}

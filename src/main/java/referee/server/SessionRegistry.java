package referee.server;

import android.content.Context;
import android.util.Log;

import net.AddressUtil;
import scan.ConnectionListener;
import scan.ScanResult;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server entries the settings screen knows. While a scan result rebuilds the list, the earlier
 * entries stay in backup, so that lookups find and reuse them.
 */
public class SessionRegistry extends ArrayList<ServerEntry> {

	public Context context;
	public ConnectionListener callback;
	public final List<ServerEntry> backup = new ArrayList<>();

	public SessionRegistry(Context context, ConnectionListener callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * The entry for a server found or entered: the best matching known one, else a new one.
	 */
	public ServerEntry sessionFor(ScanResult scanResult) {
		ServerConfiguration config = new ServerConfiguration(9);
		config.ssid = scanResult.name;
		config.security = scanResult.security;
		config.bssid = scanResult.token;
		config.serverPort = scanResult.port;
		try {
			config.address = AddressUtil.toInt(scanResult.address);
		} catch (UnknownHostException e) {
			Log.e("SessionRegistry", "Unknown server address " + scanResult.address, e);
		}
		ServerEntry entry = findSession(config.serverId, config.ssid, config.security, config.bssid, config.address);
		if (entry == null) {
			entry = new ServerEntry(context, config);
		} else {
			// the entry keeps its stored configuration, moved to where the server is now
			entry.configuration.address = config.address;
			entry.configuration.serverPort = config.serverPort;
		}
		entry.available = true;
		entry.canConnect = true;
		if (!contains(entry)) {
			add(entry);
		}
		return entry;
	}

	/**
	 * The entry whose configuration matches best (see ServerConfiguration.matchScore), looked up in
	 * the list and then in the backup; null when none matches at all.
	 */
	public ServerEntry findSession(int serverId, String ssid, int security, String bssid, int address) {
		ServerEntry best = null;
		int bestScore = 0;
		List<ServerEntry> known = new ArrayList<>(this);
		known.addAll(backup);
		for (ServerEntry entry : known) {
			int score = entry.configuration.matchScore(serverId, ssid, security, bssid, address);
			if (score > bestScore) {
				best = entry;
				bestScore = score;
			}
		}
		return best;
	}

	public void discardBackup() {
		backup.clear();
	}

	public void reset() {
		clear();
		backup.clear();
	}
}

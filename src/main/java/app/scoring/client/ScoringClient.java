/*
 * Connects the scoring screen to a referee server. The constructor loads the stored servers,
 * selects one, builds the grid UI state and opens a ServerConnection whose reconnect flag comes
 * from the shared preferences. Switching servers closes the current link and points the same
 * ServerConnection at the new configuration, so the client's server field and the connection's
 * server field change together. sendMessage sends a registration request and reports every failure
 * as a ServerCheckException, while sendEvent gives each scoring event to a background ServerTask.
 */
package app.scoring.client;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.GridLayout;

import common.RefereeInfo;
import config.AppVersion;
import connection.ConnectionLostException;
import connection.ServerConnection;
import connection.ServerUnavailableException;
import feedback.VibrationController;
import net.ServerCheckException;
import scan.ConnectionListener;
import scan.ScanResult;
import scoring.ui.ConfigLoadTask;
import scoring.ui.UiState;

import java.io.IOException;

import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.ui.ScoringActivity;
import referee.server.DefaultServerConfiguration;
import referee.server.ServerConfiguration;
import referee.server.ServerEntry;
import referee.server.ServerRejectedException;
import referee.server.ServerRepository;

/**
 * This is the main controller for the Scoring Client App Activity.
 */
public class ScoringClient implements SharedPreferences.OnSharedPreferenceChangeListener {

	public final VibrationController vibration;

	public final RefereeInfo referee;
	public final ServerConnection serverConnection;

	public Activity activity;

	public ServerConfiguration server;
	public final UiState gridUi;


	/**
	 * Static reference that ServerTask reads to reload the configuration and to switch servers.
	 */
	public static ScoringClient instance;


	public ScoringClient(final Activity activity, RefereeInfo referee, VibrationController vibration, final GridLayout leftGrid, final GridLayout rightGrid) {
		this.referee = referee;

		// Every callback here is empty, so the repository's scan, connection, session and error
		// notices are ignored.
		ServerRepository repository = new ServerRepository(new ConnectionListener() {
			@Override
			public void onScanning(boolean val) {

			}

			@Override
			public void onConnectionChanged(boolean val) {

			}

			@Override
			public void onSessionChanged(ServerEntry server, boolean enabled) {

			}

			@Override
			public void onError(int key) {

			}

			@Override
			public void onScanResult(ScanResult result) {

			}

		}, ScoringActivity.wifiManager, activity);

		ServerRepository.instance = repository;


		// Servers are loaded before one is selected, and the selected configuration becomes the
		// connection's first target.
		repository.getServers();
		this.server = repository.selectServer();
		// UiState receives this before serverConnection, activity and vibration are assigned, so
		// it must not use them while it is being built.
		this.gridUi = new UiState(activity, vibration, this, leftGrid, rightGrid);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean enabled = prefs.getBoolean("reconnection_enabled", true);
		// Reconnection is on by default and gives flag 1; saving reconnection_enabled=false gives
		// flag 2.
		int flags = !enabled ? 2 : 1;


		this.serverConnection = new ServerConnection(this.server, this.referee, flags);
		this.activity = activity;
		this.vibration = vibration;
		// The connection itself listens for preference changes, and onSharedPreferenceChanged
		// below also forwards to it.
		prefs.registerOnSharedPreferenceChangeListener(this.serverConnection);
	}


	/**
	 * The title is refreshed before reconnecting, so the new server shows even if connect fails.
	 */
	public void onServerChanged(final ServerConfiguration serverInfo) {
		this.updateTitle(activity, serverInfo);
		switchServer(serverInfo);
	}


	/**
	 * Disconnects first so the old link closes while it still has its own target. The old
	 * configuration's status is then set to 4, and the reused connection's connect result is
	 * returned.
	 */
	public boolean switchServer(final ServerConfiguration newServerInfo) {
		this.serverConnection.disconnect();
		this.server.status = 4;
		this.server = newServerInfo;
		this.serverConnection.server = newServerInfo;
		return this.serverConnection.connect();
	}

	public boolean isConnected() {
		return this.serverConnection.isConnected();
	}

	/**
	 * Builds a comma-separated request: type 2, flag 0, referee id, the Base64 registration code,
	 * app major and minor version, edition name and the entry's BSSID. With edition 2 the seventh
	 * field reads FULL.
	 */
	public ServerResponse sendMessage(final String regCode, final ServerEntry serverEntry) throws ServerCheckException, ServerRejectedException, ServerUnavailableException {
		try {
			int requestType = 2;
			int requestFlag = 0;
			String refereeId = this.referee.refereeId;

			byte[] data = regCode.getBytes();
			String encodedCode = null;
			try {
				// If encoding throws, encodedCode stays null, and string concatenation puts the
				// text null into that field.
				encodedCode = Base64Encoder.encode(data, 0, data.length, 0);

			} catch (IOException e) {
				// an encoding failure leaves the code as null
			}

			String request =
					requestType + "," + requestFlag + "," + refereeId + "," + encodedCode + "," + AppVersion.major + "," + AppVersion.minor + "," + Edition.editionName(AppVersion.edition) + "," + serverEntry.configuration.bssid;

			this.server.status = 2;
			String rawResponse = this.serverConnection.sendRequest(request);

			ServerResponse serverResponse = new ServerResponse(rawResponse);


			// Only a registration (return code 8) copies the server's configuration version into
			// pendingStatus.
			if (8 == serverResponse.returnCode) {
				// returnCode is 8 only when the reply had at least two fields, and such replies
				// set configVersion first, so it is not null here.
				if (serverResponse.configVersion != this.server.pendingStatus) {

					this.server.pendingStatus = serverResponse.configVersion;
				}
			}

			return serverResponse;
		} catch (ConnectionLostException serverException) {
			throw new ServerCheckException("Server connection lost.", serverException);
		} catch (Exception exception) {
			Log.e("SportReferScoringClient", "Fails to send message to the server", exception);
			throw new ServerCheckException("Unexpected Server Exception.", exception);
		}
	}


	public void checkServerConfig() {
		new ConfigLoadTask(this.activity, this.gridUi).execute("MY URL");
	}


	/**
	 * Each call creates a new task. time becomes the event data, and the task reads it from its
	 * eventData field rather than from the execute argument.
	 */
	public synchronized void sendEvent(final int eventCode, final String time) {
		new ServerTask(this.activity, this.serverConnection, eventCode, time, this.vibration, this.referee).execute(time);
	}


	/**
	 * Also replaces the stored activity. With no saved name and a null server, the title reads
	 * "<app name>  -  Referee Name  (<not configured text>)"; any other server shows its SSID
	 * inside the parentheses.
	 */
	public void updateTitle(final Activity activity, final ServerConfiguration serverInfo) {
		this.activity = activity;
		String title = activity.getResources().getString(R.string.app_name);
		String serverForm = activity.getResources().getString(R.string.server_not_configured);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String refereeName = prefs.getString("REFEREE_NAME", "Referee Name");
		boolean isDefaultServer = serverInfo == null || serverInfo instanceof DefaultServerConfiguration;

		title = title + "  -  ";
		title = title + refereeName;
		title = title + "  (";

		title = isDefaultServer ? title + serverForm : title + serverInfo.ssid;

		title = title + ")";
		activity.setTitle(title);
	}


	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		this.serverConnection.onSharedPreferenceChanged(sharedPreferences, key);
	}
}

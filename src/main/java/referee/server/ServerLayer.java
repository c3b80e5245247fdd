/*
 * Drives server discovery and registration. Scan results from the repository's scanner flow
 * through the inner listener, which rebuilds the session registry and forwards each change to the
 * callback. startScan and scheduleRetry trigger scanning again through delayed SCAN messages on
 * the handler, with up to five start attempts one second apart. registerServer deselects every
 * other server, switches the client and logs in; on success it keeps only the chosen configuration
 * in the repository and saves it. The registry is rebuilt and searched while holding the lock on
 * this object.
 */
package referee.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import app.AppState;
import app.scoring.client.ScoringClient;
import app.scoring.client.ServerResponse;
import scan.ConnectionListener;
import scan.ScanResult;
import scan.ServerScanner;
import net.AddressUtil;
import net.ServerBusyException;
import net.ServerCheckException;
import net.ServerException;
import net.ServerNotFoundException;
import net.ServerTimeoutException;
import util.EnumOrdinal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import org.welrivel.sport.scoring.referee.R;

public class ServerLayer {
	public static ServerLayer instance;
	public final Handler handler = new ServerHandler();
	public ServerRepository repository;
	public final SessionRegistry serverSessions;
	public final ScoringClient client = ScoringClient.instance;
	public Context context;

	/**
	 * Counts consecutive failed scan starts and is reset to 0 on success.
	 */
	public int scanAttempts = 0;

	public ConnectionListener callback;

	public boolean autoRetry = false;

	/**
	 * The listener field is initialized before this body runs, so the repository receives this
	 * layer's listener, and any scanner it creates later reports here.
	 */
	public ServerLayer(Context context, ConnectionListener callback, ServerRepository repository) {
		super();
		serverSessions = new SessionRegistry(context, callback);
		this.context = context;
		// listen to the scanner result
		repository.listener = listener;
		this.callback = callback;
		this.repository = repository;
		serverSessions.context = context;
		serverSessions.callback = callback;
	}

	public ServerEntry connect(final ScanResult scanResult)
			throws ServerAuthException, ServerRejectedException,
			UnknownHostException, ServerIOException, ServerCheckException {
		final ServerEntry serverSession = serverSessions.sessionFor(scanResult);
		registerServer(serverSession);
		return serverSession;
	}

	public final ConnectionListener listener = new ConnectionListener() {

		// A session change announces scanning, restarts the scan, and only then forwards the
		// event.
		@Override
		public void onSessionChanged(ServerEntry session,
				boolean serverFound) {

			if (callback != null) {
				callback.onScanning(true);
			}

			startScan();
			if (callback != null) {
				callback.onSessionChanged(session, serverFound);
			}
		}

		@Override
		public void onError(int messageResId) {
		}

		@Override
		public void onScanResult(ScanResult results) {
			// Runs under the same lock createSession uses. Old sessions are kept as a backup until
			// the rebuild finishes, and looping over a copy keeps later changes to scanResults out
			// of this loop.
			synchronized (ServerLayer.this) {
				// keep the previous sessions as backup while the registry is rebuilt
				serverSessions.backup.clear();
				serverSessions.backup.addAll(serverSessions);
				serverSessions.clear();
				ServerScanner scanner = repository.scanner;
				for (ScanResult scanResult : new ArrayList<>(scanner.scanResults)) {
					ServerEntry session = serverSessions.sessionFor(scanResult);
					if (callback != null) {
						callback.onSessionChanged(session, true);
					}
				}
				serverSessions.discardBackup();
			}

		}

		@Override
		public void onConnectionChanged(boolean up) {
			if (up) {
				if (callback != null) {
					callback.onConnectionChanged(true);
				}
			} else {
				// A lost connection schedules a delayed rescan only when autoRetry is set, and
				// this happens before the callback hears of it.
				if (autoRetry) {
					scheduleRetry();
				}
				if (callback != null) {
					callback.onConnectionChanged(false);
				}
			}
		}

		@Override
		public void onScanning(boolean schedule) {
			if (callback != null) {
				callback.onScanning(schedule);
			}
		}

	};

	/**
	 * Starts the scanner only when none exists or it is in state 2; otherwise the call counts as a
	 * failed attempt. Example: failures one to four each queue a SCAN one second later, and the
	 * fifth shows error_scanning and queues nothing.
	 */
	public void startScan() {
		// Drops any queued SCAN so that at most one delayed retry is pending.
		cancelScan();
		boolean started;
		try {
			ServerScanner scanner = repository.scanner;
			if (scanner == null || scanner.state == 2) {
				repository.startScanner();
				started = true;
			} else {
				started = false;
			}
		} catch (SocketException se) {
			Log.e("RefereeServerManager", "Fail to start Active Servers Scan :'",
					se);
			started = false;
		} catch (IOException e) {
			Log.e("RefereeServerManager",
					"Active Servers Scan unexpected IO Exception:'", e);
			started = false;
		}
		if (!started) {
			if (++scanAttempts < 5) {
				cancelScan();
				handler.sendEmptyMessageDelayed(ServerHandler.SCAN, 1000);
			} else {
				showError(R.string.error_scanning);
			}
		} else {
			scanAttempts = 0;
		}
	}
	
	public void showError(int messageId) {
		Log.e("ServerLayer", context.getResources().getString(messageId));

		if (callback != null) {
			callback.onError(messageId);
		}
	}
	
	/**
	 * SCAN messages run startScan on the thread whose looper the handler was created on.
	 */
	@SuppressLint("HandlerLeak")
	public class ServerHandler extends Handler {
		public static final int SCAN = 1;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCAN) {
				startScan();
			}
		}
	}
	
	/**
	 * Returns a new ServerEntry for the repository's first stored server, or null if a registered
	 * session already matches it. selectServer marks that server selected. With an empty
	 * repository it yields a default record whose ssid is not null, so the lookup still runs.
	 */
	public final ServerEntry createSession() {
		final ServerConfiguration server = repository.selectServer();
		if (server.ssid != null) {
			synchronized (ServerLayer.this) {
				if (serverSessions.findSession(server.serverId, server.ssid,
						server.security, server.bssid, server.address) == null) {
					return new ServerEntry(context, server);
				}
			}
		}

		return null;
	}

	public InetAddress getLocalAddress() {
		return AddressUtil.toInetAddress(client.serverConnection.server
				.address);
	}

	/**
	 * Forces status 4, removes the first stored configuration with the same serverId, marks the
	 * session idle and resets the client to EMPTY. The change is not written to disk here.
	 */
	public void unregister(ServerEntry serverSession) {
		ServerConfiguration cfg = serverSession.configuration;

		if (cfg.status != 4) {
			cfg.status = 4;
			serverSession.notifyStatusChanged();
		}
		int serverId = serverSession.configuration.serverId;
		Iterator<ServerConfiguration> iterator = repository.servers.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().serverId == serverId) {
				iterator.remove();
				break;
			}
		}
		serverSession.configuration.registered = false;
		serverSession.setConnecting(false);
		serverSession.setActive(false);

		client.onServerChanged(ServerConfiguration.EMPTY);
	}
	
	public final void cancelScan() {
		handler.removeMessages(ServerHandler.SCAN);
	}

	public final boolean isConnected() {
		return client.isConnected();
	}

	/**
	 * Writes the current list to servers.db and reports whether it was saved.
	 */
	public final boolean persistServers() {
		return ServerRepository.saveServers(repository.activity, repository.servers);
	}

	/**
	 * Replaces any queued scan with one six seconds later, unless the client's current server has
	 * status 3.
	 */
	public final void scheduleRetry() {

		handler.removeMessages(ServerHandler.SCAN);

		if (client.serverConnection.server.status != 3) {
			handler.sendEmptyMessageDelayed(ServerHandler.SCAN, 6000);
		}
	}

	public final ServerResponse login(ServerEntry serverSession)
			throws ServerAuthException, ServerRejectedException,
			ServerIOException, ServerCheckException {

		String username;

		ServerResponse resp;

		// The first switch turns four return codes into exceptions, and the catches below set the
		// session state. Example: code 10 throws ServerStatusException, which is a
		// ServerException, so registered becomes false while status is left unchanged.
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Falls back to the literal FAILURE when no referee name is stored.
			username = prefs.getString("REFEREE_NAME", "FAILURE");

			resp = client.sendMessage(username, serverSession);

			switch (resp.returnCode) {
			case 15:
				throw new ServerBusyException();
			case 9:
				throw new ServerNotFoundException();
			case 10:
				throw new ServerStatusException();
			case 16:
				throw new ServerTimeoutException();
			}
		} catch (ServerCheckException e) {
			if (serverSession.configuration.status != 4) {
				serverSession.configuration.status = 4;
				serverSession.notifyStatusChanged();
			}
			serverSession.configuration.registered = false;
			throw e;
		} catch (ServerException e) {
			serverSession.configuration.registered = false;
			throw e;
		} catch (Throwable e) { //unexpected behavior
			// Any other failure forces status 4 and is reported as ServerIOException.
			if (serverSession.configuration.status != 4) {
				serverSession.configuration.status = 4;
				serverSession.notifyStatusChanged();
			}
			serverSession.configuration.registered = false;
			throw new ServerIOException();
		}

		// Only ordinal 7 completes the login, with status 2 and registered set. Ordinals 8 and 9
		// and any other value set status 4 and throw; the last case carries the raw return code.
		switch (EnumOrdinal.ordinal(resp.returnCode)) {
		case 7:
			if (serverSession.configuration.status != 2) {
				serverSession.configuration.status = 2;
				serverSession.notifyStatusChanged();
			}
			serverSession.configuration.registered = true;

			break;
		case 9:
			if (serverSession.configuration.status != 4) {
				serverSession.configuration.status = 4;
				serverSession.notifyStatusChanged();
			}
			serverSession.configuration.registered = false;

			throw new ServerStatusException();
		case 8:
			if (serverSession.configuration.status != 4) {
				serverSession.configuration.status = 4;
				serverSession.notifyStatusChanged();
			}
			serverSession.configuration.registered = false;

			throw new ServerAuthException();
		default:
			if (serverSession.configuration.status != 4) {
				serverSession.configuration.status = 4;
				serverSession.notifyStatusChanged();
			}
			serverSession.configuration.registered = false;
			throw new ServerRejectedException(resp.returnCode);
		}

		return resp;
	}

	/**
	 * Returns false without logging in when the client refuses the switch, leaving cfg at status 3
	 * and the session marked connecting. On success only cfg remains in the repository, and the
	 * list is saved.
	 */
	public boolean registerServer(ServerEntry serverSession)
			throws ServerAuthException, ServerRejectedException,
			ServerIOException, ServerCheckException {

		ServerConfiguration cfg;
		// createSession is evaluated anew on each call, so these lines may act on different
		// ServerEntry objects.
		if (createSession() != null) {
			createSession().setConnecting(false);
			createSession().disconnect();
		}
		for (ServerConfiguration se : repository.getServers()) {
			se.selected = false;
		}

		cfg = serverSession.configuration;
		//makes all to disconnected state
		for (ServerEntry session : serverSessions) {
			session.setConnecting(false);
		}

		for (ServerConfiguration server : repository.servers)
			server.selected = false;
		
		// Status is reset to 4 with a notification, then set to 3 below without one.
		if (cfg.status != 4) {
			cfg.status = 4;
			serverSession.notifyStatusChanged();
		}
		
		serverSession.setConnecting(true);
		serverSession.setConfiguration(cfg);
		cfg.status = 3;
		
		if (client.switchServer(cfg)) {

			try {
				login(serverSession);

				cfg.selected = isConnected();

				repository.getServers().clear(); // only
													// allow
													// one
													// server
													// to be
													// selected

				cfg.selected = true; // set the server as
										// selected
				repository.getServers().add(cfg);
				persistServers();
				// Publishes the registered session to the rest of the app.
				AppState.session = serverSession;

				cfg.status = 2;
				serverSession.disconnect();
			} catch (ServerRejectedException e) {
				// prevent to be registered when rejected
				unregister(serverSession);
				// Rejected and IO failures undo the registration before propagating. Auth and
				// check failures propagate directly, because login has already cleared registered
				// for them.
				throw e;
			} catch (ServerIOException e) {
				Log.v("ServerLayer", " Register org.welrivel.sport.scoring.referee error."
						+ serverSession.configuration.serverId, e);
				unregister(serverSession);
				throw e;
			}
			return true;
		} else {
			return false;
		}
	}

}

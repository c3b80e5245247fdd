/*
 * Shows the score servers as preference rows and lets the user connect to, forget or re-password a
 * server, or add one by QR scan or by hand. onCreate binds the shared ServerLayer singleton, its
 * SessionRegistry and the ServerRepository to this screen, then starts a scan. The layer reports
 * back through the ConnectionListener methods, which keep preferencesByServer and the servers
 * category in step. onResume adds a row for each configured server that has no session and, on
 * wifi, schedules a retry. onPause stops scanning and empties the sessions and rows, and onDestroy
 * unhooks the shared layer's callbacks from this instance.
 */
package org.welrivel.sport.scoring.settings.server.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.serversetup.ErrorDialog;
import app.serversetup.ManualServerSetupDialog;
import app.serversetup.ReconnectionSummaryListener;
import app.serversetup.ServerConnectionDialog;
import app.serversetup.ServerStatusPreference;

import scan.ConnectionListener;
import scan.ScanResult;

import net.ServerBusyException;
import net.ServerCheckException;
import net.ServerTimeoutException;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.WeakHashMap;

import common.MessageNotifier;

import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.ProgressCategory;
import org.welrivel.sport.scoring.settings.server.reg.SimpleScannerActivity;

import referee.server.ServerAuthException;
import referee.server.ServerConfiguration;
import referee.server.ServerEntry;
import referee.server.ServerIOException;
import referee.server.ServerLayer;
import referee.server.ServerRejectedException;
import referee.server.ServerRepository;
import referee.server.SessionRegistry;
import referee.server.ServerStatusException;

import wifi.WifiApChecker;

public class ServerPreferenceActivity extends PreferenceActivity implements ConnectionListener, DialogInterface.OnDismissListener {

	/**
	 * onRequestPermissionsResult matches this request code to launch the scanner once camera
	 * access is granted.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 1;

	/**
	 * Shared ServerRepository.instance, taken in onCreate and also handed to the layer as its
	 * repository.
	 */
	public ServerRepository registry;
	
	/**
	 * The process-wide ServerLayer.instance. onCreate points its context, callback and repository
	 * at this screen.
	 */
	public ServerLayer connectionManager;
	public ProgressCategory serversCategory;
	/**
	 * The ServerConnectionDialog opened last from a row click. It is dismissed and replaced when
	 * another row is clicked.
	 */
	public Dialog currentDialog;
	
	public Preference reconnectionPreference;
	/**
	 * Last value passed to connectToServer; ConnectHandler connects with it.
	 */
	public ScanResult scanResult;
	/**
	 * connectToServer sets this to the screen itself. ConnectHandler uses it to finish the screen
	 * and as the context for error dialogs.
	 */
	public Activity activity;

	@Deprecated
	@SuppressLint("HandlerLeak")
	public class ConnectHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 triggers a connect; any other message is ignored.
			if( msg.what == 0) {
				try {
					// Connects with the scanResult stored by connectToServer, so that call has to
					// come first.
					ServerEntry server = connectionManager.connect(ServerPreferenceActivity.this.scanResult);
					if(ServerPreferenceActivity.this.connectionManager.isConnected()) {
						server.setConnected(true);
						ServerPreferenceActivity.this.activity.finish();
					} else {
						Log.d("ScoreServerPreferenceAc", "no need to retry. We are already connected to IP:'" + connectionManager.getLocalAddress().getHostAddress() + "' address for this token.");
					}
				} catch (ServerCheckException e) {
					// The message names the IP of the server the repository currently has
					// selected.
					String serverIP = registry.selectServer().getAddress().getHostAddress(); 
					new ErrorDialog(ServerPreferenceActivity.this.activity, R.string.server_error_title, R.string.status_server_down_error_message, new String[] {serverIP}).show();
				} catch (ServerBusyException e) {
					ErrorDialog.showError(ServerPreferenceActivity.this.activity, R.string.usupported_client_version_error, R.string.usupported_client_version_error);
				} catch (ServerTimeoutException e) {
					ErrorDialog.showError(ServerPreferenceActivity.this.activity, R.string.usupported_server_version_error, R.string.usupported_server_version_error);
				} catch (ServerStatusException e) {
					ErrorDialog.showError(ServerPreferenceActivity.this.activity, R.string.server_referee_registration_error, R.string.server_not_in_reg_mode);
				} catch (ServerAuthException e) {
					ErrorDialog.showError(ServerPreferenceActivity.this.activity, R.string.server_referee_registration_error, R.string.user_account_disabled);
				} catch (ServerRejectedException e) {
					ErrorDialog.showError(ServerPreferenceActivity.this.activity, R.string.server_referee_registration_error, R.string.server_registration_fails);
				} catch (ServerIOException e) {
					ErrorDialog.showError(ServerPreferenceActivity.this.activity, R.string.server_referee_registration_error, R.string.server_registration_fails_unexpected_error);
				} catch (UnknownHostException e) {
					ErrorDialog.showError(ServerPreferenceActivity.this.activity, R.string.wifi_ip_settings_invalid_ip, R.string.wifi_ip_settings_invalid_ip);
				} catch (Exception e) {
					if (e.getCause() instanceof UnknownHostException ||
							e.getCause() instanceof NetworkOnMainThreadException) {
						ErrorDialog.showError(ServerPreferenceActivity.this.activity, R.string.wifi_ip_settings_invalid_ip, R.string.wifi_ip_settings_invalid_ip);
					}
				}
			}
		}
	};

	/**
	 * Maps each server entry to its row. onSessionChanged fills it, onScanning reads it and
	 * onPause empties it.
	 */
	public WeakHashMap<ServerEntry, ServerStatusPreference> preferencesByServer = new WeakHashMap<ServerEntry, ServerStatusPreference>(); 

	public ServerPreferenceActivity() {
		// the handler is created but not kept
		new ConnectHandler();
	}

	/**
	 * Opens this screen for a result with request code 2, passing whether the token changed as the
	 * SHOW_AUTH_ERROR_MESSAGE extra.
	 */
	public final static void startForAuthError(Activity activity, boolean tokenChanged) {
		Intent intent = new Intent(activity, ServerPreferenceActivity.class);
		intent.putExtra("SHOW_AUTH_ERROR_MESSAGE", tokenChanged);
		activity.startActivityForResult(intent, 2);
	}
	
	@Override
	public void onConnectionChanged(boolean authenticated) {
	}
	@Override
	public void onSessionChanged(ServerEntry server, boolean authenticated) {
		// When authenticated, an existing row is relinked to the entry in both directions, or a
		// new row is created and tracked. When not, the server is gone: its row is removed and
		// no row is ever created.
		ServerStatusPreference pref = preferencesByServer.get(server);
		if(authenticated) {
			if(pref != null) {
				pref.setEnabled(true);
				pref.serverStatus = server;
				server.preference = pref;
				pref.refreshSummary();
			} else {
				pref = new ServerStatusPreference(this, server);
				pref.setEnabled(true);
				preferencesByServer.put(server, pref);
			}
			// Runs on both paths, so a row that was removed while its server was unauthenticated
			// returns to the list.
			serversCategory.addPreference(pref);
		} else {
			if(pref != null) {
				serversCategory.removePreference(pref);
			}
		}
	}
	
	@Override
	public void onScanning(boolean scanning) {
		// The reconnection toggle is locked while a scan runs. Each tracked row's title and
		// summary are then refreshed from its entry.
		reconnectionPreference.setEnabled(!scanning);
		serversCategory.setScanning(scanning);
		for(Map.Entry<ServerEntry, ServerStatusPreference> entry : preferencesByServer.entrySet()) {
			entry.getValue().setTitle(entry.getKey().getName());
			entry.getValue().setSummary(entry.getKey().getStatusText());
		}
	}

	public boolean connectToServer(ScanResult scanResult) throws ServerIOException, UnknownHostException, ServerRejectedException, ServerAuthException {
		this.activity = this;
		this.scanResult = scanResult;
		// A null or empty token returns false without touching the layer.
		if(scanResult.token != null && scanResult.token.length() > 0) {
			ServerEntry server = connectionManager.serverSessions.sessionFor(this.scanResult);
			// The entry for this scan result is registered, and the result is true only when the
			// layer then reports a connection.
			connectionManager.registerServer(server);
			if(this.connectionManager.isConnected()) {
				server.setConnected(true);
				return true;
			} else {
				Log.d("ScoreServerPreferenceAc", "no need to retry. We are already connected to IP:'" + connectionManager.getLocalAddress().getHostAddress() + "' address for this token.");
			}
		} 
		return false;
	}


	public void startScanner() {
		// Static hook so the scanner activity can reach this screen. It is set before the
		// permission check so it holds on both paths.
		SimpleScannerActivity.serverPreferenceActivity = this;
		int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		// Without camera permission, onRequestPermissionsResult starts the scanner later, if the
		// user grants access.
		if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
			String[] permissions = new String[] {Manifest.permission.CAMERA};
			ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION);
		} else {
			Intent i = new Intent(this, SimpleScannerActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.servers_preferences);

		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
		
		// registry.listener is first set to this, then replaced below by the layer's own listener.
		registry = ServerRepository.instance;
		registry.listener = this;
		registry.wifiManager = wifiManager;
		Context applicationContext = getApplicationContext();
		// Built once per process with the application context. Later screens reuse it and rebind
		// its fields below.
		if (ServerLayer.instance == null) {
			ServerLayer.instance = new ServerLayer(applicationContext, this, registry);
		}
		connectionManager = ServerLayer.instance;

		// rebind the shared manager to this activity
		connectionManager.context = applicationContext;
		registry.listener = connectionManager.listener;
		connectionManager.callback = this;
		connectionManager.repository = registry;
		SessionRegistry sessions = connectionManager.serverSessions;
		sessions.context = applicationContext;
		sessions.callback = this;
		
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		serversCategory = (ProgressCategory)preferenceScreen.findPreference("score_servers");
		// With false, rows follow each one's order value, falling back to alphabetical by title,
		// rather than insertion order.
		serversCategory.setOrderingAsAdded(false);
		
		reconnectionPreference = preferenceScreen.findPreference("reconnection_enabled");

		// tell user what state the reconnection is in
		boolean enabled = getPreferenceManager().getSharedPreferences()
				.getBoolean(reconnectionPreference.getKey(), true);
		reconnectionPreference.setSummary(
				enabled ?
						R.string.pref_reconnection_summary_on :
							R.string.pref_reconnection_summary_off
				);

		reconnectionPreference.setOnPreferenceChangeListener(
				new ReconnectionSummaryListener(this));
		
		// set server setup buttons controller
		ServerButtonsPreference servers = (ServerButtonsPreference)preferenceScreen.findPreference("server_setup_buttons_row");
		servers.activity = this;
		// Long-presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		connectionManager.startScan();
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		ServerEntry targetServer = null;
		// Only server rows get a menu. For any other row targetServer stays null and the method
		// returns with no items.
		if(menuInfo != null && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
			Preference preference = (Preference)getPreferenceScreen().getRootAdapter().getItem(acmi.position);
			if(preference != null && preference instanceof ServerStatusPreference) {
				final ServerStatusPreference connectedPref = (ServerStatusPreference) preference;
				targetServer = connectedPref.serverStatus;
			}
		}
		
		if(targetServer == null) return;

		menu.setHeaderTitle(targetServer.getName());
		// onContextItemSelected acts on ids 1 (connect, only when the server can connect), 2
		// (forget, always) and 3 (change password, only when a password is stored).
		if (targetServer.canConnect) {
			menu.add(0, 1, 0, R.string.server_context_menu_connect);
		}

		menu.add(0, 2, 1, R.string.wifi_context_menu_forget);

		if (!TextUtils.isEmpty(targetServer.configuration.password)) {
			menu.add(0, 3, 2, R.string.wifi_context_menu_change_password);
		}
	}

	/**
	 * Runs the chosen item through a dialog for the row's server: connect or forget at once, or
	 * the dialog asking the password again (mode 2).
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ServerConnectionDialog dialog = new ServerConnectionDialog(this, connectionManager);
		dialog.server = ((ServerStatusPreference) getPreferenceScreen().getRootAdapter().getItem(acmi.position)).serverStatus;
		// Item 3 opens the dialog in mode 2; items 1 and 2 use mode 0.
		dialog.mode = item.getItemId() == 3 ? 2 : 0;
		if (item.getItemId() == 3) {
			dialog.show();
		} else {
			// create builds the dialog without showing it. onClick then acts as if connect (item
			// 1) or forget (item 2) had been pressed.
			dialog.create();
			dialog.onClick(dialog, item.getItemId() == 1 ? dialog.connectButtonId : dialog.forgetButtonId);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// onOptionsItemSelected reads ids 2 and 3; they arrive through a different callback from
		// the context menu ids.
		menu.add(1, 2, 1, R.string.qr_code)
		.setIcon(R.drawable.qr_code_scanner_icon);

		menu.add(2, 3, 2, R.string.add_other_server);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 2:
			startScanner();
			return true;
		// The manual setup dialog opens, then control falls out of the switch to return false.
		case 3:
			new ManualServerSetupDialog(this).show();
			break;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Retries stop and the scan is cancelled before the sessions and rows are emptied, so
		// onResume's loop starts from an empty list.
		connectionManager.autoRetry = false;
		connectionManager.cancelScan();
		connectionManager.serverSessions.reset();
		serversCategory.removeAll();
		preferencesByServer.clear();
	}

	/**
	 * The shared layer and its sessions outlive this screen, so they let go of it here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared only while the callback still points here, so a newer screen that already
		// rebound the layer in its onCreate keeps its callbacks.
		if (connectionManager.callback == this) {
			connectionManager.callback = null;
			connectionManager.serverSessions.callback = null;
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			if( extras.containsKey("SHOW_AUTH_ERROR_MESSAGE")) {
				extras.getBoolean("SHOW_AUTH_ERROR_MESSAGE");
			}
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		
		// Clicking a server row opens its connection dialog in mode 0; other rows get only the
		// default handling.
		if(preference instanceof ServerStatusPreference) {
			ServerEntry server = ((ServerStatusPreference) preference).serverStatus;
			if (ServerLayer.instance == null) {
				// If the layer is missing here, it is built with this activity as its context, not
				// the application context used in onCreate.
				ServerLayer.instance = new ServerLayer(this, this, registry);
			}
			ServerLayer manager = ServerLayer.instance;
			ServerConnectionDialog dialog = new ServerConnectionDialog(this, manager);
			dialog.mode = 0;
			dialog.server = server;
			// At most one row dialog stays tracked: the previous one is dismissed before the new
			// one is stored.
			if(currentDialog != null) {
				currentDialog.dismiss();
			}
			currentDialog = dialog;
			dialog.setOnDismissListener(this);
			dialog.show();
		}
		return false;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CAMERA_PERMISSION: {
				// An empty result, as from a cancelled request, counts as a denial and shows the
				// toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent i = new Intent(this, SimpleScannerActivity.class);
					startActivity(i);
				} else {
					Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		ServerLayer manager = this.connectionManager;
		boolean wifiConnected = true;
		// Set before the loop; onPause sets it back to false.
		manager.autoRetry = true;

		// add the configured servers that are not known yet
		for (ServerConfiguration config : manager.repository.getServers()) {
			// The lookup and the add run under the layer's lock, one configuration at a time, so
			// other code that locks the layer can't run between them.
			synchronized (manager) {
				SessionRegistry sessions = manager.serverSessions;
				// A config gets a new entry when no session matches its id, ssid, security, bssid
				// and address, or when the layer has no callback.
				if (sessions.findSession(config.serverId, config.ssid, config.security, config.bssid, config.address) == null
						|| manager.callback == null) {
					ServerEntry server = new ServerEntry(manager.context, config);
					ServerConfiguration selected = manager.repository.selectServer();
					// The selected server's status is 2 if the client is registered and 4 if not;
					// every other server gets 9. Listeners hear only of a real change: a config
					// already at 4 with the client still unregistered is left quiet.
					if (selected.serverPort == config.serverPort && selected.address == config.address) {
						int status;
						if (manager.client.serverConnection.isRegistered()) {
							status = 2;
						} else {
							status = 4;
						}
						if (config.status != status) {
							config.status = status;
							server.notifyStatusChanged();
						}
					} else if (config.status != 9) {
						config.status = 9;
						server.notifyStatusChanged();
					}
					// The new entry joins the sessions, and onSessionChanged gives it a row.
					sessions.add(server);
					onSessionChanged(server, true);
				}
			}
		}

		// retry only when connected through wifi
		Context context = manager.context;
		// If wifi or a hotspot is enabled, the block is left at once and wifiConnected stays true.
		// Otherwise a message is shown, or the error logged, and the active network decides. No
		// active network, or one that is not connected wifi, turns the retry off. Example: wifi
		// off with mobile data up gives TYPE_MOBILE, so no retry is scheduled.
		checkWifi: {
			try {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled() || WifiApChecker.isApEnabled(wifiManager)) {
					break checkWifi;
				}
				MessageNotifier.getInstance().showMessage(context, R.string.wifi_connection_error, Toast.LENGTH_LONG);
			} catch (Exception e) {
				Log.e("WifiStatus", "Wifi error", e);
			}
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (activeNetworkInfo == null) {
				Toast.makeText(context, R.string.wifi_connection_error, Toast.LENGTH_LONG).show();
				wifiConnected = false;
			} else {
				boolean connected = activeNetworkInfo.isConnected();
				if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI || !connected) {
					wifiConnected = false;
				}
			}
		}
		if (wifiConnected) {
			manager.scheduleRetry();
		}
	}

	@Override
	public void onScanResult(ScanResult scanResult) {
	}

	@Override
	public void onError(int state) {
		// The state value is passed to the notifier as the message resource to show.
		MessageNotifier.getInstance().showMessage(this, state, Toast.LENGTH_LONG);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

}

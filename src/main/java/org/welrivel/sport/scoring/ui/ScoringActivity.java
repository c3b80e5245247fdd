/*
 * Runs the main scoring screen. onCreate reads the app version, loads preferences, sets the
 * orientation, shares one VibrationController and finds two grids. onPostCreate then either asks
 * for a referee name, sends the user to server settings, or binds a lazily built ScoringClient to
 * this activity and checks its server config. Preference changes are forwarded to the vibration
 * controller and to the client's server connection. Returning from either settings screen restarts
 * the activity with its launching intent.
 */
package org.welrivel.sport.scoring.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import config.AppVersion;

import app.AppState;
import app.scoring.client.ScoringClient;
import common.MessageNotifier;
import common.RefereeInfo;
import dialog.NameDialog;
import feedback.VibrationController;
import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.sport.scoring.settings.user.UserSettingPreferenceActivity;
import referee.server.DefaultServerConfiguration;
import referee.server.ServerConfiguration;
import referee.server.ServerEntry;

/**
 * Main activity of the application
 */
public class ScoringActivity extends AppCompatActivity
		implements OnSharedPreferenceChangeListener {

	public final MessageNotifier notifier = MessageNotifier.getInstance();

	public VibrationController vibrationController;

	public ScoringClient connection;

	public RefereeInfo refereeInfo;

	public GridLayout leftGrid;

	public GridLayout rightGrid;

	public SharedPreferences preferences;

	/**
	 * Static, so each new activity instance overwrites it in onCreate with the application-level
	 * Wi-Fi service.
	 */
	public static WifiManager wifiManager;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Builds the client if none exists yet. Any failure is only logged, after which the
		// activity finishes and relaunches itself with the same intent, so onCreate runs again.
		try {
			getConnection();
		} catch (Exception e) {
			android.util.Log.e("ScoringActivity", "Fails to close connections", e);
		}
		
		final Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Call when the application is create or more exactly when the displayed
	 * activity change
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		refereeInfo = new RefereeInfo(this);

		try {
			String version = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0)
					.versionName;
			// A version name such as "3.7.1" gives major 3 and minor 7; revision is set to 2
			// whatever the name holds.
			String tab[] = version.split("[.]");
			AppVersion.major = Integer.parseInt(tab[0]);
			AppVersion.minor = Integer.parseInt(tab[1]);
			AppVersion.revision = 2;
		} catch (NameNotFoundException nnfe) {
			android.util.Log.e("ScoringActivity", "Can not read the application version:", nnfe);
		}
		// Get the default prefereneces
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Registered here and removed in onDestroy. While registered, every preference change also
		// reaches the client through getConnection.
		preferences.registerOnSharedPreferenceChangeListener(this);

		// Defaults to landscape when the key was never saved; onSharedPreferenceChanged repeats
		// this choice when the key changes.
		setRequestedOrientation(preferences.getBoolean("FORCE_LANDSCAPE_ORIENTATION_PREF_KEY", true) ? 
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			
		// Reuse the shared vibration controller if one already exists
		VibrationController controller = VibrationController.instance;
		if (controller == null) {
			controller = new VibrationController(vibrator, preferences);
		}
		// Storing the controller back makes later activity instances reuse it, along with the
		// vibrator and preferences it was built with.
		VibrationController.instance = controller;
		vibrationController = controller;

		// Goes through the override below, which also lifts StrictMode checks. The grids can only
		// be found after the layout is set.
		setContentView(R.layout.main);

		leftGrid = findViewById(R.id.grid_left);
		rightGrid = findViewById(R.id.grid_right);

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		android.util.Log.println(Log.INFO, "REFEREE:", ":" + refereeInfo.name);

		getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.referee_menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// registered in onCreate
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		if (connection != null) {
			this.connection = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		if (id == R.id.menu_item_user_setup) {
			Intent myIntent = new Intent(this, UserSettingPreferenceActivity.class);
			// Request codes 0 and 2 are not told apart: onActivityResult restarts the activity for
			// any result.
			startActivityForResult(myIntent, 0);
		} else if (id == R.id.menu_server_settings) {
			Intent myIntent = new Intent(this, ServerPreferenceActivity.class);
			myIntent.putExtra("SHOW_AUTH_ERROR_MESSAGE", false);
			startActivityForResult(myIntent, 2);
		}

		return false;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPause() {
		// Cancels any visible toast, drops pending message 1 and clears the notifier's message
		// before pausing.
		final Toast toast = notifier.toast;
		if (toast != null) {
			toast.cancel();
		}
		notifier.removeMessages(1);
		notifier.showMessage(null, null);
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			// A name counts as set only if it has at least one non-space character; otherwise a
			// NameDialog is shown.
			if(preferences.getString("REFEREE_NAME", null) != null && 
					preferences.getString("REFEREE_NAME", null).trim().length() >= 1){		
				boolean isServerSet = false;
				try{
					// Exception mean server is not set
					final ServerConfiguration serverConfig = getConnection().serverConnection.server;
					// A default configuration counts as unset, and so does any exception while
					// building the client or reading its server. Either case opens the server
					// settings screen with its auth error flag on.
					isServerSet = serverConfig != null && !(serverConfig instanceof DefaultServerConfiguration);
				}
				catch(Exception e){}

				if(isServerSet)
				{
					final ScoringClient connection = getConnection();
					// The client gets this activity before checkServerConfig runs, and
					// AppState.session is replaced with an entry for the client's server.
					connection.activity = this;
					AppState.session = new ServerEntry(this, connection.server);
					connection.checkServerConfig();
				}
				else {
					ServerPreferenceActivity.startForAuthError(this, true);
				}
			}
			else {
				final NameDialog nameDialog = new NameDialog(this, preferences);
				nameDialog.show();
				notifier.showMessage(this, "Please set your Name");
			}
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		final Window window = getWindow();
		final android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Keeps the screen on while resumed and reapplies the stored brightness, parsed from a
		// string that falls back to "0.5" when never saved.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.screenBrightness = Float.parseFloat(
				preferences.getString("SCREEN_BRITNES_VALUE_PREF_KEY", "0.5"));
		window.setAttributes(layoutParams);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		vibrationController.onSharedPreferenceChanged(sharedPreferences, key);
		// Calls getConnection, so a preference change can be what first builds the client.
		getConnection().serverConnection.onSharedPreferenceChanged(sharedPreferences, key);
		if(key.equals("FORCE_LANDSCAPE_ORIENTATION_PREF_KEY")){
			setRequestedOrientation(sharedPreferences.getBoolean("FORCE_LANDSCAPE_ORIENTATION_PREF_KEY", true) ? 
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		}
	}

	@Override
	public void setContentView(final int id) {
		super.setContentView(id);
		// Every layout set on this activity also switches the current thread to a permit-all
		// StrictMode policy, so main-thread network or disk work is not flagged.
		final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	public ScoringClient getConnection() {
		// The first call builds the client with the grids found in onCreate, so a call before
		// setContentView would pass null grids. Later calls return the same instance until
		// onDestroy clears the field.
		if (connection == null) {
			final ScoringClient client = new ScoringClient(this, refereeInfo, vibrationController, leftGrid, rightGrid);
			ScoringClient.instance = client;
			connection = client;
			// The title is set once, from the server known when the client is built.
			connection.updateTitle(this, connection.serverConnection.server);
		}
		return connection;
	}

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

}

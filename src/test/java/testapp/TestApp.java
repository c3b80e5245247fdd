/*
 * A JUnit rule that prepares each test. before() clears the app's static instances, makes
 * AsyncTasks run on the calling thread and gives Wi-Fi a loopback address. It then creates a
 * ScoringServer on loopback and, when asked, starts it; after() stops it again. The static helpers
 * drive the app through Robolectric: they store a registered server, start the scoring screen,
 * open the server settings, wait for a scan, and find dialog text, views and the next activity.
 */
package testapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.AppState;
import app.scoring.client.ScoringClient;
import feedback.VibrationController;
import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.reg.SimpleScannerActivity;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.sport.scoring.ui.ScoringActivity;
import referee.server.ServerConfiguration;
import referee.server.ServerLayer;
import referee.server.ServerRepository;
import scoringserver.ScoringServer;

/**
 * Runs each test against a fresh app: the app's shared instances cleared, AsyncTasks run inline
 * (their results still wait for the main looper), Wi-Fi on loopback, and the stand-in scoring
 * server started on loopback.
 */
public class TestApp extends ExternalResource {

	/**
	 * The server code the ScoringServer is created with, and the code tests pass to storeServer
	 * and to scan results.
	 */
	public static final String CODE = "1234";

	public ScoringServer server;
	/**
	 * Cleared by stopServer, so that after() does not stop a server that is already stopped.
	 */
	public boolean startServer;

	public TestApp(boolean startServer) {
		this.startServer = startServer;
	}

	@Override
	public void before() throws Exception {
		// The static instances are cleared so that a test never sees the client, layer, repository
		// or session left by the test before it.
		ScoringClient.instance = null;
		ServerLayer.instance = null;
		ServerRepository.instance = null;
		VibrationController.instance = null;
		AppState.session = null;
		SimpleScannerActivity.serverPreferenceActivity = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DhcpInfo dhcp = new DhcpInfo();
		// The same int that storeServer and the tests use for the server on loopback.
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0xFF;
		shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		// The screen file path is relative, so it is resolved against the working directory, which
		// must be the project root. When startServer is false the server is created but never
		// listens.
		server = new ScoringServer("Stand-in", CODE, InetAddress.getLoopbackAddress(),
				Paths.get("stubs/scoringserver/referee-screen.json"));
		if (startServer) {
			server.start();
		}
	}

	@Override
	public void after() {
		if (startServer) {
			server.stop();
		}
	}

	public void stopServer() {
		server.stop();
		startServer = false;
	}

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/**
	 * Runs the tasks queued on the main looper, including results posted by AsyncTasks.
	 */
	public static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Stores the stand-in (on loopback) as the only server, registered with code.
	 */
	public static ServerConfiguration storeServer(String code) {
		ServerConfiguration server = new ServerConfiguration(2);
		server.ssid = "Stand-in";
		server.address = 0x0100007F;
		server.serverPort = ScoringServer.PORT;
		server.security = 2;
		server.bssid = code;
		server.registered = true;
		server.pendingStatus = 1;
		List<ServerConfiguration> servers = new ArrayList<>();
		servers.add(server);
		// saveServers needs an Activity, so a blank one is set up just for the call. The list
		// replaces whatever servers were stored before.
		ServerRepository.saveServers(Robolectric.setupActivity(Activity.class), servers);
		return server;
	}

	/**
	 * The scoring screen of a referee named name, its start finished.
	 */
	public static ScoringActivity startScoring(String name) {
		prefs().edit().putString("REFEREE_NAME", name).commit();
		ScoringActivity activity = Robolectric.buildActivity(ScoringActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * The server settings screen of referee Ann (id ref-1), opened from her scoring screen.
	 */
	public static ServerPreferenceActivity openSettings() {
		prefs().edit().putString("REFEREE_ID", "ref-1").commit();
		ScoringActivity scoring = startScoring("Ann");
		// If the scoring screen has already asked for an activity on its own, that request is kept
		// and the menu is not clicked. Either way, startNext builds a ServerPreferenceActivity
		// from the latest request.
		if (shadowOf(scoring).peekNextStartedActivity() == null) {
			shadowOf(scoring).clickMenuItem(R.id.menu_server_settings);
		}
		return startNext(scoring, ServerPreferenceActivity.class);
	}

	public static void awaitScan() throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 seconds, for scanner state 2, then idles so that
		// posted results are delivered. It returns without failing if the state never arrives.
		// ServerLayer.instance must exist by then; before() clears it, and the tests call this
		// after openSettings.
		for (int i = 0; i < 100 && ServerLayer.instance.repository.scanner.state != 2; i++) {
			Thread.sleep(50);
		}
		idle();
	}

	/**
	 * The message of the error dialog shown last.
	 */
	public static String errorMessage() {
		// Expects an alert dialog with a text_info_message view to have been shown; otherwise the
		// lookup throws.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(R.id.text_info_message)).getText().toString();
	}

	/**
	 * The view under root that shows text, or null.
	 */
	public static TextView findText(View root, String text) {
		// Searches depth first with the root before its children and returns the first exact match
		// in child order.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Starts the activity that activity asked for last, as the system would.
	 */
	public static <T extends Activity> T startNext(Activity activity, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent, so the same request is not started
		// twice. setup() runs the activity through create, start and resume before the looper is
		// idled.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller.get();
	}
}

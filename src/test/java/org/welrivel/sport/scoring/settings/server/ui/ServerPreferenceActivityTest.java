/*
 * Checks the server settings screen: the scan it starts on opening, the rows it lists, and the
 * reconnection setting. It also checks what the server dialog and a row's context menu do:
 * registering ref-1 and storing the server, forgetting it, or showing the error dialog of each
 * refusal. row reads the first entry of the servers category, and tapRow clicks it and returns the
 * dialog the activity keeps as currentDialog; the tests call awaitScan first so that the row is
 * there.
 */
package org.welrivel.sport.scoring.settings.server.ui;

import static org.junit.Assert.*;
import static testapp.TestApp.*;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.scoring.client.ScoringClient;
import app.serversetup.ServerConnectionDialog;
import app.serversetup.ServerStatusPreference;
import org.welrivel.sport.scoring.referee.R;
import referee.server.ServerConfiguration;
import referee.server.ServerRepository;
import testapp.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ServerPreferenceActivityTest {

	@Rule
	public TestApp app = new TestApp(true);

	/**
	 * Only the first entry is read; each test here has at most one server, found or stored.
	 */
	static ServerStatusPreference row(ServerPreferenceActivity activity) {
		return (ServerStatusPreference) activity.serversCategory.getPreference(0);
	}

	static ServerConnectionDialog tapRow(ServerPreferenceActivity activity) {
		activity.onPreferenceTreeClick(activity.getPreferenceScreen(), row(activity));
		return (ServerConnectionDialog) activity.currentDialog;
	}

	@Test
	public void openingTheScreenScansAndListsTheServersFound() throws Exception {
		ServerPreferenceActivity activity = openSettings();
		// The scan is running once the screen has opened, and is over when awaitScan returns.
		assertTrue(activity.serversCategory.scanning);
		awaitScan();
		assertFalse(activity.serversCategory.scanning);
		assertEquals(1, activity.serversCategory.getPreferenceCount());
		assertEquals("Stand-in", row(activity).getTitle());
		// A server the scan finds but that is not stored shows as Available.
		assertEquals("Available", row(activity).getSummary());
	}

	@Test
	public void theStoredServerHasItsRowAndWifiOffItsNotice() throws Exception {
		// The server is stopped, so the scan finds nothing and the only row is the stored
		// server's.
		app.stopServer();
		storeServer(CODE);
		((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		ServerPreferenceActivity activity = openSettings();
		awaitScan();
		assertEquals(1, activity.serversCategory.getPreferenceCount());
		assertEquals("Registered", row(activity).getSummary());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.wifi_connection_error)));
	}

	@Test
	public void theReconnectionSummaryAndTheClientFollowTheSetting() {
		ServerPreferenceActivity activity = openSettings();
		CheckBoxPreference reconnection = (CheckBoxPreference) activity.reconnectionPreference;
		assertEquals(activity.getString(R.string.pref_reconnection_summary_on), reconnection.getSummary());
		// as a tap on the preference does
		assertTrue(reconnection.getOnPreferenceChangeListener().onPreferenceChange(reconnection, false));
		// setChecked stores the value the listener accepted, the step a tap takes next; the
		// summary then follows it.
		reconnection.setChecked(false);
		assertEquals(activity.getString(R.string.pref_reconnection_summary_off), reconnection.getSummary());
		// With reconnection off, the client's connection has flags 2.
		assertEquals(2, ScoringClient.instance.serverConnection.flags);
	}

	@Test
	public void connectRegistersAndStoresTheOnlyServer() throws Exception {
		ServerPreferenceActivity activity = openSettings();
		awaitScan();
		ServerConnectionDialog dialog = tapRow(activity);
		// The dialog's info table has three rows, and the third holds the server address.
		assertEquals(3, dialog.infoTable.getChildCount());
		assertEquals("127.0.0.1", ((TextView) dialog.infoTable.getChildAt(2).findViewById(R.id.value)).getText());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Ann", app.server.referees.get("ref-1"));
		List<ServerConfiguration> stored = ServerRepository.loadServers(activity);
		assertEquals(1, stored.size());
		// The server is stored with CODE in bssid and pendingStatus 1, and the settings screen
		// finishes.
		assertEquals(CODE, stored.get(0).bssid);
		assertEquals(1, stored.get(0).pendingStatus);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachRefusalShowsItsDialog() throws Exception {
		ServerPreferenceActivity activity = openSettings();
		awaitScan();
		ServerConnectionDialog dialog = tapRow(activity);
		String code = dialog.server.configuration.bssid;

		// Replacing bssid with "0000" makes registration fail, so the dialog uses it as the code;
		// it is put back afterwards.
		dialog.server.configuration.bssid = "0000";
		dialog.onClick(dialog, dialog.connectButtonId);
		assertEquals(activity.getString(R.string.server_registration_fails), errorMessage());
		dialog.server.configuration.bssid = code;

		// Registration is turned off for this case, then on again so the next cases get past it.
		app.server.operate("registration off");
		dialog.onClick(dialog, dialog.connectButtonId);
		assertEquals(activity.getString(R.string.server_not_in_reg_mode), errorMessage());
		app.server.operate("registration on");

		// referee disabled (code 9) and client too old (code 15) reach the dialog's last catch
		app.server.operate("disable ref-1");
		dialog.onClick(dialog, dialog.connectButtonId);
		assertEquals(activity.getString(R.string.mobile_client_license_already_in_use), errorMessage());

		// With the server stopped, registration fails and the screen stays open.
		app.stopServer();
		dialog.onClick(dialog, dialog.connectButtonId);
		assertEquals(activity.getString(R.string.server_registration_fails), errorMessage());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void forgetRemovesTheStoredServerAndItsRow() throws Exception {
		storeServer(CODE);
		ServerPreferenceActivity activity = openSettings();
		awaitScan();
		ServerConnectionDialog dialog = tapRow(activity);
		// The neutral button forgets the server: nothing stays stored and no row is left.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(ServerRepository.loadServers(activity).isEmpty());
		assertEquals(0, activity.serversCategory.getPreferenceCount());
	}

	@Test
	public void theRowsContextMenuConnectsForgetsAndAsksThePassword() throws Exception {
		ServerPreferenceActivity activity = openSettings();
		awaitScan();
		int position = 0;
		// The root adapter lists the screen's other entries as well, so the row's position is
		// searched for.
		while (!(activity.getPreferenceScreen().getRootAdapter().getItem(position) instanceof ServerStatusPreference)) {
			position++;
		}
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		menu.setCurrentMenuInfo(info);
		// With a password set, the menu offers three items.
		row(activity).serverStatus.configuration.password = "secret";
		activity.onCreateContextMenu(menu, activity.getListView(), info);
		assertEquals(3, menu.size());

		// Item 3 opens the server dialog in mode 2.
		activity.onContextItemSelected(menu.findItem(3));
		assertEquals(2, ((ServerConnectionDialog) ShadowAlertDialog.getLatestAlertDialog()).mode);

		// any other mode has only the cancel button, and a restored dialog keeps its server
		ServerConnectionDialog other = new ServerConnectionDialog(activity, activity.connectionManager);
		// Set by hand, since this dialog is not opened from a row.
		other.server = row(activity).serverStatus;
		other.mode = 3;
		other.show();
		assertEquals(View.GONE, other.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.VISIBLE, other.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		other.onRestoreInstanceState(other.onSaveInstanceState());
		assertSame(row(activity).serverStatus, other.server);

		// Item 1 connects: one server is stored and the screen finishes.
		activity.onContextItemSelected(menu.findItem(1));
		idle();
		assertEquals(1, ServerRepository.loadServers(activity).size());
		assertTrue(activity.isFinishing());

		// Item 2 forgets it again, leaving nothing stored.
		activity.onContextItemSelected(menu.findItem(2));
		idle();
		assertTrue(ServerRepository.loadServers(activity).isEmpty());
	}
}

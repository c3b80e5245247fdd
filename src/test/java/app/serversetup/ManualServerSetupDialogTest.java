/*
 * Drives the manual server dialog opened from the server settings: which keys the address and port
 * fields accept, a pairing that registers ref-1 and restarts the scoring screen, and the error
 * dialog each failure shows. openDialog clicks the add button inside the buttons row preference
 * and takes the newest alert dialog. pair fills the name, address and code fields, presses the
 * positive button and idles the main looper, so the asserts after it see the registration result.
 */
package app.serversetup;

import static org.junit.Assert.*;
import static testapp.TestApp.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.scoring.client.ScoringClient;
import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.sport.scoring.ui.ScoringActivity;
import referee.server.ServerRepository;
import testapp.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ManualServerSetupDialogTest {

	@Rule
	public TestApp app = new TestApp(true);

	/**
	 * The dialog opened by the buttons row's "add manually" button.
	 */
	static ManualServerSetupDialog openDialog(ServerPreferenceActivity activity) {
		// The buttons row is a preference, so its view is built with getView before the button
		// inside it can be clicked.
		android.view.View row = activity.getPreferenceScreen().findPreference("server_setup_buttons_row")
				.getView(null, activity.getListView());
		row.findViewById(R.id.add_server_manualy).performClick();
		return (ManualServerSetupDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static EditText field(AlertDialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}

	/**
	 * Appends one character at a time, so each key is checked against the text before it, as with
	 * typing.
	 */
	static String type(EditText edit, String keys) {
		for (char key : keys.toCharArray()) {
			edit.getText().append(key);
		}
		return edit.getText().toString();
	}

	static void pair(ManualServerSetupDialog dialog, String address, String code) {
		field(dialog, R.id.serverNameEditText).setText("Stand-in");
		field(dialog, R.id.serverAddressEditText).setText(address);
		field(dialog, R.id.serverCodeEditText).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void theAddressAndPortFieldsTakeOnlyWhatTheirRulesAllow() {
		ManualServerSetupDialog dialog = openDialog(openSettings());
		EditText address = field(dialog, R.id.serverAddressEditText);
		assertEquals("10.", type(address, "10."));
		assertEquals("10.0.", type(address, "0"));
		assertEquals("10.0.26.", type(address, "26"));
		// Of "25x6", the 2 and the 5 are kept, the letter is refused, and the 6 is refused because
		// 256 would be above 255.
		assertEquals("10.0.26.25", type(address, "25x6"));
		// no dot after the fourth octet, no fourth digit
		assertEquals("10.0.26.255", type(address, "5.3"));

		EditText port = field(dialog, R.id.serverTCPPortEditText);
		// The port field starts filled with 12357.
		assertEquals("12357", port.getText().toString());
		port.setText("");
		// The last 6 is refused because 65536 is above 65535; one more 5 then gives exactly 65535.
		assertEquals("6553", type(port, "65536"));
		assertEquals("65535", type(port, "5"));

		// an emptied port field pairs on the port it starts with
		port.setText("");
		pair(dialog, "127.0.0.1", CODE);
		assertEquals("Ann", app.server.referees.get("ref-1"));
	}

	@Test
	public void pairingRegistersAndDoneRestartsTheScoringScreenOnThatServer() {
		ServerPreferenceActivity activity = openSettings();
		// Taken before pairing, so the test can check that this scoring screen is the one that
		// finishes.
		ScoringActivity scoring = (ScoringActivity) ScoringClient.instance.activity;
		pair(openDialog(activity), "127.0.0.1", CODE);
		androidx.appcompat.app.AlertDialog connected = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The success message names the address that was typed.
		assertEquals("Successfully connected with server 127.0.0.1",
				((TextView) connected.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Ann", app.server.referees.get("ref-1"));

		// Done finishes both the settings and the scoring screen. The new scoring screen's title
		// names the server, and its left grid has four views, showing that it loaded that server's
		// configuration.
		connected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(scoring.isFinishing());
		ScoringActivity restarted = startNext(scoring, ScoringActivity.class);
		assertEquals("Referee  -  Ann  (Stand-in)", restarted.getTitle().toString());
		assertEquals(4, restarted.leftGrid.getChildCount());
	}

	@Test
	public void eachFailureShowsItsErrorDialog() {
		ServerPreferenceActivity activity = openSettings();
		// Menu item 3 opens the same dialog; the wrong code "0000" gives the connection error.
		activity.onOptionsItemSelected(new RoboMenuItem(3));
		pair((ManualServerSetupDialog) ShadowAlertDialog.getLatestAlertDialog(), "127.0.0.1", "0000");
		assertEquals(activity.getString(R.string.server_connection_message_error), errorMessage());

		app.server.operate("registration off");
		pair(openDialog(activity), "127.0.0.1", CODE);
		assertEquals(activity.getString(R.string.server_not_in_reg_mode), errorMessage());

		// A server that requires client major version 2 refuses this client; it is set back to 1
		// so the later cases get past the version check.
		app.server.minClientMajor = 2;
		pair(openDialog(activity), "127.0.0.1", CODE);
		assertEquals(activity.getString(R.string.usupported_client_version_error), errorMessage());
		app.server.minClientMajor = 1;

		app.server.operate("disable ref-1");
		pair(openDialog(activity), "127.0.0.1", CODE);
		assertEquals(activity.getString(R.string.user_account_disabled), errorMessage());

		pair(openDialog(activity), "127.0.0.2", CODE);
		assertEquals(activity.getString(R.string.server_registration_fails), errorMessage());
		assertTrue(ServerRepository.loadServers(activity).isEmpty());
	}
}

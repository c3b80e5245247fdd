/*
 * Runs ServerLayer against the ScoringServer on loopback. Each test first opens the server
 * settings screen and waits for the scan to finish. The tests cover the login refusals that become
 * exceptions, the server registry kept across rescans, and the retries of a scan that cannot
 * start.
 */
package referee.server;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testapp.TestApp.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.scoring.client.ServerVersion;
import net.ServerBusyException;
import net.ServerCheckException;
import net.ServerNotFoundException;
import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;
import scan.ScanResult;
import scoringserver.ScoringServer;
import testapp.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {

	@Rule
	public TestApp app = new TestApp(true);

	/**
	 * Carries the same fields as the ScoringServer's discovery reply: name, version 1.0, address,
	 * port, code and a last value of 2.
	 */
	static ScanResult found(String address, String code) {
		return new ScanResult("Stand-in", new ServerVersion(1, 0), address, ScoringServer.PORT, code, 2);
	}

	@Test
	public void loginTurnsEachRefusalIntoItsError() throws Exception {
		openSettings();
		awaitScan();
		ServerLayer layer = ServerLayer.instance;
		// Gets the entry of the server that the scan found, and switches the client to it before
		// any login.
		ServerEntry entry = layer.serverSessions.sessionFor(found("127.0.0.1", CODE));
		assertTrue(layer.client.switchServer(entry.configuration));
		// With every check passing, the test expects return code 8 and the configuration marked
		// registered.
		assertEquals(8, layer.login(entry).returnCode);
		assertTrue(entry.configuration.registered);

		// With minClientMajor at 2 the server answers CLIENT_VERSION_NOT_SUPPORTED. The test
		// expects that as ServerBusyException, with registration cleared.
		app.server.minClientMajor = 2;
		assertThrows(ServerBusyException.class, () -> layer.login(entry));
		assertFalse(entry.configuration.registered);
		// Restored so that the next refusal has a cause of its own. The server checks the code,
		// then the version, then the disabled set, so an earlier check that fails hides the later
		// ones.
		app.server.minClientMajor = 1;

		// ref-1 is the REFEREE_ID that openSettings stores. The server now answers
		// REFEREE_NOT_ALLOWED, which the test expects as ServerNotFoundException.
		app.server.operate("disable ref-1");
		assertThrows(ServerNotFoundException.class, () -> layer.login(entry));

		// bssid holds the code sent at login. "0000" fails the server's first check, so
		// WRONG_SERVER_CODE comes back although ref-1 is still disabled. The test expects code 13
		// and status 4.
		entry.configuration.bssid = "0000";
		assertEquals(13, assertThrows(ServerRejectedException.class, () -> layer.login(entry)).code);
		assertEquals(4, entry.configuration.status);

		// Status is first set back to 2 so the test can see that the failed check sets it to 4
		// again.
		app.stopServer();
		entry.configuration.status = 2;
		assertThrows(ServerCheckException.class, () -> layer.login(entry));
		assertEquals(4, entry.configuration.status);
	}

	@Test
	public void theRegistryKeepsItsEntriesThroughARescanAndFindsTheBestMatch() throws Exception {
		ServerPreferenceActivity activity = openSettings();
		awaitScan();
		ServerLayer layer = ServerLayer.instance;
		ServerEntry standIn = layer.serverSessions.get(0);
		// A rescan with unchanged results must keep the very same entry object and leave backup
		// empty.
		layer.listener.onScanResult(null);
		assertEquals(1, layer.serverSessions.size());
		assertSame(standIn, layer.serverSessions.get(0));
		assertTrue(layer.serverSessions.backup.isEmpty());

		// a server found elsewhere with the same code is the same entry, moved
		assertSame(standIn, layer.serverSessions.sessionFor(found("10.0.0.9", CODE)));
		assertEquals(0x0900000A, standIn.configuration.address);
		// A different code gives a new entry even from the same name.
		ServerEntry other = layer.serverSessions.sessionFor(found("10.0.0.8", "5678"));
		assertNotSame(standIn, other);
		assertSame(other, layer.serverSessions.findSession(-1, "Stand-in", 2, "5678", 0x0800000A));
		// Without a code nothing is found, although name, security and address match.
		assertNull(layer.serverSessions.findSession(-1, "Stand-in", 2, null, 0x0800000A));

		// With the scanner's results emptied, a rescan removes every entry.
		layer.repository.scanner.scanResults.clear();
		layer.listener.onScanResult(null);
		assertTrue(layer.serverSessions.isEmpty());

		// with the screen closed, results and session changes still rebuild the registry
		getInstrumentation().callActivityOnDestroy(activity);
		layer.repository.scanner.scanResults.add(found("10.0.0.8", "5678"));
		layer.listener.onScanResult(null);
		// A session change on the rebuilt entry must not add a second one.
		layer.listener.onSessionChanged(layer.serverSessions.get(0), true);
		assertEquals(1, layer.serverSessions.size());
		assertTrue(layer.serverSessions.backup.isEmpty());
	}

	@Test
	public void aScanThatCannotStartIsRetriedFourTimesThenReported() throws Exception {
		ServerPreferenceActivity activity = openSettings();
		awaitScan();
		ServerLayer layer = ServerLayer.instance;
		// In state 1 the scanner cannot start the scan.
		layer.repository.scanner.state = 1;
		layer.startScan();
		// Each 1-second idle lets one queued retry run, and no error toast appears during these
		// retries.
		for (int i = 0; i < 4; i++) {
			assertFalse(ShadowToast.showedToast(activity.getString(R.string.error_scanning)));
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		// The first call plus four retries makes 5 attempts. After that the error toast is shown
		// and no further SCAN message is queued.
		assertEquals(5, layer.scanAttempts);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_scanning)));
		assertFalse(layer.handler.hasMessages(ServerLayer.ServerHandler.SCAN));

		layer.repository.scanner.state = 2;
		layer.startScan();
		// Once the scanner is in state 2, a new startScan resets the count to 0.
		assertEquals(0, layer.scanAttempts);
	}
}

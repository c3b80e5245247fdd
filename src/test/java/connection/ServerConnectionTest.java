/*
 * Checks that a ServerConnection built with flags 2 connects the first time and answers an event
 * request with "4|1|". After disconnect it does not reconnect, and a send throws
 * ConnectionLostException. Once flags is 1 it reconnects again.
 */
package connection;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testapp.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {

	@Rule
	public TestApp app = new TestApp(true);

	@Test
	public void aLostConnectionIsMadeAgainOnlyWithReconnectionEnabled() throws Exception {
		ServerConnection connection = new ServerConnection(TestApp.storeServer(TestApp.CODE), null, 2);
		assertTrue(connection.reconnect());
		assertEquals("4|1|", connection.sendRequest("3,11,ref-1,1:0,"));

		connection.disconnect();
		assertFalse(connection.reconnect());
		assertThrows(ConnectionLostException.class, () -> connection.sendRequest("3,11,ref-1,1:0,"));
		// Setting flags to 1 turns reconnection on.
		connection.flags = 1;
		assertTrue(connection.reconnect());
	}
}

/*
 * Checks how ServerResponse turns a Base64 reply of pipe-separated fields into a return code, a
 * referee flag, a configuration version and error text. The cases cover an accepted registration
 * and refusals, a reply whose first field is 0, a malformed reply and no reply at all.
 */
package app.scoring.client;

import static org.junit.Assert.*;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseTest {

	/**
	 * The reply is Base64-encoded here, as ServerResponse's constructor expects, so each case can
	 * be written as plain text.
	 */
	static ServerResponse parse(String decoded) {
		return new ServerResponse(Base64.encodeToString(decoded.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
	}

	@Test
	public void theReplyGivesTheCodeTheRefereeStateAndTheVersionOrAnError() {
		// "REGISTERED" with referee ref-1, flag true and version 5 gives code 8, the flag, version
		// 5 and no error.
		ServerResponse registered = parse("1|REGISTERED|ref-1|true|5");
		assertEquals(8, registered.returnCode);
		assertTrue(registered.refereeEnabled);
		assertEquals(Integer.valueOf(5), registered.configVersion);
		assertFalse(registered.error);

		ServerResponse refused = parse("1|REFEREE_NOT_ALLOWED|false|5");
		assertEquals(9, refused.returnCode);
		assertFalse(refused.refereeEnabled);
		assertEquals("The server is not in registration mode.", parse("1|NOT_IN_REGISTRATION_MODE|5").errorMsg);
		assertEquals(15, parse("1|CLIENT_VERSION_NOT_SUPPORTED|5").returnCode);

		// A first field of 0 instead of 1 is refused whatever follows: code 16 and a message
		// quoting the 0.
		ServerResponse oldServer = parse("0|REGISTERED|ref-1|true|5");
		assertEquals(16, oldServer.returnCode);
		assertEquals("Unsupported Server version. '0'", oldServer.errorMsg);

		// too few fields for a registration, an unknown code, no reply
		assertEquals("Error parsing the server response.", parse("1|REGISTERED|5").errorMsg);
		assertTrue(parse("1|NO_SUCH_CODE|5").error);
		assertEquals("Empty response from server!!!", new ServerResponse(null).errorMsg);
	}
}

/*
 * Checks how ServerConfiguration.matchScore ranks a stored server against a found one, whose
 * arguments are server id, name, security type, code and address.
 */
package referee.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServerConfigurationTest {

	@Test
	public void matchScoreRanksIdThenCodeNameAndAddressThenCode() {
		ServerConfiguration stored = new ServerConfiguration(2);
		stored.ssid = "Stand-in";
		stored.security = 2;
		stored.bssid = "1234";
		stored.address = 0x0100007F;

		// Code, name and address all agree: 2.
		assertEquals(2, stored.matchScore(-1, "Stand-in", 2, "1234", 0x0100007F));
		// Name and address differ but the code agrees: 1.
		assertEquals(1, stored.matchScore(-1, "Other", 2, "1234", 0x0200007F));
		// A null code scores 0 even though name and address agree.
		assertEquals(0, stored.matchScore(-1, "Stand-in", 2, null, 0x0100007F));
		assertEquals(0, stored.matchScore(-1, null, 2, "1234", 0x0100007F));
		// security 0 on one side skips the check, two different types never match
		assertEquals(2, stored.matchScore(-1, "Stand-in", 0, "1234", 0x0100007F));
		assertEquals(0, stored.matchScore(-1, "Stand-in", 1, "1234", 0x0100007F));
		// ids match only when set
		assertEquals(0, stored.matchScore(-1, "Other", 2, "0000", 0));
		stored.serverId = 7;
		// Once serverId is set, an equal id scores 3 although name, code and address all differ.
		assertEquals(3, stored.matchScore(7, "Other", 2, "0000", 0));
	}
}

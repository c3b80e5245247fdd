/*
 * Checks QrCodeParser on a sample connection code: the header pattern only matches at the start of
 * the text, single fields come back with or without trimming, missing fields give null, and
 * prefixed fields come back as an array.
 */
package qrcode;

import static org.junit.Assert.*;

import org.junit.Test;

public class QrCodeParserTest {

	static final String CODE = "SCORING_SERVER_CONNECTION_CODE\nNAME:Court 1 \nTOKEN:1234\n"
			+ "HOST_ADDRESS_1: 10.0.0.5\nHOST_ADDRESS_2:127.0.0.1\nHOST_PORT: 12357\n";

	@Test
	public void fieldsAreReadFromTheLinesThatStartWithTheirName() {
		assertTrue(QrCodeParser.HEADER_PATTERN.matcher(CODE).lookingAt());
		assertFalse(QrCodeParser.HEADER_PATTERN.matcher("NAME:x\n").find());
		// With false the value keeps its trailing space, "Court 1 ".
		assertEquals("Court 1 ", QrCodeParser.matchSingleField("NAME:", CODE, '\n', false));
		// With true the leading space of " 12357" is trimmed off.
		assertEquals("12357", QrCodeParser.matchSingleField("HOST_PORT:", CODE, '\n', true));
		assertNull(QrCodeParser.matchSingleField("ORG:", CODE, '\n', false));
		// Each returned value is what follows the prefix on its line, so the digit and colon stay
		// in.
		assertArrayEquals(new String[] {"1: 10.0.0.5", "2:127.0.0.1"},
				QrCodeParser.matchFields("HOST_ADDRESS_", CODE, '\n', true));
	}
}

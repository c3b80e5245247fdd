package protocol;

import java.util.Arrays;
import java.util.List;

import util.EnumOrdinal;

/**
 * The scoring server's return codes. The registration reply carries a code's name; an event reply
 * carries a number.
 */
public final class ReturnCodes {

	/**
	 * Code 1 is the first name, code 16 the last.
	 */
	public static final List<String> NAMES = Arrays.asList("ACCEPTED", "PAUSED", "REJECTED", "NOT_REGISTERED",
			"REFEREE_UNKNOWN", "LATE_EVENT", "REFEREE_DISABLED", "REGISTERED", "REFEREE_NOT_ALLOWED",
			"NOT_IN_REGISTRATION_MODE", "CLIENT_DROPPED", "SERVER_ERROR", "WRONG_SERVER_CODE", "INVALID_REQUEST",
			"CLIENT_VERSION_NOT_SUPPORTED", "SERVER_VERSION_NOT_SUPPORTED");

	/**
	 * The code of a name; an unknown name throws IllegalArgumentException.
	 */
	public static int valueOf(String name) {
		int index = NAMES.indexOf(name);
		if (index < 0) {
			throw new IllegalArgumentException("Unknown return code " + name);
		}
		return index + 1;
	}

	public static String name(int code) {
		return code >= 1 && code <= NAMES.size() ? NAMES.get(code - 1) : String.valueOf(code);
	}

	/**
	 * Whether a number in an event reply stands for the code; the reply writes a code's ordinal, so
	 * code 1 is "0".
	 */
	public static boolean matches(int code, String number) {
		return String.valueOf(EnumOrdinal.ordinal(code)).equals(number);
	}
}

package status;

/**
 * Names of a server configuration's status, for logs.
 */
public final class StatusCodes {

	public static String toName(int status) {
		switch (status) {
		case 1:
			return "IDLE";
		case 2:
			return "REGISTERED";
		case 3:
			return "CONNECTING";
		case 4:
			return "DISCONNECTED";
		case 9:
			return "UNKNOWN";
		default:
			return String.valueOf(status);
		}
	}
}

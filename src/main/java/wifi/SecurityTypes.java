package wifi;

/**
 * Names of a server's security types, for logs: 0 none, 2 a server code.
 */
public final class SecurityTypes {

	public static String toName(int security) {
		switch (security) {
		case 0:
			return "NONE";
		case 2:
			return "TOKEN";
		default:
			return String.valueOf(security);
		}
	}
}

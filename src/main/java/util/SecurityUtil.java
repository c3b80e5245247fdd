package util;

public final class SecurityUtil {

	/**
	 * A stored server and a found one can be the same server only with the same security type.
	 */
	public static boolean isCompatible(int security, int otherSecurity) {
		return security == otherSecurity;
	}

	/**
	 * Whether the security type is the supported one, which needs no password.
	 */
	public static boolean isSupported(int supported, int security) {
		return security == supported;
	}
}

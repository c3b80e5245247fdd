package config;

/**
 * The running app's version, read from its versionName when the scoring screen starts; sent to
 * the server when registering.
 */
public final class AppVersion {
	public static int major;
	public static int minor;
	public static int revision;
	public static int edition;
}

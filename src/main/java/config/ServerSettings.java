package config;

/**
 * A scoring server as its QR connection code describes it.
 */
public class ServerSettings {
	public final String serverName;
	public final String organization;
	/**
	 * The server code that registration sends.
	 */
	public final String bssid;
	/**
	 * "n:address" for each address the server has.
	 */
	public final String[] servers;
	public final String port;

	public ServerSettings(String serverName, String organization, String bssid, String[] servers, String port) {
		this.serverName = serverName;
		this.organization = organization;
		this.bssid = bssid;
		this.servers = servers;
		this.port = port;
	}
}

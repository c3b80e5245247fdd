package scan;

import app.scoring.client.ServerVersion;

/**
 * A scoring server found by the scan, typed in by hand or read from a QR code.
 */
public class ScanResult {
	public final String name;
	public final ServerVersion version;
	public final String address;
	public final int port;
	/**
	 * The server code that registration sends.
	 */
	public final String token;
	public final int security;

	public ScanResult(String name, ServerVersion version, String address, int port, String token, int security) {
		this.name = name;
		this.version = version;
		this.address = address;
		this.port = port;
		this.token = token;
		this.security = security;
	}
}

package net;

/**
 * Return code 16: the server's protocol version is not supported by this client.
 */
public class ServerTimeoutException extends ServerException {
	public ServerTimeoutException() {
		super(16);
	}
}

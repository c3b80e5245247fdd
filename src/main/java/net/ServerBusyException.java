package net;

/**
 * Return code 15: the server does not support this client version.
 */
public class ServerBusyException extends ServerException {
	public ServerBusyException() {
		super(15);
	}
}

package net;

/**
 * The exchange with the server failed before a usable reply came back.
 */
public class ServerCheckException extends ServerException {
	public ServerCheckException() {
		super(0);
	}

	public ServerCheckException(String message, Throwable cause) {
		super(0, message, cause);
	}
}

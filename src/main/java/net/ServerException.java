package net;

/**
 * A failure reported by, or while talking to, the scoring server. Unchecked, so the login path can
 * throw the coded subclasses without declaring them.
 */
public class ServerException extends RuntimeException {

	/**
	 * The server return code behind this failure; 0 when it did not come from a reply.
	 */
	public final int code;

	public ServerException(int code) {
		this.code = code;
	}

	public ServerException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}
}

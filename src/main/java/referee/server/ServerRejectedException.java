package referee.server;

import net.ServerException;

/**
 * The server refused the registration with a code that has no dedicated exception.
 */
public class ServerRejectedException extends ServerException {
	public ServerRejectedException() {
		super(0);
	}

	public ServerRejectedException(int code) {
		super(code);
	}
}

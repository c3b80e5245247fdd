package referee.server;

import net.ServerException;

/**
 * An unexpected failure while registering with the server.
 */
public class ServerIOException extends ServerException {
	public ServerIOException() {
		super(0);
	}
}

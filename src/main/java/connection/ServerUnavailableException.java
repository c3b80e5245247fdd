package connection;

import net.ServerException;

/**
 * The scoring server cannot be reached.
 */
public class ServerUnavailableException extends ServerException {
	public ServerUnavailableException() {
		super(0);
	}
}

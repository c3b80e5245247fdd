package referee.server;

import net.ServerException;

/**
 * Return code 9 on registration: the referee's account is unknown or disabled.
 */
public class ServerAuthException extends ServerException {
	public ServerAuthException() {
		super(9);
	}
}

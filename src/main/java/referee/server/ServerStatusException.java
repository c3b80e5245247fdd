/*
 * ServerException carrying code 10, thrown by login when a status check fails.
 */
package referee.server;

import net.ServerException;

public class ServerStatusException extends ServerException {
	public ServerStatusException() {
		super(10);
	}
}

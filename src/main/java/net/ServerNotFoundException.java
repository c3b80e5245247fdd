package net;

/**
 * Return code 9: the server does not know this referee or has disabled it.
 */
public class ServerNotFoundException extends ServerException {
	public ServerNotFoundException() {
		super(9);
	}
}

package app;

import referee.server.ServerEntry;

/**
 * What the app's screens share.
 */
public final class AppState {

	/**
	 * The server session the app registered with, or found stored when it started.
	 */
	public static ServerEntry session;
}

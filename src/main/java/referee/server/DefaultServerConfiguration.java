/*
 * Default server record with status 1, not selected, and address and port set to zero.
 */
package referee.server;

public class DefaultServerConfiguration extends ServerConfiguration {
	public DefaultServerConfiguration() {
		super(1);
		this.selected = false;
		this.address = 0;
		this.serverPort = 0;
	}

}

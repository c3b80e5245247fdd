/*
 * Carries what a registration run produced: a server configuration on success, a server exception
 * on failure, or neither when no address registered. Each constructor sets at most one field.
 */
package registration;

import net.ServerException;
import referee.server.ServerConfiguration;

public class RegistrationResult {

    public final ServerException error;

    public final ServerConfiguration serverInfo;

    public RegistrationResult(ServerException ex) {
        this.error = ex;
        this.serverInfo = null;
    }

    public RegistrationResult() {
        this.error = null;
        this.serverInfo = null;
    }

    public RegistrationResult(ServerConfiguration info) {
        this.serverInfo = info;
        this.error = null;
    }
}

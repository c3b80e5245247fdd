/*
 * Holds only a server's major version, so equality and hash ignore the minor argument.
 */
package app.scoring.client;

public class ServerVersion {
	public int major;

	public ServerVersion(final int major, final int minor) {
		this.major = major;
	}


	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else {
			if (ServerVersion.class != obj.getClass()) {
				return false;
			} else {
				ServerVersion other = (ServerVersion) obj;
				return this.major == other.major;
			}
		}
	}

	@Override
	public int hashCode() {
		// A hash of major plus 31 agrees with equals; major 2 hashes to 33.
		return this.major + 31;
	}

	@Override
	public String toString() {
		return "ServerVersion [" + "major=" + this.major + ']';
	}
}

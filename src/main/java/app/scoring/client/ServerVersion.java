package app.scoring.client;

public class ServerVersion {
	public int major;

	/**
	 * The minor value is not stored.
	 */
	public ServerVersion(final int major, final int minor) {
		this.major = major;
	}


	@Override
	public boolean equals(final Object obj) {
		boolean same = true;
		if (this == obj) {
			return same;
		} else if (obj == null) {
			return false;
		} else {
			Class otherClass = obj.getClass();
			if (ServerVersion.class != otherClass) {
				return false;
			} else {
				ServerVersion other = (ServerVersion) obj;
				int otherMajor = other.major;
				return this.major == otherMajor;
			}
		}
	}

	@Override
	public int hashCode() {
		return this.major + 31;
	}

	@Override
	public String toString() {
		return "ServerVersion [" + "major=" + this.major + ']';
	}
}

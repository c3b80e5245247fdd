/*
 * Mutable, serializable record of one server's network settings, connection flags and status,
 * stored by the repository and shared between sessions and the client. matchScore ranks how well a
 * set of server identifiers fits this record. equals and hashCode compare serverId alone, so two
 * records with the same id are equal even when their other fields differ.
 */
package referee.server;

import wifi.SecurityTypes;
import status.StatusCodes;
import net.AddressUtil;
import util.SecurityUtil;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.BitSet;

public class ServerConfiguration implements Serializable {

	/**
	 * Default configuration empty.
	 */
	public static final ServerConfiguration EMPTY = new DefaultServerConfiguration();

	/**
	 * The default of -1 can never match in matchScore, which needs a positive serverId to score 3.
	 */
	public int serverId = -1;
	public String ssid = "NOT_A_VALID_SID";
	public int security;
	public int address;
	public int serverPort = 12345;

	public boolean configured;

	public boolean selected;

	public boolean registered;

	public int status = 9;
	public int pendingStatus = -1;
	public String bssid;

	public String password;

	public BitSet allowedKeyManagement = new BitSet();

	public CharSequence preSharedKey;

	public ServerConfiguration(int status) {
		super();
		this.status = status;
	}

	public InetAddress getAddress() {
		return AddressUtil.toInetAddress(address);
	}

	/**
	 * 0 => not match at all
	 * 1 => bssid machting only
	 * 2 => bssid/ssid id address machting
	 * 3 => serverid match
	 */
	public int matchScore(int serverId, String ssid, int security,
			String bssid, int address) {
		// Checks run from strongest to weakest, and an incompatible security pair returns 0 before
		// any identifier is tested. Example: this.serverId 5 and serverId 5, with security 0 on
		// either side, gives 3. With serverId 0, an equal bssid and a different address, the
		// result is 1.
		if (ssid == null) {
			return 0;
		}
		// A security value of 0 on either side skips the compatibility test.
		if (this.security != 0 && security != 0
				&& !SecurityUtil.isCompatible(this.security, security)) {
			return 0;
		}

		if (this.serverId == serverId && serverId > 0) {
			return 3;
		}

		if (this.bssid != null && bssid != null
				&& this.bssid.equals(bssid) && this.ssid.equals(ssid)
				&& this.address == address) {
			return 2;
		}

		if (this.bssid != null && bssid != null
				&& this.bssid.equals(bssid)) {
			return 1;
		}

		return 0;
	}

	/**
	 * Also requires the exact same runtime class, so a DefaultServerConfiguration never equals a
	 * plain ServerConfiguration with the same serverId.
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
	      return true;
	    if (obj == null)
	      return false;
	    if (getClass() != obj.getClass())
	      return false;
	    ServerConfiguration other = (ServerConfiguration) obj;
	    if (serverId != other.serverId)
	      return false;
	    return true;
	}
	
	/**
	 * Uses only serverId, matching equals, so records stay consistent as keys in hash collections.
	 */
	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + serverId;
	    return result;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("ServerConfiguration [");
		builder.append("serverId=").append(serverId);
		builder.append(", ssid=").append(ssid);
		builder.append(", address=").append(address);
		builder.append(", serverPort=").append(serverPort);
		builder.append(", configured=").append(configured);
		builder.append(", selected=").append(selected);
		builder.append(", registred=").append(registered);
		builder.append(", security=").append(SecurityTypes.toName(security));
		builder.append(", status=").append(StatusCodes.toName(status));
		builder.append(", preSharedKey=").append(preSharedKey);
		builder.append(", clientSharedSecret=").append((Object) null);
		builder.append(", password=").append(password).append(", hadPassword=")
				.append(false);
		builder.append(", allowedKeyManagement=").append(allowedKeyManagement);
		builder.append("]");
		return builder.toString();
	}

	
}

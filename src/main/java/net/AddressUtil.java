package net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class AddressUtil {

	/**
	 * Android-style IPv4 int: the first octet sits in the low byte, as Formatter.formatIpAddress
	 * reads it, so 0x0100007F is 127.0.0.1.
	 */
	public static InetAddress toInetAddress(int address) {
		byte[] octets = {(byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24)};
		try {
			return InetAddress.getByAddress(octets);
		} catch (UnknownHostException e) {
			// four bytes are always a valid IPv4 address
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The reverse of toInetAddress, for a dotted IPv4 address or a host name.
	 */
	public static int toInt(String host) throws UnknownHostException {
		byte[] octets = InetAddress.getByName(host).getAddress();
		return (octets[0] & 0xff) | (octets[1] & 0xff) << 8 | (octets[2] & 0xff) << 16 | (octets[3] & 0xff) << 24;
	}
}

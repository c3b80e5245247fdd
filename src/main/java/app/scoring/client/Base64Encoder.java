package app.scoring.client;

import android.util.Base64;

import java.io.IOException;

/**
 * Encodes the referee name of the registration request; flags are android.util.Base64's.
 */
public final class Base64Encoder {

	public static String encode(byte[] data, int offset, int length, int flags) throws IOException {
		return Base64.encodeToString(data, offset, length, flags);
	}
}

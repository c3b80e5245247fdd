package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The registration reply travels Base64-encoded UTF-8, as the request's name does.
 */
public final class ResponseDecoder {

	public static String decode(String response) {
		return new String(Base64.decode(response, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}

package qrcode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads the server's connection code: a header line, then one "FIELD:value" line per field, with
 * numbered fields such as HOST_ADDRESS_1:192.168.1.5 for lists.
 */
public class QrCodeParser {

	public static final Pattern HEADER_PATTERN = Pattern.compile("SCORING_SERVER_CONNECTION_CODE\\r?\\n");

	/**
	 * The value after the first line that starts with prefix, up to the separator; null when no
	 * line has it.
	 */
	public static String matchSingleField(String prefix, String text, char separator, boolean trim) {
		String[] values = matchFields(prefix, text, separator, trim);
		return values.length == 0 ? null : values[0];
	}

	/**
	 * What follows prefix on each line that starts with it, in order.
	 */
	public static String[] matchFields(String prefix, String text, char separator, boolean trim) {
		List<String> values = new ArrayList<>();
		for (String line : text.split(Pattern.quote(String.valueOf(separator)))) {
			if (line.startsWith(prefix)) {
				String value = line.substring(prefix.length());
				values.add(trim ? value.trim() : value);
			}
		}
		return values.toArray(new String[0]);
	}
}

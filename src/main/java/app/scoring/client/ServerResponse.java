/*
 * Decodes a raw server reply and splits it on '|'. The first field is a protocol version, the
 * second a return-code name and the last the configuration version, and for some codes another
 * field holds the referee-enabled flag. Problems are recorded in error and errorMsg instead of
 * being thrown.
 */
package app.scoring.client;

import android.util.Log;

import codec.ResponseDecoder;
import protocol.ReturnCodes;
import util.EnumOrdinal;

/**
 * Parsed response of the scoring server.
 *
 */
public class ServerResponse {

	public boolean refereeEnabled;

	public int returnCode;
	public Integer configVersion;
	public boolean error;
	public String errorMsg;

	public ServerResponse(String response) {
		String decoded;

		if (response != null) {

			try {
				decoded = ResponseDecoder.decode(response);

				String[] data = decoded.split("[|]");
				// A reply with only one field sets nothing: error stays false and returnCode stays
				// 0.
				if (data.length > 1) {
					int i = Integer.parseInt(data[0]);
					// The last field is read even when there are only two; for "2|NAME|true|5",
					// configVersion is 5.
					this.configVersion = Integer.parseInt(data[data.length - 1]);

					if (1 <= i) {
						this.returnCode = ReturnCodes.valueOf(data[1]);

						// The switch uses the ordinal. Ordinals 9 and 14 set a message but leave
						// error false, and any ordinal besides 7, 8, 9 and 14 sets error. A reply
						// too short for data[2] or data[3] throws, and the catch below records
						// that.
						int ordinal = EnumOrdinal.ordinal(this.returnCode);

						this.error = false;
						switch (ordinal) {
							case 7:
								this.refereeEnabled = Boolean.parseBoolean(data[3]);
								break;
							case 8:
								this.refereeEnabled = Boolean.parseBoolean(data[2]);
								break;
							case 9:
								this.errorMsg = "The server is not in registration mode.";
								break;
							case 14:
								this.errorMsg = "This client version is not supported. Please upgrade your client and try again.";
								break;
							default:
								this.error = true;
								break;
						}
					} else {
						// A version below 1 is reported with code 16 and stops parsing.
						this.returnCode = 16;
						this.error = true;
						this.errorMsg = "Unsupported Server version. '" + i + "'";

						Log.e("Referee Scoring", "Unsupported Server version. '" + i + "'");
						return;
					}
				}

			} catch (Exception exception) {
				Log.e("Referee Scoring", "Error parsing the server response", exception);
				this.errorMsg = "Error parsing the server response.";
				this.error = true;
			}
		} else {
			this.error = true;
			this.errorMsg = "Empty response from server!!!";
		}
	}

	@Override
	public String toString() {
		return "ServerResponse [" + "refereeEnabled=" + this.refereeEnabled + ", " + "returnCode=" + ReturnCodes.name(this.returnCode) + ", " + "error=" + this.error + ", " + "errorMsg=" + this.errorMsg + ']';
	}
}

package app.scoring.client;

/**
 * Maps an edition code to its name: Lite, Full or "null" for any other code.
 */
public final class Edition {

	/**
	 * Codes other than 1 and 2 return the four-letter text "null", not a null reference.
	 */
	public static final String editionName(final int editionConfig) {
		if (editionConfig == 1) {
			return "LITE";
		} else if (editionConfig == 2) {
			return "FULL";
		} else {
			return "null";
		}
	}
}

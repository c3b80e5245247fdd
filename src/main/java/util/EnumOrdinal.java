package util;

public final class EnumOrdinal {

	/**
	 * Return codes count from 1, their ordinals from 0.
	 */
	public static int ordinal(int returnCode) {
		return returnCode - 1;
	}
}

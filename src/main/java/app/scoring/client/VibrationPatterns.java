/*
 * Fixed timing arrays for vibration feedback; each one starts with 0.
 */
package app.scoring.client;

public class VibrationPatterns {
	public static final long[] alertPattern = {0L, 200L, 30L, 100L, 30L, 50L};
	public static final long[] tickPattern = {0L, 100L, 10L, 100L};
	public static final long[] beepPattern = {0L, 100L};
	public static final long[] buzzPattern = {0L, 30L, 5L, 50L, 5L, 30L, 5L, 40L};
}

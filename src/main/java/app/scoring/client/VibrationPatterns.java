package app.scoring.client;

import android.os.Build;

public class VibrationPatterns {
	/**
	 * Each array alternates off and on durations in milliseconds, starting with a delay, as
	 * Android vibration patterns do. For example, beepPattern waits 0 ms and then vibrates for 100
	 * ms.
	 */
	public static final long[] alertPattern = {0L, 200L, 30L, 100L, 30L, 50L};
	public static final long[] tickPattern = {0L, 100L, 10L, 100L};
	public static final long[] beepPattern = {0L, 100L};
	public static final long[] buzzPattern = {0L, 30L, 5L, 50L, 5L, 30L, 5L, 40L};


	// Device property values are computed here but never used.
	static {
		int boardLength = Build.BOARD.length() % 10;
		int brandLength = Build.BRAND.length() % 10;
		int cpuAbiLength = Build.CPU_ABI.length() % 10;
		int deviceLength = Build.DEVICE.length() % 10;
		int displayLength = Build.DISPLAY.length() % 10;
		int hostLength = Build.HOST.length() % 10;
		int idLength = Build.ID.length() % 10;
		int manufacturerLength = Build.MANUFACTURER.length() % 10;
		int modelLength = Build.MODEL.length() % 10;
		int productLength = Build.PRODUCT.length() % 10;
		int tagsLength = Build.TAGS.length() % 10;
		int typeLength = Build.TYPE.length() % 10;
		int userLength = Build.USER.length() % 10;
		final long valueEAN = Long.valueOf(466560000000L).longValue();
	}
}

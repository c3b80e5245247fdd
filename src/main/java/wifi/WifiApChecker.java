package wifi;

import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Whether the device runs a Wi-Fi hotspot; WifiManager keeps that call hidden, so it is reached
 * by reflection.
 */
public final class WifiApChecker {

	public static boolean isApEnabled(WifiManager wifiManager) {
		try {
			return (Boolean) wifiManager.getClass().getMethod("isWifiApEnabled").invoke(wifiManager);
		} catch (ReflectiveOperationException | RuntimeException e) {
			Log.w("WifiApChecker", "Cannot read the hotspot state", e);
			return false;
		}
	}
}

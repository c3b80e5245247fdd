package scan;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import app.scoring.client.ServerVersion;
import net.AddressUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.welrivel.sport.scoring.referee.R;

/**
 * Finds the scoring servers on the local network: one UDP broadcast to the Wi-Fi subnet, then the
 * replies "name|major|minor|port|code|security" that come back within SCAN_TIME. Everything is
 * reported through the listener on the handler's thread.
 */
public class ServerScanner implements Runnable {

	public static final int DISCOVERY_PORT = 12357;
	public static final String DISCOVERY_REQUEST = "SCORING_SERVER?";
	public static final int SCAN_TIME = 1500;

	public final ConnectionListener listener;
	public final Handler handler;
	public final WifiManager wifiManager;

	/**
	 * 0 not started, 1 scanning, 2 finished: may start again.
	 */
	public volatile int state = 0;

	public final List<ScanResult> scanResults = new CopyOnWriteArrayList<>();

	public ServerScanner(ConnectionListener listener, Handler handler, WifiManager wifiManager) {
		this.listener = listener;
		this.handler = handler;
		this.wifiManager = wifiManager;
	}

	@Override
	public void run() {
		state = 1;
		handler.post(() -> listener.onScanning(true));
		scanResults.clear();
		try (DatagramSocket socket = new DatagramSocket()) {
			DhcpInfo dhcp = wifiManager.getDhcpInfo();
			// the subnet's broadcast address, from the device's address and mask
			int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
			byte[] request = DISCOVERY_REQUEST.getBytes(StandardCharsets.UTF_8);
			socket.setBroadcast(true);
			socket.setSoTimeout(SCAN_TIME);
			socket.send(new DatagramPacket(request, request.length, AddressUtil.toInetAddress(broadcast), DISCOVERY_PORT));
			byte[] buffer = new byte[512];
			while (true) {
				DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				socket.receive(reply);
				String[] fields = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8).split("[|]");
				ScanResult result = new ScanResult(fields[0],
						new ServerVersion(Integer.parseInt(fields[1]), Integer.parseInt(fields[2])),
						reply.getAddress().getHostAddress(), Integer.parseInt(fields[3]), fields[4],
						Integer.parseInt(fields[5]));
				scanResults.add(result);
				handler.post(() -> listener.onScanResult(result));
			}
		} catch (SocketTimeoutException end) {
			// no more replies within the scan time
		} catch (IOException | RuntimeException e) {
			Log.e("ServerScanner", "Server scan failed", e);
			handler.post(() -> listener.onError(R.string.error_scanning));
		} finally {
			state = 2;
			handler.post(() -> listener.onScanning(false));
		}
	}
}

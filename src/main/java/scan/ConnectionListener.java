package scan;

import referee.server.ServerEntry;

/**
 * Hears what the server scan and the server sessions report.
 */
public interface ConnectionListener {

	void onSessionChanged(ServerEntry session, boolean serverFound);

	void onError(int messageResId);

	void onScanResult(ScanResult result);

	void onConnectionChanged(boolean up);

	void onScanning(boolean scanning);
}

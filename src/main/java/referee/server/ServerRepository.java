/*
 * Keeps the list of server configurations in the private file servers.db using Java serialization.
 * The list is loaded lazily on the first getServers call, which the constructor makes. A missing
 * or unreadable file is replaced by an empty list that is written back. The repository also owns
 * the ServerScanner, built once on the first startScanner call with whatever listener is held at
 * that moment.
 */
package referee.server;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import scan.ConnectionListener;
import scan.ServerScanner;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Layer Persistence to handle the configuration complexity
 */
public class ServerRepository {
	public static ServerRepository instance;

	public Activity activity;
	public WifiManager wifiManager;
	public ConnectionListener listener;
	public ServerScanner scanner;

	public List<ServerConfiguration> servers;

	public ServerRepository(ConnectionListener listener, WifiManager wifiManager, Activity activity) {
		this.listener = listener;
		this.wifiManager = wifiManager;

		this.activity = activity;
		this.getServers();
	}

	@SuppressWarnings("unchecked")
	public static List<ServerConfiguration> loadServers(Activity context) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		List<ServerConfiguration> servers = null;
		try {
			// Reads a single serialized list. Any failure, including a corrupt file, yields an
			// empty list that overwrites servers.db.
			fis = context.openFileInput("servers.db");
			ois = new ObjectInputStream(fis);

			if (fis.getFD().valid()) {
				servers = (List<ServerConfiguration>) ois.readObject();
			} else {
				servers = new ArrayList<ServerConfiguration>();
				saveServers(context, servers);
			}
		} catch (FileNotFoundException e) {
			servers = new ArrayList<ServerConfiguration>();
			saveServers(context, servers);
		} catch (Throwable e) {
			servers = new ArrayList<ServerConfiguration>();
			saveServers(context, servers);
			Log.e("RefereeServerManager",
					"Fail to read servers config file:'servers.db'", e);
		} finally {
			// The object stream is closed before the file stream, and nothing is closed when the
			// file never opened.
			try {
				if (fis != null) {
					if (ois != null) {
						ois.close();
					}
					fis.close();
				}
			} catch (Exception e) {
				Log.e("RefereeServerManager",
						"Fail to close servers config file:'servers.db'", e);
			}
		}
		return servers;
	}

	public static boolean saveServers(Activity context,
			List<ServerConfiguration> servers) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean saved = false;
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			fos = context.openFileOutput("servers.db", Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(servers);
			oos.flush();
			// Set only after the write and flush succeed. Close errors below are logged without
			// changing the result.
			saved = true;
		} catch (FileNotFoundException e) {
			saved = false;
			Log.e("RefereeServerManager",
					"Fail to create a servers config file:'servers.db'", e);
		} catch (IOException e) {
			saved = false;
			Log.e("RefereeServerManager",
					"Fail to save the servers config file:'servers.db'", e);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					Log.e("RefereeServerManager",
							"Fail to close the servers config file:'servers.db'", e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("RefereeServerManager",
							"Fail to close the servers config file:'servers.db'", e);
				}
			}
		}
		return saved;
	}

	/**
	 * Returns the selected server configuration
	 * 
	 * @return the selected server configuration
	 */
	public ServerConfiguration selectServer() {
		// Returns on the first element, so only the first stored server is marked selected.
		final Iterator<ServerConfiguration> itServers = getServers()
				.iterator();
		while (itServers.hasNext()) {
			final ServerConfiguration server = itServers.next();
			server.selected = true;
			return server;
		}
		// A fresh default on each call, not EMPTY, and it is not added to the list.
		return new DefaultServerConfiguration();
	}

	/**
	 * Loads only once; later calls return the same list, which callers modify directly.
	 */
	public List<ServerConfiguration> getServers() {
		if (servers == null) {
			servers = loadServers(activity);
		}
		return servers;
	}

	public final void startScanner() throws SocketException, IOException {
		if (this.scanner == null) {
			scanner = new ServerScanner(listener, new Handler(), wifiManager);
		}
		// Each call starts a new thread that runs the same scanner instance.
		new Thread(scanner).start();
	}
}

package connection;

import android.content.SharedPreferences;
import android.util.Log;

import app.scoring.client.ScoringClient;
import app.scoring.client.ServerResponse;
import common.RefereeInfo;
import net.ServerException;
import referee.server.ServerConfiguration;
import referee.server.ServerEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP connection to the scoring server. Each request and each reply is one length-prefixed
 * UTF-8 string (DataOutputStream.writeUTF), so a reply may hold line breaks.
 */
public class ServerConnection implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final int CONNECT_TIMEOUT = 3000;
	public static final int READ_TIMEOUT = 5000;

	public ServerConfiguration server;
	public final RefereeInfo referee;
	/**
	 * 1 reconnection enabled, 2 disabled (preference reconnection_enabled).
	 */
	public int flags;

	public Socket socket;
	public DataInputStream in;
	public DataOutputStream out;

	public ServerConnection(ServerConfiguration server, RefereeInfo referee, int flags) {
		this.server = server;
		this.referee = referee;
		this.flags = flags;
	}

	public synchronized boolean connect() {
		disconnect();
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(server.getAddress(), server.serverPort), CONNECT_TIMEOUT);
			s.setSoTimeout(READ_TIMEOUT);
			in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());
			socket = s;
			return true;
		} catch (IOException | IllegalArgumentException e) {
			Log.w("ServerConnection", "Cannot connect to " + server.getAddress().getHostAddress() + ":" + server.serverPort, e);
			return false;
		}
	}

	/**
	 * Closes the socket but keeps it, so reconnect knows that a connection was made before.
	 */
	public synchronized void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.w("ServerConnection", "Fails to close the connection", e);
			}
		}
	}

	/**
	 * A connection never made is always made; a lost one only when reconnection is enabled.
	 */
	public synchronized boolean reconnect() {
		return (flags == 1 || socket == null) && connect();
	}

	public synchronized boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	/**
	 * Sends one request and returns the server's reply. A failed exchange closes the connection.
	 */
	public synchronized String sendRequest(String request) throws IOException, ConnectionLostException {
		if (!isConnected()) {
			throw new ConnectionLostException();
		}
		try {
			out.writeUTF(request);
			out.flush();
			return in.readUTF();
		} catch (IOException e) {
			disconnect();
			throw e;
		}
	}

	/**
	 * Registers the referee again with the current server, as the registration screen does.
	 */
	public void register() {
		try {
			ServerResponse response = ScoringClient.instance.sendMessage(referee.name, new ServerEntry(null, server));
			server.registered = response.returnCode == 8;
		} catch (ServerException e) {
			Log.e("ServerConnection", "Registration fails", e);
			server.registered = false;
		}
	}

	public boolean isRegistered() {
		return server.registered;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("reconnection_enabled".equals(key)) {
			flags = sharedPreferences.getBoolean(key, true) ? 1 : 2;
		}
	}
}

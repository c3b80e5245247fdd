/*
 * Sends one scoring event on a background thread and turns the reply into feedback on the UI
 * thread. doInBackground returns a marker when no real server is configured, the raw reply on
 * success, or null after it stores the thrown error. onPostExecute first compares the reply's
 * configuration version to start a reload. handleResponse then rethrows any stored error or maps
 * the leading return code to vibration, toasts, dialogs, re-registration or removal of the server.
 */
package app.scoring.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import common.MessageNotifier;
import common.RefereeInfo;
import connection.ConnectionLostException;
import connection.ServerConnection;
import feedback.VibrationController;
import protocol.ReturnCodes;

import app.serversetup.ErrorDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;
import referee.server.DefaultServerConfiguration;
import referee.server.ServerConfiguration;
import referee.server.ServerRepository;

public class ServerTask extends AsyncTask {

	public final VibrationController vibration;
	public final Activity activity;
	public final RefereeInfo referee;

	public MessageNotifier toast;

	/**
	 * Cleared at the start of each background run; when it is non-null, the result is null.
	 */
	public Throwable error;

	public String eventData;
	public int messageType;

	public final ServerConnection serverConnection;

	public ServerTask(Activity activity, ServerConnection serverConnection, int messageCode, String eventData, VibrationController vibration, RefereeInfo referee) {

		this.toast = MessageNotifier.getInstance();
		this.serverConnection = serverConnection;
		this.messageType = messageCode;
		this.eventData = eventData;
		this.activity = activity;
		this.vibration = vibration;
		this.referee = referee;
	}

	@Override
	public Object doInBackground(Object[] params) {
		this.error = null;
		ServerConnection serverConnection = this.serverConnection;

		// The default configuration returns the marker without touching the network. The marker's
		// spelling must match the checks in onPostExecute.
		if (serverConnection.server instanceof DefaultServerConfiguration) {
			return "NO_SERVER_CONFIGRED";
		}


		try {
			// Reconnection is tried only when the link is down. If both fail, a snackbar is shown,
			// and the thrown ConnectionLostException is stored by the catch below.
			if (!serverConnection.isConnected() && !serverConnection.reconnect()) {

				View contentView = activity.findViewById(R.id.grid_left);


				Snackbar snackBar = Snackbar.make(contentView, activity.getString(R.string.status_server_down_error_message, serverConnection.server.ssid), Snackbar.LENGTH_SHORT);
				snackBar.show();
				throw new ConnectionLostException();
			}

			// For example, message type 5, referee R1 and time 12:30 give "3,5,R1,12:30," with a
			// trailing comma.
			String request = "3,";

			request = request + this.messageType + ",";
			request = request + this.referee.refereeId + ",";
			request = request + this.eventData + ",";

			return serverConnection.sendRequest(request);

		} catch (Throwable throwable) {
			this.error = throwable;
			return null;
		}
	}


	@Override
	public void onProgressUpdate(Object[] obj) {
	}

	@SuppressLint({"ShowToast"})
	@Override
	public void onPostExecute(Object result) {

		String response = (String) result;

		// A null result, which any failure in doInBackground produces, goes to handleResponse,
		// which rethrows the stored error to the catches below.
		try {

			// neither the "no server" marker nor a failure carries a configuration version
			if (response != null && !"NO_SERVER_CONFIGRED".equals(response)) {
				// The reply needs at least two '|' separators, and the text between the first and
				// last one is the version: "0|7|" yields 7. Otherwise substring or parseInt
				// throws, and the final catch reports an unexpected error.
				String info = response.substring(response.indexOf("|") + 1, response.lastIndexOf("|"));
				Integer configVersion = Integer.parseInt(info);

				// When the version is new, the user is told, a reload starts and the version is
				// stored, so the same version does not trigger another reload.
				if (configVersion != this.serverConnection.server.pendingStatus) {
					Context applicationContext = activity.getApplicationContext();

					String message = "The server configuration has changed. Update in progress. Please wait... " + "(v: " + configVersion + ")";
					Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
					ScoringClient.instance.checkServerConfig();

					this.serverConnection.server.pendingStatus = configVersion;
				}
			}

			if ("NO_SERVER_CONFIGRED".equals(response)) {

				this.vibration.vibrateError();
				ServerPreferenceActivity.startForAuthError(this.activity, true);
				return;
			}

			this.handleResponse(response);
			return;
		} catch (SocketTimeoutException socketTimeout) {
			Log.e("Sport Scoring Client", "Unknown Server Host", socketTimeout);
			this.vibration.vibrateError();
			this.toast.showText(activity, "No response from server: '" + this.getServerHost());
			return;
		} catch (IOException ioError) {
			Log.e("Sport Scoring Client", "Unknown Server Host", ioError);
			this.vibration.vibrateError();
			this.toast.showText(activity, "Can't connect to server address: '" + this.getServerHost());
			return;
		} catch (ConnectionLostException ex) {
			Log.e("Sport Scoring Client", "Server connection lost.", ex);
			this.vibration.vibrateError();
			this.toast.showText(activity, "Server connection lost. (IP: '" + this.getServerHost() + ")");
		} catch (Throwable unexpectedError) {
			Log.e("Sport Scoring Client", "Unexpected Server communication error." + response, unexpectedError);
			this.vibration.vibrateError();
			this.toast.showText(activity, "Unexpected Server communication error. (IP: '" + this.getServerHost() + ")");
		}
	}

	public String getServerHost() {
		return this.serverConnection.server.getAddress().getHostAddress();
	}

	/**
	 * A stored error is rethrown first so that onPostExecute's catches report it. Otherwise the
	 * text before the first '|' is the code: codes that ReturnCodes.matches accepts for 1 end
	 * quietly, and the rest are compared with the decimal strings 1, 5, 12, 4, 7 and 11 in that
	 * order.
	 */
	public void handleResponse(String response) throws Throwable {
		if (this.error != null) {
			throw this.error;
		} else {

			String code = response.substring(0, response.indexOf("|"));
			boolean accepted = ReturnCodes.matches(1, code);

			if (accepted) {
				return;
			} else {

				String onPauseCode = String.valueOf(1);
				if (code.equals(onPauseCode)) {
					this.vibration.vibrateWarning();
					this.toast.showMessage(this.activity, R.string.pause_info_text, Toast.LENGTH_SHORT);
					return;
				} else {
					String refereeUnknownCode = String.valueOf(5);
					if (code.equals(refereeUnknownCode)) {
						this.vibration.vibrateError();
						ErrorDialog.showError(this.activity, R.string.user_authentication_error_tile, R.string.user_account_disabled);
						return;
					} else {
						String internalError = String.valueOf(12);
						if (code.equals(internalError)) {
							this.vibration.vibrateWarning();
							this.toast.showMessage(this.activity, R.string.server_unexpected_error, Toast.LENGTH_LONG);
							return;
						} else {
							String notRegistered = String.valueOf(4);
							if (code.equals(notRegistered)) {
								// Code 4 re-registers, and a dialog is shown only if the
								// connection is still not registered.
								this.serverConnection.register();
								if (!this.serverConnection.isRegistered()) {
									ErrorDialog.showError(this.activity, R.string.user_authentication_error_tile, R.string.server_referee_registration_error);
									return;
								}
								return;
							} else {
								String refereeDisabled = String.valueOf(7);
								if (code.equals(refereeDisabled)) {
									this.vibration.vibrateWarning();
									ErrorDialog.showError(this.activity, R.string.user_authentication_error_tile, R.string.user_account_disabled);
									return;
								} else if (code.equals(String.valueOf(11))) {
									this.vibration.vibrateError();
									// Code 11 removes the current server from the saved list and
									// saves it. The client then switches to the empty
									// configuration and opens the server settings.
									List<ServerConfiguration> servers = ServerRepository.loadServers(this.activity);
									for (ServerConfiguration server : servers) {
										if (server.equals(this.serverConnection.server)) {
											servers.remove(this.serverConnection.server);
											ServerRepository.saveServers(this.activity, servers);
											// Breaking right after the removal keeps the loop from
											// advancing over a list it has just changed.
											break;
										}
									}
									ScoringClient.instance.onServerChanged(ServerConfiguration.EMPTY);
									ServerPreferenceActivity.startForAuthError(this.activity, true);
									return;
								} else {
									if ("NOT_SENT_TO_THE_SERVER".equals(response)) {
										this.toast.showText(this.activity, "Late Event. Not sent to the server.");
										return;
									} else {
										// Any other code vibrates and shows the raw reply.
										this.vibration.vibrateError();
										this.toast.showText(this.activity, "No response from server: '" + this.getServerHost() + ".'" + response + "'");
										return;
									}
								}
							}
						}
					}
				}
			}
		}
	}
}

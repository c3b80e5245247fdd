package app.serversetup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import app.scoring.client.ServerVersion;
import net.ServerBusyException;
import net.ServerCheckException;
import net.ServerException;
import net.ServerNotFoundException;
import net.ServerTimeoutException;
import scan.ScanResult;

import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;

import referee.server.ServerConfiguration;
import referee.server.ServerRepository;
import referee.server.ServerStatusException;
import registration.RegistrationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is an Async Task, which registers a manually entered server.
 * This will happen in a Background Thread process.
 *
 * <br/>
 * Once the server is registered, the {@link #onPostExecute(Object)} method will execute on UI Thread, and a dialog will notify the user.
 *
 * @see #onPostExecute(Object)
 */
public class ServerRegistrationTask extends AsyncTask {

    /**
     * Log tag of this task
     */
    private static final String LOG_TAG = ServerRegistrationTask.class.getSimpleName();

    public final String serverAddress;
    public final String serverName;
    public final String serverCode;
    public final int serverPort;

    public final AlertDialog.Builder resultDialog;
    public final ProgressDialog progressDialog;
    /**
     * The task holds the activity for its whole run, so the activity stays reachable until the
     * task ends.
     */
    @SuppressLint("StaticFieldLeak")
    public final ServerPreferenceActivity activity;

    /**
     * Call this on the UI thread. It creates and shows the progress dialog at once, before
     * execute() is called.
     */
    public ServerRegistrationTask(ServerPreferenceActivity activity,
                                  String serverName,
                                  String serverAddress,
                                  int serverPort,
                                  String serverCode) {
        this.activity = activity;
        this.serverName = serverName;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.serverCode = serverCode;

        // SHOW PROGRESS
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading Server configuration, please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // INIT RESULT DIALOG
        resultDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.registrationConfirmDialog));
        resultDialog.setIcon(android.R.drawable.ic_dialog_info);
        resultDialog.setMessage("Successfully connected with server " + serverAddress);
        resultDialog.setCancelable(true);
        // Done on the success dialog closes the setup screen and restarts the scoring activity.
        resultDialog.setPositiveButton("Done", new RestartOnClickListener(activity));
        resultDialog.setTitle("Connected");
        resultDialog.create();
    }

    @Override
    public Object doInBackground(Object[] params) {
        // clear the stored servers
        ServerRepository repository = ServerRepository.instance;
        // The stored servers are cleared and saved before the new one is tried. After a failed
        // attempt they are put back and saved again.
        List<ServerConfiguration> stored = new ArrayList<>(repository.servers);
        repository.servers.clear();
        ServerRepository.saveServers(repository.activity, repository.servers);

        // Register server and get the results
        try {
            // The progress text is changed through the UI thread, because dialogs cannot be
            // touched from this background thread.
            ScanResult server = new ScanResult(serverName, new ServerVersion(0, 0), serverAddress, serverPort, serverCode, 2);
            // Show progress message with Server IP address
            activity.runOnUiThread(new ProgressMessageUpdater(this));

            // get the selected server configuration
            ServerConfiguration serverInfo = ServerRepository.instance.selectServer();
            // Attempt to Connect with Server
            String selectedCode = serverInfo.bssid;
            // connectToServer runs only when the selected configuration's bssid is null or differs
            // from the entered code. A match skips it and gives an empty result.
            if (
                    (selectedCode == null || (!selectedCode.equals(serverCode)))
                            && activity.connectToServer(server)
                    ) {
                return new RegistrationResult(serverInfo);
            }
        } catch (ServerException e) {
            // Server errors go back in the result so onPostExecute can pick a message for them.
            // Any other exception is only logged and falls through to an empty result.
            repository.servers.addAll(stored);
            ServerRepository.saveServers(repository.activity, repository.servers);
            return new RegistrationResult(e);

        } catch (Exception e) {
            Log.d(LOG_TAG, "Error registering with the new server.", e);
        }

        repository.servers.addAll(stored);
        ServerRepository.saveServers(repository.activity, repository.servers);
        return new RegistrationResult();
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * This method is executed on the UI thread when {@link #doInBackground(Object[])} method resolve
     * <p/>
     * <br/>
     * This should guarantee:
     * <ol>
     * <li> hide the progress dialog</li>
     * <li> process the async result</li>
     * <li> show success or error message</li>
     * </ol>
     *
     * @param result result of this task.
     * @see #doInBackground(Object[])
     */
    @Override
    public void onPostExecute(final Object result) {
        // The result is never null, since every path of doInBackground returns a
        // RegistrationResult.
        RegistrationResult registrationResult = (RegistrationResult) result;
        // dismiss() is called here and again in finally. A second dismiss on a closed dialog has
        // no effect.
        try {
            // hide progress
            progressDialog.dismiss();

            ServerConfiguration serverSession = registrationResult.serverInfo;
            if (serverSession != null) {

                // Build and Show the server connected confirmation dialog.
                AlertDialog dialog = resultDialog.create();
                dialog.show();

            } else {
                // Check throwable exceptions
                ServerException exception = registrationResult.error;
                if (exception != null) {
                    // The exception is rethrown so the catch blocks below choose the message by
                    // its type. The specific types must stay above the catch of Exception.
                    throw exception;
                }

                // No info, no exception & result, server registration failed
                ErrorDialog.showError(
                        progressDialog.getContext(),
                        R.string.server_referee_registration_error,
                        R.string.server_registration_fails
                );
            }
        } catch (ServerCheckException ex) {
            Log.e("ManSrvCFG", "ServerRegistration version ex.", ex);
            ErrorDialog.showError(
                    activity,
                    R.string.server_referee_registration_error,
                    R.string.server_connection_message_error
            );
        } catch (ServerBusyException ex) {
            Log.e("ManSrvCFG", "ServerRegistration version ex.", ex);
            ErrorDialog.showError(
                    activity,
                    R.string.server_referee_registration_error,
                    R.string.usupported_client_version_error
            );
        } catch (ServerTimeoutException ex) {
            Log.e("QRSrvCFG", "ServerRegistration Unsupported server version", ex);
            ErrorDialog.showError(
                    activity,
                    R.string.server_referee_registration_error,
                    R.string.usupported_server_version_error
            );
        } catch (ServerNotFoundException ex) {
            Log.e("ManSrvCFG", "ServerRegistration version ex.", ex);
            ErrorDialog.showError(
                    activity,
                    R.string.server_referee_registration_error,
                    R.string.user_account_disabled
            );
        } catch (ServerStatusException ex) {
            Log.e("ManSrvCFG", "ServerRegistration version ex.", ex);
            ErrorDialog.showError(
                    activity,
                    R.string.server_referee_registration_error,
                    R.string.server_not_in_reg_mode
            );
        } catch (Exception ex) {
            Log.e("ManSrvCFG", "ServerRegistration version ex.", ex);
            ErrorDialog.showError(
                    activity,
                    R.string.server_referee_registration_error,
                    R.string.server_connection_message_error
            );
        } finally {
            // Regardless of any failure or success, hide progress in any case
            progressDialog.dismiss();
        }
    }
}

/*
 * Runs server registration off the UI thread. doInBackground tries each configured address in turn
 * until one connects, and onPostExecute turns the outcome into a success dialog or an error
 * dialog. The stored server list is emptied for the attempt and put back unless a server is
 * selected and connected. The progress dialog shown on construction is shared with StatusUpdater,
 * which rewrites its message for each address, and it is dismissed when the result arrives.
 */
package registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import app.scoring.client.ServerVersion;
import app.serversetup.ErrorDialog;
import config.ServerSettings;
import net.ServerBusyException;
import net.ServerCheckException;
import net.ServerException;
import net.ServerNotFoundException;
import net.ServerTimeoutException;
import referee.server.ServerConfiguration;
import referee.server.ServerRepository;
import referee.server.ServerStatusException;
import scan.ScanResult;

import java.util.ArrayList;
import java.util.List;

import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;

public class RegistrationTask extends AsyncTask<String, Void, RegistrationResult> {

    public final Activity activity;

    public final ServerPreferenceActivity preferenceActivity;

    public final ProgressDialog progressDialog;

    public final ServerSettings settings;

    /**
     * Constructing the task already shows the non-cancelable progress dialog, and only
     * onPostExecute dismisses it.
     */
    public RegistrationTask(Activity activity, ServerSettings settings, ServerPreferenceActivity preferenceActivity) {
        this.activity = activity;
        this.settings = settings;
        this.preferenceActivity = preferenceActivity;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading Server configuration, please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public RegistrationResult doInBackground(String... params) {
        ServerRepository repository = ServerRepository.instance;
        // The stored server list is cleared and saved before any address is tried. If no address
        // registers, the servers stored before are put back and saved again.
        List<ServerConfiguration> stored = new ArrayList<>(repository.servers);
        repository.servers.clear();
        repository.saveServers(repository.activity, repository.servers);

        for (String eachIp : settings.servers) {
            String currentServerIp;
            try {
                // the address follows the first ':'
                currentServerIp = eachIp.substring((eachIp.indexOf(':') + 1));

                // If the port is not a number, parseInt throws NumberFormatException; the last
                // catch logs it and the loop moves on to the next address.
                ScanResult scanResult = new ScanResult(settings.serverName, new ServerVersion(0, 0),
                        currentServerIp,
                        Integer.parseInt(settings.port), settings.bssid, 2);

                // The dialog message is changed on the UI thread because this method runs on a
                // background thread.
                preferenceActivity.runOnUiThread(new StatusUpdater(this, currentServerIp));
                ServerConfiguration serverInfo = ServerRepository.instance.selectServer();

                // only connect when the selected server is not the configured one
                if ((serverInfo.bssid == null || !serverInfo.bssid.equals(settings.bssid))
                        && preferenceActivity.connectToServer(scanResult)) {
                    // On success the saved list is not restored, and the selected configuration is
                    // handed to onPostExecute.
                    return new RegistrationResult(serverInfo);
                }
            } catch (ServerCheckException ex) {
                // A check failure only skips this address, and the loop goes on.
                Log.d(RegistrationTask.class.getSimpleName(), " Registration Server timeout.", ex);
            } catch (ServerException ex) {
                // Any other server exception ends the loop at once: the old servers are put back
                // and the error is returned for onPostExecute to turn into a message.
                repository.servers.addAll(stored);
                repository.saveServers(repository.activity, repository.servers);
                return new RegistrationResult(ex);
            } catch (Exception ex) {
                Log.d(RegistrationTask.class.getSimpleName(), "Error registering with the new server", ex);
            }
        }

        // Reached when no address connected: the old list is restored and an empty result is
        // returned, which onPostExecute reports as a generic connection error.
        repository.servers.addAll(stored);
        repository.saveServers(repository.activity, repository.servers);
        return new RegistrationResult();
    }

    @Override
    public void onPostExecute(RegistrationResult result) {
        try {
            // A missing configuration becomes a throw so the catch chain below picks the message.
            // A carried ServerException is rethrown as it is; otherwise a plain Exception lands in
            // the final catch.
            if (result.serverInfo == null) {
                if (result.error != null) {
                    throw result.error;
                } else {
                    throw new Exception();
                }
            }
            // Done runs ConfirmClickListener, which finishes the preference screen and relaunches
            // the scoring activity.
            new AlertDialog.Builder(new ContextThemeWrapper(preferenceActivity, R.style.registrationConfirmDialog))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("Connected")
                    .setMessage("Successfully connected with server " + settings.serverName)
                    .setCancelable(true)
                    .setPositiveButton("Done", new ConfirmClickListener(this))
                    .create()
                    .show();
        } catch (ServerBusyException ex) {
            Log.e("QRSrvCFG", "Reading QR Server code", ex);
            ErrorDialog.showError(preferenceActivity.activity, R.string.server_referee_registration_error, R.string.usupported_client_version_error);
        } catch (ServerTimeoutException ex) {
            Log.e("QRSrvCFG", "Reading QR Server code", ex);
            ErrorDialog.showError(preferenceActivity.activity, R.string.server_referee_registration_error, R.string.usupported_server_version_error);
        } catch (ServerNotFoundException ex) {
            Log.e("QRSrvCFG", "ServerRegistration version ex.", ex);
            ErrorDialog.showError(preferenceActivity.activity, R.string.server_referee_registration_error, R.string.user_account_disabled);
        } catch (ServerStatusException ex) {
            Log.e("QRSrvCFG", "ServerRegistration version ex.", ex);
            ErrorDialog.showError(preferenceActivity.activity, R.string.server_referee_registration_error, R.string.server_not_in_reg_mode);
        } catch (Exception ex) {
            Log.e("QRSrvCFG", "Reading QR Server code", ex);
            ErrorDialog.showError(preferenceActivity.activity, R.string.server_referee_registration_error, R.string.server_connection_generic_error);
        } finally {
            // Runs on success and on every error, so the progress dialog closes and the activity
            // passed in finishes in all cases.
            progressDialog.dismiss();
            activity.finish();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

}

/*
 * Fetches the referee screen configuration from the scoring server over HTTP and hands it to the
 * UI. The constructor shows a non-cancelable progress dialog at once. doInBackground requests port
 * 8000 on the client's server address, parses the JSON into state.configuration and returns
 * "success"; on failure it posts a Toast notifier and returns null. onPostExecute then either runs
 * a UiBuildTask or shows an error dialog whose Retry button starts a fresh task, and it dismisses
 * the progress dialog in every case.
 */
package scoring.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.welrivel.sport.scoring.client.ui.model.RefereeScreenConfiguration;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;

public class ConfigLoadTask extends AsyncTask {
    public final UiState state;
    public final Activity activity;
    public ProgressDialog progressDialog;

    public ConfigLoadTask(final Activity activity, final UiState state) {
        this.activity = activity;
        this.state = state;
        // The dialog is created and shown in the constructor, so the task must be constructed on
        // the UI thread.
        this.progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading UI configuration, please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        try {
            URL url = new URL("http", state.client.server.getAddress().getHostAddress(), 8000, "/get?format=json");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded, to 3 seconds. A timeout is caught as
            // SocketTimeoutException before the broader IOException clause can take it.
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            InputStream is = connection.getInputStream();
            Log.d("SportReferScoringClient", "Config  URL :" + url.toString());
            // The parsed configuration is stored in the shared UiState, where UiBuildTask reads it
            // after onPostExecute.
            state.configuration =state.parser.readValue(is, RefereeScreenConfiguration.class);
            return "success";

        }
        catch (SocketTimeoutException e) {
            // doInBackground runs off the UI thread, so the Toast is posted to the activity. The
            // method still returns null, which onPostExecute treats as failure and answers with
            // the error dialog.
            state.activity.runOnUiThread(new TimeoutErrorNotifier(state, e));
        }
        catch (IOException e){
            state.activity.runOnUiThread(new IoErrorNotifier(state, e));
        }
        return null;
    }

    public void showErrorDialog(String s){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        alertDialogBuilder
                .setTitle(s)
                .setMessage("Cannot connect the mobile to the server because either the network connection fails or, the server is not started. " +
                "Either fix your network connection, or restart the scoring server and Tap Retry to connect again. If you like to change your current server to another one Tap 'Server Setup'.")

                .setPositiveButton("Retry",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Each retry builds a new task because an AsyncTask instance can be
                        // executed only once; the new constructor shows its own progress dialog.
                        ConfigLoadTask task = new ConfigLoadTask(ConfigLoadTask.this.activity, ConfigLoadTask.this.state);
                        task.execute(new String[0]);
                    }
                })
                .setNegativeButton("Server Setup",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                       ServerPreferenceActivity.startForAuthError(ConfigLoadTask.this.activity, true);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void onPostExecute(Object result) {
        String status = (String) result;
        try {

            if (status !=null && status.equals("success")) {
                // onPostExecute already runs on the UI thread, so runOnUiThread executes
                // UiBuildTask's run immediately.
                this.activity.runOnUiThread(new UiBuildTask(this));
            } else {
                this.showErrorDialog("Reading the UI config from server fails.");
            }
        } catch (Exception e) {
            Log.e("ScrWiFi", "Creating the UI from configuration fails. Please try again.");
            this.showErrorDialog("Unexpected Error.");
        } finally {
            progressDialog.dismiss();
        }
    }

}

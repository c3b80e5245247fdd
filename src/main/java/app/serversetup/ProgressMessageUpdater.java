package app.serversetup;

/**
 * This class is used to update the Progress message from the async task
 * <br> It should be run from the UI Thread
 */
public class ProgressMessageUpdater implements Runnable {
    public final ServerRegistrationTask task;

    public ProgressMessageUpdater(ServerRegistrationTask serverTask) {
        task = serverTask;
    }

    @Override
    public void run() {
        // This touches the dialog, so it is posted through runOnUiThread and not run on the
        // background thread.
        task.progressDialog.setMessage("Checking Server IP address '" + task.serverAddress + "', please wait...");
    }
}

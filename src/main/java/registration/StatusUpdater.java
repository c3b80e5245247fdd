/*
 * Runnable that the registration task posts to the UI thread to set its progress dialog message to
 * the address now being checked.
 */
package registration;

public class StatusUpdater implements Runnable {

    public final RegistrationTask task;

    public final String serverIp;

    public StatusUpdater(RegistrationTask task, String currentServerIp) {
        this.task = task;
        this.serverIp = currentServerIp;
    }

    @Override
    public void run() {
        task.progressDialog.setMessage("Checking Server IP address '" + serverIp + "', please wait...");
    }
}

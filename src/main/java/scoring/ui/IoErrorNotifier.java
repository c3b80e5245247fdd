/*
 * Runnable posted to the UI thread when loading the configuration fails with an IOException. It
 * shows a long Toast with the server's host address and logs the exception.
 */
package scoring.ui;

import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class IoErrorNotifier implements Runnable {
    public final UiState state;
    public final IOException exception;

    public IoErrorNotifier(UiState state, IOException exception) {
        this.state = state;
        this.exception = exception;
    }

    @Override
    public void run() {
        Toast.makeText(this.state.activity.getApplicationContext(), "Oops! Scoring server connection Error! " + "URL:" + state.client.server.getAddress().getHostAddress(), Toast.LENGTH_LONG).show();
        Log.e("JSON Parser", "Error parsing data " + this.exception.toString());
    }
}

/*
 * Runnable that ConfigLoadTask posts to the UI thread when connecting to the server times out. It
 * shows a long Toast naming the server's host address and logs the exception under the same tag as
 * IoErrorNotifier.
 */
package scoring.ui;

import android.util.Log;
import android.widget.Toast;

import java.net.SocketTimeoutException;

public class TimeoutErrorNotifier implements Runnable {
    public final UiState state;
    public final SocketTimeoutException exception;

    public TimeoutErrorNotifier(UiState state, SocketTimeoutException exception) {
        this.state = state;
        this.exception = exception;
    }

    @Override
    public void run() {
        Toast.makeText(this.state.activity.getApplicationContext(), "Oops! Server connection error! " + "URL:" + this.state.client.server.getAddress().getHostAddress(), Toast.LENGTH_LONG).show();
        Log.e("JSON Parser", "Error parsing data " + this.exception.toString());
    }
}

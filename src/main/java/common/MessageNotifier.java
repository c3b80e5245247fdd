package common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows short notices as toasts, one after the other, on the main thread. A notice is queued as a
 * message of what 1 and shown when the message is handled.
 */
public class MessageNotifier extends Handler {

	public static MessageNotifier instance;

	/**
	 * The notice shown last.
	 */
	public Toast toast;

	public MessageNotifier() {
		super(Looper.getMainLooper());
	}

	public static synchronized MessageNotifier getInstance() {
		if (instance == null) {
			instance = new MessageNotifier();
		}
		return instance;
	}

	/**
	 * A null context clears the queued notices and hides the one shown.
	 */
	public void showMessage(Context context, String text) {
		if (context == null) {
			removeMessages(1);
			if (toast != null) {
				toast.cancel();
			}
			return;
		}
		queue(Toast.makeText(context, text, Toast.LENGTH_SHORT));
	}

	public void showMessage(Context context, int resId, int duration) {
		queue(Toast.makeText(context, resId, duration));
	}

	public void showText(Context context, String text) {
		queue(Toast.makeText(context, text, Toast.LENGTH_LONG));
	}

	public void queue(Toast notice) {
		sendMessage(obtainMessage(1, notice));
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			toast = (Toast) msg.obj;
			toast.show();
		}
	}
}

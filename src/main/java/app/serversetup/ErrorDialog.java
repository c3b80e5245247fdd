/*
 * Shows a non-cancelable alert with a title resource, a formatted message resource and one OK
 * button that dismisses it. The constructor only stores the message id and arguments. The layout
 * is inflated and the message formatted in onCreate, so both fields can still be changed before
 * the first show. showError builds and shows a dialog that has no format arguments.
 */
package app.serversetup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.welrivel.sport.scoring.referee.R;

public class ErrorDialog extends AlertDialog {

    public String[] messageArgs;
    public int messageResId;

    public ErrorDialog(Context context, int titleId, int messageResId, String... messageArgs) {
        super(context, R.style.ScoreTheme);
        setTitle(titleId);
        this.messageResId = messageResId;
        this.messageArgs = messageArgs;
    }


    @Override
    public void onCreate(Bundle bundle) {
        View infoBox = getLayoutInflater().inflate(R.layout.error_dialog, null);
        setView(infoBox);


        // The cast hands the array to getString as its varargs, so each element fills one
        // placeholder instead of the whole array filling the first.
        String message = getContext().getString(messageResId, (Object[]) messageArgs);
        TextView txtView = infoBox.findViewById(R.id.text_info_message);
        txtView.setText(message);

        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        setIcon(android.R.drawable.ic_dialog_alert);
        setCancelable(false);
        setInverseBackgroundForced(true);

        // Views, buttons and flags are set before the super call, which builds the dialog from
        // them.
        super.onCreate(bundle);
    }


    public static final void showError(Context context, int titleResId, int messageResId) {
        ErrorDialog errorDialog = new ErrorDialog(context, titleResId, messageResId, (String[]) null);
        errorDialog.show();
    }
}

/*
 * Handles the Done button of the registration success dialog. It closes the dialog and the
 * preference screen, then relaunches the scoring activity with its own intent.
 */
package registration;

import android.content.DialogInterface;
import android.content.Intent;

import app.scoring.client.ScoringClient;

import org.welrivel.sport.scoring.ui.ScoringActivity;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final RegistrationTask task;

    public ConfirmClickListener(RegistrationTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.preferenceActivity.finish();
        // restart the scoring activity so it picks up the new server
        ScoringActivity activity = (ScoringActivity) ScoringClient.instance.activity;
        // The intent is read before finish so that the same launch intent starts the new instance.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }
}

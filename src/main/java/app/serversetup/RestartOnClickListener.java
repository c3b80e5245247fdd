/*
 * Closes the server settings activity and restarts the scoring activity that
 * ScoringClient.instance holds, by finishing it and starting a new one.
 */
package app.serversetup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.scoring.client.ScoringClient;

import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.sport.scoring.ui.ScoringActivity;

/**
 * Listener for the Done click of the server connected dialog, it restarts the scoring activity
 */
public final class RestartOnClickListener implements DialogInterface.OnClickListener {

    public final ServerPreferenceActivity serverActivity;

    public RestartOnClickListener(ServerPreferenceActivity serverActivity) {
        this.serverActivity = serverActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        serverActivity.finish();

        // The intent is read before finish, and the old activity starts its replacement with it,
        // so the new scoring screen gets the same launch intent.
        Activity activity = (ScoringActivity) ScoringClient.instance.activity;
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }
}

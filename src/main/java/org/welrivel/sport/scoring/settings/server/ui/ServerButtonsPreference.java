/*
 * Preference row with two buttons: one opens the manual server setup dialog, and the other asks
 * the owning ServerPreferenceActivity to start the QR scanner.
 */
package org.welrivel.sport.scoring.settings.server.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import app.serversetup.ManualServerSetupDialog;

import org.welrivel.sport.scoring.referee.R;

import referee.server.ServerLayer;

public class ServerButtonsPreference extends Preference {

	/**
	 * ServerPreferenceActivity.onCreate sets this after finding the row. Both click handlers read
	 * it, so it must be set before either button is clicked.
	 */
	public ServerPreferenceActivity activity;

	public ServerButtonsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.server_buttons_row);
	}

	public ServerButtonsPreference(ServerPreferenceActivity activity, ServerLayer manager) {
		super(activity, null);
		// Unlike the XML constructor, this puts the row layout in the widget slot instead of
		// replacing the whole row layout.
		setWidgetLayoutResource(R.layout.server_buttons_row);
		notifyHierarchyChanged();
		notifyChanged();
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		Button manualSetupButton = view.findViewById(R.id.add_server_manualy);
		manualSetupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ManualServerSetupDialog(activity).show();
			}
		});

		Button scanButton = view.findViewById(R.id.start_scann);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startScanner();
			}
		});
	}
}

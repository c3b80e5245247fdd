/*
 * Preference that only swaps in the server registration instructions layout as its row view and
 * adds no behaviour.
 */
package org.welrivel.sport.scoring.settings.server.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import org.welrivel.sport.scoring.referee.R;

public class ServerRegInstructionsPreference extends Preference {

	public ServerRegInstructionsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
        setLayoutResource(R.layout.server_reg_instructions);
	}
}

package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import org.welrivel.sport.scoring.referee.R;

/**
 * Asks the referee's name on a first start and stores it under REFEREE_NAME; an empty name is
 * refused. Once stored, the activity starts again as it does with a name set.
 */
public class NameDialog extends AlertDialog {

	public final Activity activity;
	public final SharedPreferences preferences;
	public EditText nameEdit;

	public NameDialog(Activity activity, SharedPreferences preferences) {
		super(activity);
		this.activity = activity;
		this.preferences = preferences;
		setTitle(R.string.referee_name_title);
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle bundle) {
		nameEdit = new EditText(getContext());
		nameEdit.setHint(R.string.referee_name_hint);
		setView(nameEdit);
		setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (OnClickListener) null);
		super.onCreate(bundle);
		// replaces the button's own listener, which would close the dialog on an empty name too
		getButton(BUTTON_POSITIVE).setOnClickListener(view -> {
			String name = nameEdit.getText().toString().trim();
			if (name.isEmpty()) {
				nameEdit.setError(getContext().getString(R.string.referee_name_empty));
				return;
			}
			preferences.edit().putString("REFEREE_NAME", name).commit();
			dismiss();
			activity.recreate();
		});
	}
}

/*
 * Preference category whose row shows scanning text and a progress indicator while scanning is
 * true.
 */
package org.welrivel.sport.scoring.settings;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import org.welrivel.sport.scoring.referee.R;

public class ProgressCategory extends PreferenceCategory {

	public boolean scanning = false;

	public ProgressCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must contain scanning_text and scanning_progress, because onBindView looks
		// both up.
		setLayoutResource(R.layout.preference_progress_category);
	}

	public ProgressCategory() {
		super(null, null);
	}

	public void setScanning(boolean scanning) {
		this.scanning = scanning;
		// Notifying a change makes the row bind again, so onBindView applies the new visibility.
		notifyChanged();
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		View scanningText = view.findViewById(R.id.scanning_text);
		View scanningProgress = view.findViewById(R.id.scanning_progress);
		// INVISIBLE rather than GONE keeps the space, so the row does not change size when
		// scanning toggles.
		int visibility = scanning ? View.VISIBLE : View.INVISIBLE;
		scanningText.setVisibility(visibility);
		scanningProgress.setVisibility(visibility);
	}
}

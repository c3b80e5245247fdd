/*
 * Shows the user preference screen from base_preferences. On creation it sets the referee name and
 * brightness titles, applies the stored brightness to this window, and shows the installed version
 * name as a preference title. Later brightness changes go to a BrightnessChangeListener.
 */
package org.welrivel.sport.scoring.settings.user;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.WindowManager;

import listeners.BrightnessChangeListener;

import org.welrivel.sport.scoring.referee.R;

/**
 * Class to manage user preferneces
 */
public class UserSettingPreferenceActivity extends android.preference.PreferenceActivity {

	public static final int defaultValue = 0;

	/**
	 * Shows the referee name as title of its preference and keeps it updated
	 */
	public void setupRefereeNamePref(){
		EditTextPreference refereeNamePref = (EditTextPreference) getPreferenceScreen()
				.findPreference("REFEREE_NAME");
		// The title starts as the stored name text.
		refereeNamePref.setTitle(refereeNamePref.getText());
		
		refereeNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Null or empty values return false, so the preference keeps its old value and
				// title; any text of one or more characters becomes the new title.
				if(newValue != null && ((CharSequence)newValue).length() >= 1){
					preference.setTitle((CharSequence)newValue);
					return true;
				}
				return false;
			}
		});
	}
	
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
		
	        super.onCreate(savedInstanceState);

	        // Load the preferences from an XML resource
	        addPreferencesFromResource(R.xml.base_preferences);
	        setupRefereeNamePref();
	        setupRefereeNamePref();
	        ListPreference screenBrightness=(ListPreference) getPreferenceScreen().findPreference("SCREEN_BRITNES_VALUE_PREF_KEY");
	        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
	        // The selected list value is parsed as a float, so each entry value must be a number
	        // string; the title then shows the selected entry label in parentheses.
	        layoutParams.screenBrightness = Float.parseFloat(screenBrightness.getValue());
			getWindow().setAttributes(layoutParams);
	        
	        screenBrightness.setTitle(getString(R.string.pref_screen_brightness)+" ( "+ screenBrightness.getEntry() +" )");
	        screenBrightness.setOnPreferenceChangeListener(new BrightnessChangeListener(this));
	        
	        try{
	         // If the package name lookup fails, the error is logged and the version preference
	         // keeps its title from the XML.
	         EditTextPreference versionKey = (EditTextPreference) getPreferenceScreen().findPreference("VERSION_KEY");
	      
	        String version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
	        versionKey.setTitle(version);
	        }catch( android.content.pm.PackageManager.NameNotFoundException nnfe)
	        {
	        	android.util.Log.e("BASE_PREF", "Error reading version", nnfe);}
	        
	  }
}

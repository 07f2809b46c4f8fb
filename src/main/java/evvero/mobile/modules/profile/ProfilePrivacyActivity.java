/*
 * Shows one check box for profile privacy and stores every change immediately.
 */
package evvero.mobile.modules.profile;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import evvero.mobile.R;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.modules.SDActivity;

/**
 * The profile privacy setting, opened from the settings' privacy row: whether the user's profile
 * is private, kept in the preferences under "profilePrivate".
 */
public class ProfilePrivacyActivity extends SDActivity {

    public static final String KEY_PROFILE_PRIVATE = "profilePrivate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_privacy);

        CheckBox checkBoxPrivate = findViewById(R.id.check_box_private_profile);
        // Shows unchecked when the preference has never been stored.
        checkBoxPrivate.setChecked(SDPreferences.getInstance().getBooleanForKey(KEY_PROFILE_PRIVATE, false));
        // The listener is attached after the initial setChecked, so loading the saved state does
        // not write it back.
        checkBoxPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes only this one key through a fresh editor.
                SDPreferences.getInstance().createEditor().putBoolean(KEY_PROFILE_PRIVATE, isChecked).apply();
            }
        });
    }
}

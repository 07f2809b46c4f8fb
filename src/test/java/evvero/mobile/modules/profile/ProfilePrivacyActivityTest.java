/*
 * Opens the privacy screen, clicks its private-profile check box, and checks that SDPreferences
 * holds the new value and that a second, freshly built screen shows it.
 */
package evvero.mobile.modules.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evvero.mobile.R;
import evvero.mobile.core.SDPreferences;

/** The privacy screen keeps the private-profile choice and shows it again when reopened. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePrivacyActivityTest {

    @Test
    public void checkBoxStoresTheChoiceAndTheNextScreenShowsIt() {
        ProfilePrivacyActivity first = Robolectric.buildActivity(ProfilePrivacyActivity.class).setup().get();
        CheckBox box = first.findViewById(R.id.check_box_private_profile);
        // Reading the starting state keeps the test valid whatever an earlier run left in
        // preferences.
        boolean before = box.isChecked();
        box.performClick();
        // Using the old state as the default means a choice that was never stored reads as
        // unchanged, so assertNotEquals fails.
        boolean stored = SDPreferences.getInstance().getBooleanForKey(ProfilePrivacyActivity.KEY_PROFILE_PRIVATE, before);
        assertNotEquals(before, stored);

        // A new activity instance has to read the value back from preferences, so a matching check
        // shows the choice persisted.
        ProfilePrivacyActivity again = Robolectric.buildActivity(ProfilePrivacyActivity.class).setup().get();
        assertEquals(stored, ((CheckBox) again.findViewById(R.id.check_box_private_profile)).isChecked());
    }
}

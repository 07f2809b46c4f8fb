package evvero.mobile.modules.settings;

import android.content.Context;
import android.content.Intent;

import evvero.mobile.modules.profile.ProfilePrivacyActivity;

public class PrivacySettingTableData extends SettingsTableData{

	public PrivacySettingTableData(Context context) {
		super(context);
		
		// well this need to move to strings.xml or so, but for now just leave this!
		this.mTitle = "Profile Privacy";
		this.mDetail= "Set your profile privacy setting";
	}
	
	@Override
	public void execute(){
		
		// Runs when the row is tapped, through SettingsItem's click listener, and starts the
		// privacy screen from the construction context.
		Intent intentPrivacy = new Intent(mContext, ProfilePrivacyActivity.class);
		mContext.startActivity(intentPrivacy);
	}
	
	
}

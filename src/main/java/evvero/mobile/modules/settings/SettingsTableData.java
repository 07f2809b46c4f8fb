/*
 * Base data for a settings row: title, detail, optional icon and an execute hook that does nothing
 * unless overridden.
 */
package evvero.mobile.modules.settings;

import android.content.Context;
import android.graphics.Bitmap;

public class SettingsTableData {
	/**
	 * Kept so subclasses can start activities from execute.
	 */
	protected Context mContext;
	public Bitmap mImageIcon;
	public String mTitle;
	public String mDetail;

	public SettingsTableData(Context context){
		this.mContext = context;
	}
	
	public void execute(){
		
	}
}

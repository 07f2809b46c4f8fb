/*
 * Settings row data for auto lock: title and detail come from string resources, and the base
 * class's empty execute is kept.
 */
package evvero.mobile.modules.settings;

import android.content.Context;

import evvero.mobile.R;

public class AutoLockTableData extends SettingsTableData{

	public AutoLockTableData(Context context) {
		super(context);
		
		String title = String.format(context.getString(R.string.cell_auto_lock_title_label));
		String detail = String.format(context.getString(R.string.cell_auto_lock_detail_label));
		
		this.mTitle = title;
		this.mDetail = detail;
	}
}

/*
 * Supplies a RecyclerView with one row per LocationBusinessServiceOutput in a held list, each row
 * inflated from cell_list_bustimingnotification and showing the entry's venue text. The list is
 * kept by reference from both the constructor and UpdateData, so changes the caller makes to it
 * appear once the caller notifies the adapter.
 */
package evvero.mobile.modules.map.layers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import evvero.mobile.R;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class BusTimingNotificationListAdapter extends RecyclerView.Adapter<BusTimingNotificationListAdapter.MyViewHolder> {

	/**
	 * The empty list is replaced by the constructor's argument as soon as the adapter is built.
	 */
	private ArrayList<LocationBusinessServiceOutput> busNotifDatas = new ArrayList<LocationBusinessServiceOutput>();

	public Context mContext;

	//CONSTRUCTURE
	public BusTimingNotificationListAdapter(ArrayList<LocationBusinessServiceOutput> pbusNotifDatas) 
	{
		busNotifDatas = pbusNotifDatas;
	}

	public void UpdateData(ArrayList<LocationBusinessServiceOutput> pbusNotifDatas) 
	{
		busNotifDatas = pbusNotifDatas;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout layout_list;
		public TextView textview_name;

		public MyViewHolder(View view) {
			super(view);
			layout_list = (RelativeLayout)view.findViewById(R.id.layout_list);
			textview_name = (TextView)view.findViewById(R.id.textview_name);
		}
	}

	@Override
	public BusTimingNotificationListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Captured from the parent each time a row view is created; binding does not read it.
		mContext = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.cell_list_bustimingnotification, parent, false);

		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(BusTimingNotificationListAdapter.MyViewHolder holder, int position) {
		LocationBusinessServiceOutput  busNotifData = busNotifDatas.get(position);	
		// populateData runs on every bind and before venue is read, so any change it makes to
		// venue appears in the row.
		busNotifData.populateData();
		
		String iconLabel = busNotifData.venue;
	
		holder.textview_name.setText(iconLabel);
	}

	@Override
	public int getItemCount() {
		return busNotifDatas.size();
	}
}

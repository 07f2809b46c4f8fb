/*
 * A list row that downloads rate data for one ERP identifier and zone as soon as it is
 * constructed, then shows that data in a nested RecyclerView. The constructor starts the
 * asynchronous request. On success, each vehicle in the first result becomes a name header
 * followed by its time-rate rows, and these are built once into a weekday list and a weekend list.
 * populateErpRates copies whichever list matches the selected day into the dataset behind the
 * adapter. A later setDaySelected call therefore swaps the rows without another download.
 */
package evvero.mobile.modules.locationdetail.erp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.locationdetail.erp.service.ERPDetailService;
import evvero.mobile.modules.locationdetail.erp.service.ERPDetailServiceInput;
import evvero.mobile.modules.locationdetail.erp.service.ERPDetailServiceOutput;
import evvero.mobile.modules.locationdetail.erp.service.ERPTimeRateInfo;
import evvero.mobile.modules.locationdetail.erp.service.ERPVehicleInfo;
import evvero.mobile.service.SDHttpServiceOutput;

public class ErpDetailCell extends SdRecyclerViewItem<ErpDetailCell.ViewHolder>  {
	
	/**
	 * Day codes accepted by setDaySelected; DAY_SATURDAY selects the weekend rows.
	 */
	public static final int DAY_WEEKDAYS = 0;
	public static final int DAY_SATURDAY = 1;

	private String mErpID;
	private String mZone;
	private Context mContext;
	private ERPDetailService mERPDetailService;

	private SdRecyclerViewAdapter mERPDetailRecyclerAdapter;

	private ArrayList<ERPVehicleInfo> mVehicleList = new ArrayList<>();

	/**
	 * Backing list handed to the adapter in the constructor; populateErpRates refills it from one
	 * of the two lists below, which are filled once from the response.
	 */
	private List<SdRecyclerViewItemInterface<?>> mDataset = new ArrayList<>();
	private List<SdRecyclerViewItemInterface<?>> mWeekendItems = new ArrayList<>();
	private List<SdRecyclerViewItemInterface<?>> mWeekdaysItems = new ArrayList<>();

	private int mDaySelected = DAY_WEEKDAYS;


	public ErpDetailCell(Context context, String erpId, String zone) {
		mContext = context;
		mErpID = erpId;
		mZone = zone;
		// The adapter exists before the download starts, so onPopulateViewHolder can attach it
		// even while the dataset is still empty.
		mERPDetailRecyclerAdapter = new SdRecyclerViewAdapter(mDataset);

		downloadErpInfo();
	}


	@Override
	public ViewHolder createViewHolder(ViewGroup parent) {
		View cellView = LayoutInflater.from(parent.getContext()).inflate(getViewId(),parent,false);

		ViewHolder holder = new ViewHolder(cellView);

		return holder;
	}

	@Override
	protected void onPopulateViewHolder(ViewHolder holder) {
		holder.recyclerViewErpInfo.setAdapter(mERPDetailRecyclerAdapter);
	}

	private void downloadErpInfo() {
		// Aborts and drops any request still in flight, so only one set of callbacks fills the
		// lists.
		if (mERPDetailService != null) {
			mERPDetailService.abort();
			mERPDetailService = null;
		}
		ERPDetailServiceInput input = new ERPDetailServiceInput(mErpID, mZone);
		mERPDetailService = new ERPDetailService(input) {
			@Override
			public void onSuccess(SDHttpServiceOutput<ERPDetailServiceOutput> output) {
				// Only the first child of the response is read. For example, two vehicles with
				// three weekday slots each give a weekday list of 2 headers plus 6 rates, 8 rows
				// in all.
				if (output.childs.size() > 0) {
					mVehicleList.addAll(output.childs.get(0).arrayOfVehicleInfo);

					for (ERPVehicleInfo vehicleInfo : mVehicleList) {
						ErpVehicleCell vehicleCell = new ErpVehicleCell(vehicleInfo.vehicleName);
						mWeekdaysItems.add(vehicleCell);
						for(ERPTimeRateInfo info : vehicleInfo.arrayOfWeekdaysInfo) {
							ErpDetailItem item = new ErpDetailItem(info);
							mWeekdaysItems.add(item);
						}

						vehicleCell = new ErpVehicleCell(vehicleInfo.vehicleName);
						mWeekendItems.add(vehicleCell);
						for(ERPTimeRateInfo info : vehicleInfo.arrayOfWeekendInfo) {
							ErpDetailItem item = new ErpDetailItem(info);
							mWeekendItems.add(item);
						}
					}

					populateErpRates();
					SDLogger.debug("ERP service success");
				} else {
					SDLogger.debug("ERP service return empty");
				}

				// Each callback clears the reference, so a later downloadErpInfo has nothing left
				// to abort.
				mERPDetailService = null;
			}

			@Override
			public void onFailed(Exception exception) {
				SDLogger.printStackTrace(exception, "ERP service failed");
				mERPDetailService = null;
			}

			@Override
			public void onAborted(Exception exception) {
				SDLogger.info("ERP service aborted");
				mERPDetailService = null;
			}
		};

		mERPDetailService.executeAsync();
	}

	private void populateErpRates() {
		mERPDetailRecyclerAdapter.clear();
		mDataset.clear();

		// A day value other than the two constants leaves the dataset empty.
		if (mDaySelected == DAY_WEEKDAYS) {
			mDataset.addAll(mWeekdaysItems);
		} else if (mDaySelected == DAY_SATURDAY) {
			mDataset.addAll(mWeekendItems);
		}

		mERPDetailRecyclerAdapter.notifyDataSetChanged();
	}

	public void setDaySelected(int daySelected) {
		mDaySelected = daySelected;
		populateErpRates();
	}

	@Override
	protected int getViewId() {
		return R.layout.cell_erp_detail;
	}

	public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder{

		public ListView listViewErpInfo;
		public RecyclerView recyclerViewErpInfo;

		public ViewHolder(View itemView) {
			super(itemView);

			listViewErpInfo = (ListView) itemView.findViewById(R.id.list_view_erp_info);
			recyclerViewErpInfo = (RecyclerView) itemView.findViewById(R.id.recycler_view_erp_info);

			recyclerViewErpInfo.setLayoutManager(new LinearLayoutManager(mContext));
		}
	}
}

package evvero.mobile.modules.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import evvero.mobile.R;
import evvero.mobile.modules.core.LocationBusinessCellViewHolder;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.core.LocationBusinessTipsServiceOutput;
import evvero.mobile.modules.nearby.service.NearbyServiceOutput;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.sd.SdMob;

/**
 * The nearby list: business rows with tips, banner rows, and after the items either the load-more
 * row or, when the search found nothing, the no-data row with its message and the search range
 * ("Within N km") button. A record added while its isBanner flag is set becomes a banner row; the
 * flag is read when it is added, since the screen adds the same record first as a row and then
 * as the banner. With showButtons, rows also have the map and more-info buttons.
 */
public class LocationBusinessTipsNearbyAdapter<T extends LocationBusinessTipsServiceOutput> extends LocationBusinessTipsAdapter<T> {

    public interface OnKmRangeClickListener {
        void onKmRangeClicked();
    }

    public interface OnMapButtonClickListener {
        void onMapButtonClick(LocationBusinessServiceOutput data, int position);
    }

    public interface OnMoreInfoButtonClickListener {
        void onMoreInfoButtonClick(LocationBusinessServiceOutput data, int position);
    }

    private static final int ROW_BANNER = 2;
    private static final int ROW_NO_DATA = 3;

    private final boolean mShowButtons;
    private final ArrayList<Boolean> mBanner = new ArrayList<>();
    private int mKmRange;
    private boolean mHideKmRange;
    private boolean mNoDataFound;
    private String mNoDataText;
    private View mBannerView;
    private AdService mAdService;

    private OnKmRangeClickListener mOnKmRangeClickListener;
    private OnMapButtonClickListener mOnMapButtonClickListener;
    private OnMoreInfoButtonClickListener mOnMoreInfoButtonClickListener;

    public LocationBusinessTipsNearbyAdapter(Context context, int kmRange) {
        this(context, kmRange, false);
    }

    public LocationBusinessTipsNearbyAdapter(Context context, int kmRange, boolean showButtons) {
        super(context);
        mKmRange = kmRange;
        mShowButtons = showButtons;
    }

    public void setOnKmRangeClickListener(OnKmRangeClickListener listener) {
        mOnKmRangeClickListener = listener;
    }

    public void setOnMapButtonClickListener(OnMapButtonClickListener listener) {
        mOnMapButtonClickListener = listener;
    }

    public void setOnMoreInfoButtonClickListener(OnMoreInfoButtonClickListener listener) {
        mOnMoreInfoButtonClickListener = listener;
    }

    public void setKmRange(int kmRange) {
        mKmRange = kmRange;
    }

    /** Hides the search range button of the no-data row. */
    public void hideKmRange(boolean hide) {
        mHideKmRange = hide;
    }

    /** Shows (or drops) the no-data row with the given message after the items. */
    public void setNoDataFound(boolean noData, String text) {
        mNoDataFound = noData;
        mNoDataText = text;
    }

    @Override
    public void addItem(T item) {
        super.addItem(item);
        mBanner.add(item instanceof NearbyServiceOutput && ((NearbyServiceOutput) item).isBanner);
    }

    @Override
    public void clear() {
        mBanner.clear();
        mNoDataFound = false;
        super.clear();
    }

    @Override
    public int getCount() {
        return mItems.size() + (mNoDataFound || hasMore() ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mItems.size())
            return mBanner.get(position) ? ROW_BANNER : ROW_ITEM;
        return mNoDataFound ? ROW_NO_DATA : ROW_MORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);
        if (rowType == ROW_BANNER)
            return bannerView(parent);
        if (rowType != ROW_NO_DATA)
            return super.getView(position, convertView, parent);

        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.cell_location_business_no_data, parent, false);
        ((TextView) row.findViewById(R.id.textViewNoData)).setText(mNoDataText);
        Button kmRange = row.findViewById(R.id.buttonKmRange);
        kmRange.setText("Within " + mKmRange + " Km");
        kmRange.setVisibility(mHideKmRange ? View.GONE : View.VISIBLE);
        kmRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnKmRangeClickListener != null)
                    mOnKmRangeClickListener.onKmRangeClicked();
            }
        });
        return row;
    }

    /** The one banner view of the list; its ad is loaded when it is first needed. */
    private View bannerView(ViewGroup parent) {
        if (mBannerView == null) {
            mBannerView = LayoutInflater.from(mContext).inflate(R.layout.cell_business_directory_banner, parent, false);
            mAdService = new AdService(mContext, true,
                    SdMob.ad_bnr_nearby.id, AdSize.BANNER, (ViewGroup) mBannerView.findViewById(R.id.view_sdmob),
                    SdMob.ad_manager_biz_category.id, AdSize.BANNER, (ViewGroup) mBannerView.findViewById(R.id.view_adx),
                    AdService.admob_order, AdService.adx_order, AdService.admob_order);
            mAdService.loadAds();
        }
        return mBannerView;
    }

    @Override
    public void plottingData(LocationBusinessCellViewHolder holder, final T data, final int position) {
        super.plottingData(holder, data, position);

        if (!mShowButtons)
            return;

        holder.mapButton.setVisibility(View.VISIBLE);
        holder.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMapButtonClickListener != null)
                    mOnMapButtonClickListener.onMapButtonClick(data, position);
            }
        });
        // More info opens a business's detail, so places have no such button.
        holder.moreInfoButton.setVisibility(data.type == 2 ? View.VISIBLE : View.GONE);
        holder.moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMoreInfoButtonClickListener != null)
                    mOnMoreInfoButtonClickListener.onMoreInfoButtonClick(data, position);
            }
        });
    }
}

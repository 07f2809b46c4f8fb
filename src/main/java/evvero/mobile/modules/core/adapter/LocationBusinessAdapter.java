/*
 * Items arrive through addItem and are counted against the total set by setTotalItem. getCount,
 * getItemViewType and isEnabled are all derived from these two values. getView either shows the
 * load-more row or builds or reuses an item row and fills it through plottingData. addItem,
 * setTotalItem and putImage do not notify the list, so the caller calls notifyDataSetChanged
 * afterwards. The tips subclass stores its photos by user id in the same image map.
 */
package evvero.mobile.modules.core.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.modules.core.LocationBusinessCellViewHolder;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

/**
 * ListView adapter for a paged list of places and businesses. Each item is a
 * cell_location_business_list row. While fewer items are held than the total, one more row follows
 * them: the load-more row, whose display asks the OnLoadMoreListener for the next page. Row
 * images are kept by uniqueID; a row without one shows the placeholder and reports it through
 * OnImageNotFoundListener, whose answer comes back through putImage.
 */
public class LocationBusinessAdapter<T extends LocationBusinessServiceOutput> extends BaseAdapter {

    /**
     * Called on every bind of a row that has a uniqueID but no cached image, so it can fire again
     * for the same item on each rebind until putImage stores an image. The width and height are in
     * pixels.
     */
    public interface OnImageNotFoundListener {
        void onImageNotFound(LocationBusinessServiceOutput data, int position, int width, int height);
    }

    /**
     * Called each time the load-more row is drawn, which can happen more than once per page.
     */
    public interface OnLoadMoreListener {
        void onLoadMoreList();
    }

    /**
     * The bitmap is the one cached when the row was bound, or null if the row showed the
     * placeholder.
     */
    public interface OnImageClickedListener {
        void onImageClicked(LocationBusinessServiceOutput data, int position, Bitmap bitmap);
    }

    public interface OnCallButtonClickedListener {
        void onCallButtonClicked(LocationBusinessServiceOutput data, int position, String phoneNumber);
    }

    public interface OnWhatsappButtonClickedListener {
        void onWhatsappButtonClicked(LocationBusinessServiceOutput data);
    }

    protected static final int ROW_ITEM = 0;
    /**
     * View types have to lie from 0 up to getViewTypeCount minus 1, so these two match the count
     * of 2.
     */
    protected static final int ROW_MORE = 1;

    private static final int IMAGE_WIDTH_DP = 72;
    /**
     * Converted to pixels in the constructor: at density 2.0 this gives 144 × 128 px.
     */
    private static final int IMAGE_HEIGHT_DP = 64;

    protected final Context mContext;
    protected final ArrayList<T> mItems = new ArrayList<>();
    /**
     * Entries are only added or replaced, never removed. An item's uniqueID and a tip writer's
     * user id share one key space.
     */
    private final HashMap<String, Bitmap> mImages = new HashMap<>();
    private final int mImageWidth;
    private final int mImageHeight;
    /**
     * Compared with mItems.size() in hasMore; it stays 0 until set, which keeps the load-more row
     * hidden.
     */
    private long mTotalItem;
    private boolean mHidePhoneCall;

    private OnImageNotFoundListener mOnImageNotFoundListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnImageClickedListener mOnImageClickedListener;
    private OnCallButtonClickedListener mOnCallButtonClickedListener;
    private OnWhatsappButtonClickedListener mOnWhatsappButtonClickedListener;

    public LocationBusinessAdapter(Context context) {
        mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        mImageWidth = Math.round(IMAGE_WIDTH_DP * density);
        mImageHeight = Math.round(IMAGE_HEIGHT_DP * density);
    }

    public void setOnImageNotFoundListener(OnImageNotFoundListener listener) {
        mOnImageNotFoundListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setOnImageClickedListener(OnImageClickedListener listener) {
        mOnImageClickedListener = listener;
    }

    public void setOnCallButtonClickedListener(OnCallButtonClickedListener listener) {
        mOnCallButtonClickedListener = listener;
    }

    public void setOnWhatsappClickedListener(OnWhatsappButtonClickedListener listener) {
        mOnWhatsappButtonClickedListener = listener;
    }

    /** The items held, without the extra row after them. */
    public int getItemSize() {
        return mItems.size();
    }

    public long getTotalItem() {
        return mTotalItem;
    }

    public void setTotalItem(long total) {
        mTotalItem = total;
    }

    /**
     * The list does not redraw until notifyDataSetChanged is called.
     */
    public void addItem(T item) {
        mItems.add(item);
    }

    /** Drops the items and the total; the cached images stay. */
    public void clear() {
        mItems.clear();
        mTotalItem = 0;
        // Notifies at once so the ListView drops the old rows without waiting for the caller.
        notifyDataSetChanged();
    }

    /** Hides the call and WhatsApp buttons of every row. */
    public void hidePhoneCall(boolean hide) {
        mHidePhoneCall = hide;
    }

    public void putImage(String key, Bitmap bitmap) {
        // A null key is ignored. Storing a null bitmap leaves the row on its placeholder, and the
        // row reports the missing image again.
        if (key != null)
            mImages.put(key, bitmap);
    }

    protected Bitmap getImage(String key) {
        return key == null ? null : mImages.get(key);
    }

    protected boolean hasMore() {
        // With 20 items and a total of 45 this is true, so getCount gives 21. At 45 items it is
        // false. An empty list never shows the row, whatever the total.
        return mItems.size() > 0 && mItems.size() < mTotalItem;
    }

    @Override
    public int getCount() {
        return mItems.size() + (hasMore() ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // Returns null for the load-more row or any position out of range, instead of throwing.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, ListView passes a convertView only from rows of the same type, so each
        // branch of getView gets back its own layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mItems.size() ? ROW_ITEM : ROW_MORE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Makes the load-more row not clickable.
        return getItemViewType(position) == ROW_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == ROW_MORE) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.cell_load_more, parent, false);
            if (mOnLoadMoreListener != null)
                mOnLoadMoreListener.onLoadMoreList();
            return row;
        }

        View row = convertView;
        LocationBusinessCellViewHolder holder;
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.cell_location_business_list, parent, false);
            holder = new LocationBusinessCellViewHolder(row);
            row.setTag(holder);
        } else {
            // The tag was set when the row was inflated, and item rows are recycled only as item
            // rows, so the tag is always a holder here.
            holder = (LocationBusinessCellViewHolder) row.getTag();
        }
        // A ROW_ITEM position is below mItems.size(), so get cannot throw.
        plottingData(holder, mItems.get(position), position);
        return row;
    }

    /**
     * Fills one row: name, address (with the unit number in front unless the address has it),
     * building or category, ads label, distance, image and the call/WhatsApp buttons. Subclasses
     * restyle the row after calling this.
     */
    public void plottingData(LocationBusinessCellViewHolder holder, final T data, final int position) {
        holder.titleLabel.setText(data.venue);

        String detail = data.address;
        // An address "12 Main St" with unit "#03-01" becomes "#03-01 12 Main St". An address that
        // already contains the unit is left as it is.
        if (detail != null && data.unitNo != null && !detail.contains(data.unitNo))
            detail = data.unitNo + " " + detail;
        setText(holder.detailLabel, detail);
        // Uses the building name and falls back to the category name when there is no building
        // name.
        setText(holder.subdetailLabel, data.placeName != null ? data.placeName : data.CN);
        setText(holder.adsLabel, data.adsLabel);
        setText(holder.distanceLabel, distanceText(data.distance));

        // Recycled rows keep the visibility their last bind left, so every optional part is hidden
        // first and subclasses show what they need.
        holder.thumbupLayout.setVisibility(View.GONE);
        holder.viewOfferLabel.setVisibility(View.GONE);
        holder.gotoOfferLabel.setVisibility(View.GONE);
        holder.ticketButton.setVisibility(View.GONE);
        holder.mapButton.setVisibility(View.GONE);
        holder.moreInfoButton.setVisibility(View.GONE);
        holder.tipsLayout.setVisibility(View.GONE);

        // A null uniqueID finds no image, so the row shows the placeholder and no callback is
        // made.
        final Bitmap bitmap = getImage(data.uniqueID);
        ImageView icon = (ImageView) holder.icon;
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            // Type 1 (location) gets the location placeholder; every other type gets the business
            // one.
            icon.setImageResource(data.type == 1 ? R.drawable.location_no_photo : R.drawable.business_no_photo);
            if (mOnImageNotFoundListener != null && data.uniqueID != null)
                mOnImageNotFoundListener.onImageNotFound(data, position, mImageWidth, mImageHeight);
        }
        // The click reports the bitmap captured at bind time; one stored later through putImage is
        // reported only after the row is bound again.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImageClickedListener != null)
                    mOnImageClickedListener.onImageClicked(data, position, bitmap);
            }
        });

        // A phone number made only of whitespace counts as none.
        boolean hasPhone = !mHidePhoneCall && data.phoneNumber != null && data.phoneNumber.trim().length() > 0;
        holder.callButton.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCallButtonClickedListener != null)
                    mOnCallButtonClickedListener.onCallButtonClicked(data, position, data.phoneNumber);
            }
        });

        boolean hasWhatsapp = !mHidePhoneCall && data.whatsapp != null && data.whatsapp.trim().length() > 0;
        holder.whatsappButton.setVisibility(hasWhatsapp ? View.VISIBLE : View.GONE);
        holder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnWhatsappButtonClickedListener != null)
                    mOnWhatsappButtonClickedListener.onWhatsappButtonClicked(data);
            }
        });
    }

    /** Null or empty text hides the label. */
    protected static void setText(TextView label, String text) {
        label.setText(text);
        // A hidden label still receives the text, so later code that shows it displays the current
        // value.
        label.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** The "d" value is in metres: "350 m" below a kilometre, "1.2 km" from there. */
    private static String distanceText(String metres) {
        if (metres == null)
            return null;
        try {
            double m = Double.parseDouble(metres);
            // "350.4" gives "350 m" and "1234" gives "1.2 km". "999.6" rounds up to "1000 m"
            // because it is still below 1000. Locale.US keeps the decimal point whatever the
            // device locale.
            return m < 1000 ? Math.round(m) + " m" : String.format(java.util.Locale.US, "%.1f km", m / 1000);
        } catch (NumberFormatException e) {
            // Text that is not a number is shown unchanged.
            return metres;
        }
    }
}

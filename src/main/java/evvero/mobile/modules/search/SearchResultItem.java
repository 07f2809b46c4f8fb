/*
 * Builds one row of a search-result list from a LocationBusinessServiceOutput. Every convenience
 * constructor funnels into the sixteen-argument constructor, which stores display flags and wraps
 * the optional tap, delete and select listeners in View click handlers that are built once.
 * onPopulateViewHolder first resets a possibly recycled ViewHolder and then fills it, with the
 * row's category text, icon and select-button visibility chosen by typeID. createViewHolder
 * inflates whatever layout getViewId returns, and that override is the only thing the Top, Mid and
 * Bottom subclasses change. The three nested interfaces are how the owning screen hears about
 * taps; the delete and select callbacks also carry a favID.
 */
package evvero.mobile.modules.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

/**
 * The type parameter is the nested ViewHolder, so createViewHolder's return type and
 * onPopulateViewHolder's parameter are the same typed holder.
 */
public class SearchResultItem extends SdRecyclerViewItem<evvero.mobile.modules.search.SearchResultItem.ViewHolder>
{

    /**
     * Called with this item when mainLayout is tapped. The click handler holds the constructor's
     * argument, so assigning this field later does not change what a tap calls.
     */
    public SearchResultItemListener searchResultItemListener;
    /**
     * When this is null, onPopulateViewHolder still sets visibilities, listeners and the default
     * icon, but it writes none of the texts.
     */
    public LocationBusinessServiceOutput searchServiceOutput;
    /**
     * A non-null delete listener makes isRemovable true, which is what shows the delete button.
     */
    private SearchResultItemDeleteListener deleteClickListener;
    /**
     * This is assigned only when the constructor receives a non-null value, and the select click
     * handler reads it at click time.
     */
    private SearchResultItemSelectListener selectClickListener;
    /**
     * A zero-based position shown as a one-based label: index 4 is rendered as "5.".
     */
    public int index;
    /**
     * isRemovable follows the delete listener. isSelectable is true only when a select listener is
     * given and selectPosition is greater than 0. unchecked and showCheckBox take their
     * constructor values only when a select listener is given; otherwise they stay false and true.
     */
    public boolean isRemovable = false, isSelectable = false, unchecked = false, showCheckBox = true;
    public boolean showNumber;
    /**
     * Only the full constructor sets showDrag, and every shorter constructor in this class passes
     * false. showDetailLabel decides how typeID 3 rows are drawn.
     */
    private boolean showDrag, showDistance, showDetailLabel;
    /**
     * This is compared case-insensitively with the row title in typeID 3 rows that have no detail
     * label, to highlight a match. It is separate from searchServiceOutput.saveName, which
     * supplies the title itself.
     */
    public String saveName;

    /**
     * The handler is created once in the constructor and reattached on every bind, so rebinding
     * allocates no new listener.
     */
    private final View.OnClickListener onMainLayoutClickListener;
    private View.OnClickListener onDeleteClickListener;
    /**
     * This stays null when no select listener is supplied. In that case isSelectable is false, so
     * the bind code never attaches it.
     */
    private View.OnClickListener onSelectClickListener;

    /**
     * Delegates with no select listener, showCheckBox true, selectPosition 0, showDrag false,
     * showDetailLabel true, no saveName and a favID of 0.
     */
    public SearchResultItem(LocationBusinessServiceOutput searchServiceOutput,
                            SearchResultItemListener searchResultItemListener,
                            SearchResultItemDeleteListener deleteClickListener,
                            int index, boolean showNumber, boolean showDistance, boolean flag, Context context)
    {
        this(searchServiceOutput, searchResultItemListener, deleteClickListener, null,
                false, true, 0, index, showNumber, false, showDistance, flag, true, context, null, Long.parseLong("0"));
    }

    /**
     * Same defaults as the constructor above, passing false and null in the flag and context
     * positions.
     */
    public SearchResultItem(LocationBusinessServiceOutput searchServiceOutput,
                            SearchResultItemListener searchResultItemListener,
                            SearchResultItemDeleteListener deleteClickListener,
                            int index, boolean showNumber, boolean showDistance)
    {
        this(searchServiceOutput, searchResultItemListener, deleteClickListener, null,
                false, true, 0, index, showNumber, false, showDistance, false, true, null, null, Long.parseLong("0"));
    }

    /**
     * Adds a select listener and an unchecked state, with showCheckBox fixed to true. The select
     * button can only appear if selectPosition is greater than 0.
     */
    public SearchResultItem(LocationBusinessServiceOutput searchServiceOutput,
                            SearchResultItemListener searchResultItemListener,
                            SearchResultItemDeleteListener deleteClickListener,
                            SearchResultItemSelectListener selectClickListener,
                            boolean unchecked, int selectPosition, int index, boolean showNumber, boolean showDistance) {
        this(searchServiceOutput, searchResultItemListener, deleteClickListener, selectClickListener,
                unchecked, true, selectPosition, index, showNumber, false, showDistance, false, true, null, null, Long.parseLong("0"));
    }

    /**
     * Like the previous constructor, but the caller also decides whether the checkbox is shown at
     * all.
     */
    public SearchResultItem(LocationBusinessServiceOutput searchServiceOutput,
                            SearchResultItemListener searchResultItemListener,
                            SearchResultItemDeleteListener deleteClickListener,
                            SearchResultItemSelectListener selectClickListener,
                            boolean unchecked, boolean showCheckBox, int selectPosition, int index, boolean showNumber, boolean showDistance) {
        this(searchServiceOutput, searchResultItemListener, deleteClickListener, selectClickListener,
                unchecked, showCheckBox, selectPosition, index, showNumber, false, showDistance, false, true, null, null, Long.parseLong("0"));
    }

    /**
     * Lets the caller turn off the detail label, which switches typeID 3 rows to the
     * bookmark-start look.
     */
    public SearchResultItem(LocationBusinessServiceOutput searchServiceOutput,
                            SearchResultItemListener searchResultItemListener,
                            SearchResultItemDeleteListener deleteClickListener,
                            int index, boolean showNumber, boolean showDistance, boolean showDetailLabel)
    {
        this(searchServiceOutput, searchResultItemListener, deleteClickListener, null,
                false, true, 0, index, showNumber, false, showDistance, false, showDetailLabel, null, null, Long.parseLong("0"));
    }
    /**
     * The only shorter constructor that forwards saveName and favID. Because it passes no select
     * listener, only the delete callback receives favID.
     */
    public SearchResultItem(LocationBusinessServiceOutput searchServiceOutput,
                            SearchResultItemListener searchResultItemListener,
                            SearchResultItemDeleteListener deleteClickListener,
                            int index, boolean showNumber, boolean showDistance, boolean showDetailLabel, String saveName, Long favID)
    {
        this(searchServiceOutput, searchResultItemListener, deleteClickListener, null,
                false, true, 0, index, showNumber, false, showDistance, false, showDetailLabel, null, saveName, favID);
    }

    /**
     * Every other constructor in this class ends here. Listener parameters may be null, and each
     * null simply disables that interaction.
     */
    public SearchResultItem(LocationBusinessServiceOutput searchServiceOutput,
                             SearchResultItemListener searchResultItemListener,
                             SearchResultItemDeleteListener deleteClickListener,
                             SearchResultItemSelectListener selectClickListener,
                             boolean unchecked, boolean showCheckBox, int selectPosition, int index, boolean showNumber, boolean showDrag, boolean showDistance, boolean flag, boolean showDetailLabel, Context context, String saveName, Long favID)
    {
        this.searchServiceOutput = searchServiceOutput;
        this.index = index;
        this.showNumber = showNumber;
        this.showDrag = showDrag;
        this.showDistance = showDistance;
        this.showDetailLabel = showDetailLabel;

        this.saveName = saveName;
        this.searchResultItemListener = searchResultItemListener;
        // The anonymous class captures the parameter, which shadows the field of the same name.
        this.onMainLayoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchResultItemListener != null) {
                    // Passing SearchResultItem.this gives the callback the item and its data
                    // rather than the clicked view.
                    searchResultItemListener.onSearchResultSelected(SearchResultItem.this);
                }
            }
        };
        this.deleteClickListener = deleteClickListener;
        // The delete handler below is created even when the delete listener is null. It is only
        // attached to the button when isRemovable is true.
        if (deleteClickListener != null){
            isRemovable = true;
        }
        // favID is captured when the item is built, so a delete click reports the same id for the
        // lifetime of this item (0 from constructors that don't take one).
        this.onDeleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteClickListener != null)
                {
                    deleteClickListener.onSearchResultDeleteClick(SearchResultItem.this, favID);
                }
            }
        };
        // Without a select listener, the select state fields keep their defaults and
        // onSelectClickListener stays null.
        if (selectClickListener != null)
        {
            this.selectClickListener = selectClickListener;
            if (selectClickListener!=null)
            if (selectPosition > 0){
                isSelectable = true;
            }
            this.unchecked = unchecked;
            this.showCheckBox = showCheckBox;
            this.onSelectClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (SearchResultItem.this.selectClickListener != null) {
                        // The handler is attached to the select button itself. findViewById checks
                        // the view's own id first, so this passes the tapped ImageView to the
                        // callback.
                        SearchResultItem.this.selectClickListener.onSearchResultSelectClick(SearchResultItem.this, favID, (ImageView) v.findViewById(R.id.buttonSelect));
                    }
                }
            };
        }
    }

    /**
     * Delegates with no delete listener and no index number. It goes through the six-argument
     * constructor, so showDetailLabel ends up true.
     */
    public SearchResultItem(LocationBusinessServiceOutput searchServiceOutput, SearchResultItemListener searchResultItemListener, int index, boolean showDistance)
    {
        this(searchServiceOutput, searchResultItemListener, null,
                index, false, showDistance);
    }

    /**
     * Holders are reused across items, so every property that any typeID branch changes is reset
     * to a baseline before the branch runs. Without that, one row's look would leak into the next.
     */
    @Override
    protected void onPopulateViewHolder(ViewHolder holder)
    {
        // The handler is reattached on each bind because the holder may last have served another
        // item.
        holder.mainLayout.setOnClickListener(this.onMainLayoutClickListener);
        holder.iconDrag.setVisibility(this.showDrag ? View.VISIBLE : View.GONE);

        holder.textViewIndex.setVisibility(this.showNumber ? View.VISIBLE : View.GONE);
        holder.distance.setVisibility(this.showDistance ? View.VISIBLE : View.GONE);
        // Both branches set visibility so that a recycled holder from a removable row does not
        // keep its delete button.
        if (isRemovable) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(this.onDeleteClickListener);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // The button is hidden first, and only its image is picked here: the black outline when
        // unchecked, otherwise the green selected one. Each typeID branch decides whether it
        // becomes visible.
        if (holder.selectButton != null) {
            holder.selectButton.setVisibility(View.GONE);
            if (showCheckBox) {
                if (unchecked) {
                    holder.selectButton.setImageResource(R.drawable.ic_select_black_a40_24);
                } else {
                    holder.selectButton.setImageResource(R.drawable.ic_selected_green_a40_24);
                }
            }
            else {
                holder.selectButton.setVisibility(View.GONE);
            }
        }
        // Resets the icon; typeID 3 rows without a detail label rely on this default because their
        // branch sets no icon.
        holder.icon.setImageResource(R.drawable.ic_category_places);
        // A reused holder drops an earlier Direction row's bookmark-start look and highlight.
        if (holder.icon_distance != null) {
            holder.icon_distance.setVisibility(View.VISIBLE);
        }
        // Restores the title that the typeID 3 bookmark-start look hides.
        holder.titleLabel.setVisibility(View.VISIBLE);
        if (holder.DirectionBookmarkStart != null) {
            holder.DirectionBookmarkStart.setVisibility(View.GONE);
        }
        if (holder.layoutSearchResult != null) {
            holder.layoutSearchResult.setBackgroundColor(Color.TRANSPARENT);
        }
        // Prefers the output's saveName over its venue. A null venue with no saveName gives a null
        // title.
        String TitleLabel;
        if (this.searchServiceOutput != null) {
            if (this.searchServiceOutput.saveName != null) {
                TitleLabel = this.searchServiceOutput.saveName;
            }
            else {
                TitleLabel = this.searchServiceOutput.venue;
            }
            holder.titleLabel.setText(TitleLabel);
            // A null address becomes an empty string so that no stale text remains from a reused
            // holder.
            holder.detailLabel.setText(this.searchServiceOutput.address!=null?this.searchServiceOutput.address:"");
            // Integer addition happens before string concatenation, so index 0 becomes "1." and
            // not "01.".
            holder.textViewIndex.setText(index + 1 + ".");

            // Chooses the label, icon and select button by typeID: 1, 2, 18, 3 and 20160824 each
            // have a branch, and any other value, including 0, falls through to the Directory
            // branch.
            if (this.searchServiceOutput.typeID == 1) {
                holder.categoryLabel.setTextColor(Color.parseColor("#1FFF1F"));
                holder.categoryLabel.setText("Location");
                holder.icon.setImageResource(R.drawable.ic_category_places);
                if (isSelectable && showCheckBox) {
                    holder.selectButton.setVisibility(View.VISIBLE);
                    holder.selectButton.setOnClickListener(this.onSelectClickListener);
                }
                else {
                    holder.selectButton.setVisibility(View.GONE);
                }
            } else if (this.searchServiceOutput.typeID == 2) {
                holder.categoryLabel.setTextColor(Color.parseColor("#FF8F1E"));
                holder.categoryLabel.setText("Company");
                holder.icon.setImageResource(R.drawable.ic_category_business_2);
                if (isSelectable && showCheckBox) {
                    holder.selectButton.setVisibility(View.VISIBLE);
                    holder.selectButton.setOnClickListener(this.onSelectClickListener);
                }
                else {
                    holder.selectButton.setVisibility(View.GONE);
                }
            } else if (this.searchServiceOutput.typeID == 18) {
                // This branch never touches selectButton, so Bus Route rows keep the hidden state
                // set by the reset above even when selectable.
                holder.categoryLabel.setTextColor(Color.parseColor("#2C2CFB"));
                holder.categoryLabel.setText("Bus Route");
                holder.detailLabel.setText("Bus Route View");
                holder.icon.setImageResource(R.drawable.ic_category_bus2);
            } else if (this.searchServiceOutput.typeID == 3) {
                holder.categoryLabel.setTextColor(Color.parseColor("#2C2CFB"));
                holder.categoryLabel.setText("Direction");
                // With no detail label, a single space is written. The title then moves into
                // TitleLabelStart below.
                holder.detailLabel.setText(showDetailLabel?"Direction View":" ");
                if (isSelectable && showCheckBox) {
                    holder.selectButton.setVisibility(View.VISIBLE);
                    holder.selectButton.setOnClickListener(this.onSelectClickListener);
                }
                else {
                    holder.selectButton.setVisibility(View.GONE);
                }
                // With the detail label, the row gets the direction icon. Without it, the distance
                // block and title are hidden, the title is shown in DirectionBookmarkStart, and
                // the row is tinted when saveName matches the title.
                if (showDetailLabel)
                {
                    holder.icon.setImageResource(R.drawable.ic_category_direction);
                } else {
                    holder.icon_distance.setVisibility(View.GONE);
                    holder.titleLabel.setVisibility(View.GONE);
                    holder.TitleLabelStart.setText(TitleLabel);

                    // Uses the item's own saveName, not the output's. For example, saveName "home"
                    // tints a row whose title is "Home".
                    if (saveName!=null){
                        if (saveName.equalsIgnoreCase(TitleLabel)) {
                            holder.layoutSearchResult.setBackgroundColor(Color.parseColor("#FFF6CB"));
                        }
                    }
                    holder.DirectionBookmarkStart.setVisibility(View.VISIBLE);
                }
            } else if (this.searchServiceOutput.typeID == 20160824) {
                holder.categoryLabel.setTextColor(Color.parseColor("#2C2CFB"));
                holder.categoryLabel.setText("Map No Address");
                holder.icon.setImageResource(R.drawable.ic_category_places);
                if (isSelectable && showCheckBox) {
                    holder.selectButton.setVisibility(View.VISIBLE);
                    holder.selectButton.setOnClickListener(this.onSelectClickListener);
                }
                else {
                    holder.selectButton.setVisibility(View.GONE);
                }
            } else {
                // Catches every typeID not matched above and replaces the address with fixed
                // Directory text.
                holder.categoryLabel.setTextColor(Color.parseColor("#2C2CFB"));
                holder.categoryLabel.setText("Directory");
                holder.detailLabel.setText("See all listing for directory");
                holder.icon.setImageResource(R.drawable.ic_category_listing);
                if (isSelectable && showCheckBox) {
                    holder.selectButton.setVisibility(View.VISIBLE);
                    holder.selectButton.setOnClickListener(this.onSelectClickListener);
                }
                else {
                    holder.selectButton.setVisibility(View.GONE);
                }
           }

            // A negative distance clears the text, while 0 and above show the precomputed
            // distanceFromMapCenterTxt. The text is written even when showDistance hides the view.
            if(this.searchServiceOutput.distanceFromMapCenter >= 0)
                holder.distance.setText(this.searchServiceOutput.distanceFromMapCenterTxt);
            else
                holder.distance.setText("");
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent)
    {
        // Passes the parent so the cell gets its layout parameters, but does not attach it,
        // because the RecyclerView adds the view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false));
    }

    @Override
    protected int getViewId() {
        // This is the middle-cell layout by default. Subclasses override it to choose top or
        // bottom cells, and createViewHolder uses whichever is returned.
        return R.layout.cell_search_result2_mid;
    }

    /**
     * Looks up each child view once per inflated cell. findViewById returns null for ids missing
     * from a layout, which is why the bind code null-checks some of these fields before its
     * resets.
     */
    public static class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        public RelativeLayout layoutSearchResult;
        public TextView titleLabel;
        public TextView textViewIndex;
        public TextView detailLabel;
        public TextView categoryLabel;
        public View mainLayout;
        public View deleteButton;
        public ImageView selectButton;
        public ImageView icon;
        public View iconDrag;
        public TextView distance;
        public LinearLayout icon_distance;

        public LinearLayout DirectionBookmarkStart;
        public TextView TitleLabelStart;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutSearchResult = (RelativeLayout) itemView.findViewById(R.id.layoutSearchResult);
            titleLabel = (TextView) itemView.findViewById(R.id.TitleLabel);
            textViewIndex = (TextView) itemView.findViewById(R.id.textViewIndex);
            detailLabel = (TextView) itemView.findViewById(R.id.DetailLabel);
            categoryLabel = (TextView) itemView.findViewById(R.id.CategoryLabel);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            deleteButton = itemView.findViewById(R.id.buttonDelete);
            selectButton = (ImageView) itemView.findViewById(R.id.buttonSelect);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            iconDrag = itemView.findViewById(R.id.imageDrag);
            distance = (TextView) itemView.findViewById(R.id.distance);
            icon_distance = (LinearLayout) itemView.findViewById(R.id.icon_distance);

            DirectionBookmarkStart = (LinearLayout) itemView.findViewById(R.id.DirectionBookmarkStart);
            TitleLabelStart = (TextView) itemView.findViewById(R.id.TitleLabelStart);
        }
    }

    /**
     * Receives this item when the row body is tapped.
     */
    public interface SearchResultItemListener
    {
        void onSearchResultSelected(SearchResultItem item);
    }

    /**
     * Receives this item and the favID given at construction, 0 unless a saveName/favID
     * constructor was used.
     */
    public interface SearchResultItemDeleteListener
    {
        void onSearchResultDeleteClick(SearchResultItem item, Long favID);
    }

    /**
     * Receives this item, its favID and the tapped select ImageView, so the handler can change the
     * button image directly.
     */
    public interface SearchResultItemSelectListener
    {
        void onSearchResultSelectClick(SearchResultItem item, Long favID, ImageView select);
    }
}

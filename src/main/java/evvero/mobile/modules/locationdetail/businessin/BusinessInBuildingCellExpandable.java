/*
 * Builds an expandable list cell that previews up to two businesses at one place and address, and
 * reports through callbacks whether a book-ticket option and a view-all link should be shown.
 * showTop2Business fills the shared BusinessInCellList. It first tries a serialized list stored in
 * the app's private files, and when no cached cells are loaded it starts an asynchronous
 * BusinessInService request whose received items are appended one by one. onPopulateViewHolder
 * later copies that list into the holder's nested adapter, so cells only appear on a bind that
 * runs after they were added. Taps on the title, the view-all area and the button all reach the
 * same BIBCellCallback with the location data.
 */
package evvero.mobile.modules.locationdetail.businessin;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewAdapterExpandable;
import evvero.mobile.core.ui.SdRecyclerViewItemExpandable;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.businessdetail.BusinessKlookList;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInService;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.BusinessInServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class BusinessInBuildingCellExpandable extends SdRecyclerViewItemExpandable<BusinessInBuildingCellExpandable.ViewHolder> {


    public final Context context;
    private ExpandableLinearLayout expandableLinearLayout;
    private ShowViewAllLinkCallback showViewAllLinkCallback;
    private ShowBookTicketCallback showBookTicketCallback;
    private BIBCellCallback callback;
    private LocationBusinessServiceOutput data;
    /**
     * Cells for the nested list. showTop2Business fills it with at most two cached entries or with
     * each item the service delivers, and onPopulateViewHolder reads it on every bind.
     */
    private List<BusinessInCell<BusinessInServiceOutput>> BusinessInCellList = new ArrayList<>();
    String businessInFilename = "";
    List<BusinessInServiceOutput> businessInSaved = new ArrayList<>();

    public BusinessInBuildingCellExpandable( Context context, LocationBusinessServiceOutput data, BIBCellCallback callback, ShowBookTicketCallback showBookTicketCallback, ShowViewAllLinkCallback showViewAllLinkCallback){
        super();
        this.context = context;
        this.data = data;
        this.callback = callback;
        this.showBookTicketCallback = showBookTicketCallback;
        this.showViewAllLinkCallback = showViewAllLinkCallback;

        BusinessInCellList.clear();
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_in_building_expandable;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder, final int position, SparseBooleanArray expandState) {
        // Binding refills this holder's own dataTop2 list, so the holder is kept out of
        // recycling and never handed to another position.
        holder.setIsRecyclable(false);

        holder.textView.setText("Businesses in This Building");
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        expandableLinearLayout = holder.expandableLayout;
        holder.expandableLayout.setInRecyclerView(true);
        holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // SparseBooleanArray.get returns false for a position never stored, so a position starts
        // collapsed until its state is recorded.
        holder.expandableLayout.setExpanded(expandState.get(position));
        holder.buttonLayout.setRotation(-90);

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBIBCellClick(data);
            }
        });

        holder.viewAll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                callback.onBIBCellClick(data);
            }
        });

        holder.buttonLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                callback.onBIBCellClick(data);
            }
        });

        // When no cells are loaded yet, the holder keeps its previous dataTop2 contents and the
        // nested list's visibility is left as it was.
        if (BusinessInCellList.size() > 0){
            holder.dataTop2.clear();
            // Every entry but the last gets a divider. With two cells, counter is 1 for the first
            // (1 < 2, divider shown) and 2 for the second (2 >= 2, divider hidden).
            int counter = 0;
            for (BusinessInCell<BusinessInServiceOutput> entry : BusinessInCellList){
                counter ++;
                if (counter >= BusinessInCellList.size()) {
                    entry.showDivider = false;
                } else {
                    entry.showDivider = true;
                }
                holder.dataTop2.add(entry);
            }
            holder.recyclerViewTop2.setVisibility(View.VISIBLE);
            // dataTop2 is the same list the nested adapter was built on, so this refresh makes it
            // redraw the copied cells.
            holder.recyclerViewAdapterTop2.notifyDataSetChanged();
        }
    }

    /**
     * Set to false as soon as any loaded business has a positive BusinessKlookList count, and
     * nothing here sets it back to true.
     */
    public boolean showBookTicket = true;

    /**
     * Returned by canReload. showTop2Business sets it to true after it shows cached cells or
     * starts a request, before any request result arrives.
     */
    public boolean reload = false;

    @Override
    public boolean canReload(){
        return reload;
    }

    @Override
    public void showTop2Business(){

        // Example: placeID "P-1" and addressID "A 2" give "P-1XA 2", and the filter below reduces
        // that to the file key "P1XA2".
        this.businessInFilename = data.placeID+"X"+data.addressID;
        String filekey = this.businessInFilename.replaceAll("[^a-zA-Z0-9]", "");
        try {

            // getFileStreamPath resolves the key in the app's private files directory, the same
            // place openFileInput reads from, so the existence check matches the read.
            File tmpFile = context.getFileStreamPath(filekey);
            if (tmpFile != null && tmpFile.exists()) {
                List<BusinessInServiceOutput> savedList;
                try (FileInputStream fis = context.openFileInput(filekey);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    // The stream holds one serialized object, which is cast unchecked to a list of
                    // service outputs. try-with-resources closes both streams even if reading
                    // throws.
                    savedList = (ArrayList<BusinessInServiceOutput>) ois.readObject();
                }

                // A null or empty saved list fires no callbacks here and falls through to the
                // server request.
                if (savedList != null && savedList.size() > 0){

                    BusinessInCellList.clear();
                    int counter = 0;
                    for(BusinessInServiceOutput item: savedList) {

                        if (BusinessKlookList.GetList(context , item.companyID) > 0){
                            showBookTicket = false;
                        }

                        BusinessInCell<BusinessInServiceOutput> cell = new BusinessInCell<>(context, item, new BusinessInCell.onBookmarkTap() {
                            @Override
                            public void action(int bookmark, String companyID) {

                            }
                        });
                        // Every cell gets bookmark -1 and a tap handler that does nothing.
                        cell.setBookmark(-1);

                            BusinessInCellList.add(cell);


                        counter += 1;
                        // Caps the preview at two cells. A saved list of five keeps only its first
                        // two entries, and the book-ticket check also covers only those.
                        if (counter >= 2) {
                            break;
                        }
                    }
                    showBookTicketCallback.onShowBookTicket(showBookTicket);
                    if (counter > 0){
                        showViewAllLinkCallback.onShowViewAll(true, data);
                        // Cached businesses are shown, so the server is not asked
                        reload = true;
                        return;
                    } else {
                        showViewAllLinkCallback.onShowViewAll(false, data);
                    }
                }

            }
        } catch (FileNotFoundException fne) {
            // All three failures only log the stack trace and fall through to the server request.
            fne.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        }


        // Nothing cached: fetch the top two businesses from the server
        BusinessInServiceInput businessInServiceInputInput;
        businessInServiceInputInput = new BusinessInServiceInput(data.countryCode, data.placeID, data.addressID, 0, 2, false);




        BusinessInService businessInService = new BusinessInService(businessInServiceInputInput) {

            @Override
            public void onSuccess(SDHttpServiceOutput<BusinessInServiceOutput> serviceOutput) {

                super.onSuccess(serviceOutput);


                // Reports showBookTicket as it stands when success arrives. The view-all link is
                // shown only when the response has at least one child.
                showBookTicketCallback.onShowBookTicket(showBookTicket);
                if (serviceOutput.childs.size() > 0){
                    showViewAllLinkCallback.onShowViewAll(true, data);
                } else {
                    showViewAllLinkCallback.onShowViewAll(false, data);
                }


            }

            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);

                showBookTicketCallback.onShowBookTicket(showBookTicket);
                // A failed request always hides the view-all link.
                showViewAllLinkCallback.onShowViewAll(false, data);
            }

            @Override
            public void onReceiveData(BusinessInServiceOutput data_received) {
                super.onReceiveData(data_received);

                if (BusinessKlookList.GetList(context , data_received.companyID) > 0){
                    showBookTicket = false;
                }

                BusinessInCell<BusinessInServiceOutput> cell = new BusinessInCell<>(context, data_received, new BusinessInCell.onBookmarkTap() {
                    @Override
                    public void action(int bookmark, String companyID) {

                    }
                });
                cell.setBookmark(-1);

                // Cells are appended without clearing the list. They show up in the nested list on
                // the next bind.
                BusinessInCellList.add(cell);
            }
        };
        businessInService.executeAsync();

        // Set immediately after the request starts, not when its callbacks run.
        reload = true;
    }

    /**
     * Inner, non-static class, so it can use the outer cell's context for the nested list's layout
     * manager.
     */
    public class ViewHolder extends SdRecyclerViewAdapterExpandable.ViewHolder {

        public TextView textView;
        public RelativeLayout buttonLayout;
        public RelativeLayout viewAll;

        public ExpandableLinearLayout expandableLayout;

        public RecyclerView recyclerViewTop2;
        public List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> dataTop2;
        public SdRecyclerViewAdapter recyclerViewAdapterTop2;

        public ViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.textView);
            buttonLayout = (RelativeLayout) itemView.findViewById(R.id.button);
            viewAll  = (RelativeLayout) itemView.findViewById(R.id.viewAll);
            expandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expandableLayout);

            recyclerViewTop2 = (RecyclerView) itemView.findViewById(R.id.recyclerViewTop2);
            dataTop2 = new ArrayList<>();
            // The adapter wraps dataTop2 itself, so filling that list and notifying the adapter is
            // how the bind updates the nested rows.
            recyclerViewAdapterTop2 = new SdRecyclerViewAdapter(dataTop2);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerViewTop2.setLayoutManager(layoutManager);
            recyclerViewTop2.setAdapter(recyclerViewAdapterTop2);


        }
    }

    /**
     * Receives the final book-ticket decision once per cache read or request result.
     */
    interface ShowBookTicketCallback {
        void onShowBookTicket(boolean show);
    }

    /**
     * Told whether to show the view-all link, along with the location data it belongs to.
     */
    interface ShowViewAllLinkCallback {
        void onShowViewAll(boolean show, LocationBusinessServiceOutput data);
    }

    /**
     * Receives the location data on any tap of the title, view-all area or button.
     */
    interface BIBCellCallback {
        void onBIBCellClick(LocationBusinessServiceOutput data);
    }
}

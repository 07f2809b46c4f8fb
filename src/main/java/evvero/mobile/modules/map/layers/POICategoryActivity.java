/*
 * Shows POI layer categories passed in through the launching intent and lets the user pick one or
 * reorder them. onResume loads the extras once and wires the adapter before initEvent registers
 * the close, tap and drag handlers. A tap copies that row's name, id and icon into the selection
 * fields, broadcasts them under the action poi_broadcast and finishes. Dragging swaps entries in
 * the shared list, and when a drag ends the whole list is serialized to the app-private file
 * POICategoryData.
 */
package evvero.mobile.modules.map.layers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import evvero.mobile.R;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.nearby.category.NearbyCategoryClickListener;
import evvero.mobile.modules.nearby.category.NearbyCategoryItemDivider;

public class POICategoryActivity extends SDActivity{

    private Context mContext;

    private TextView CloseLabel;

    private RecyclerView recyclerView;
    private POICategoryAdapter poiCategoryAdapter;
    private ArrayList<POILayerCategoryData> POICategoryData = new ArrayList<POILayerCategoryData>();

    private ItemTouchHelper itemTouchHelper;

    private String selected_category, selected_cat_id, selected_icon;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Applied before super.onCreate and setContentView so the style is already part of the
        // theme when the layout is inflated.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, /* force */ false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nearby_category_three);

        mContext = this;

        initLayout();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mContext = this;
        // A non-null adapter means initData already ran; returning here stops a later resume from
        // re-reading the intent and adding a second divider, click listener and drag helper to the
        // same RecyclerView.
        if (poiCategoryAdapter != null) return;
        // Fallback selection; initData then overwrites these three fields with the intent's string
        // extras of the same names.
        selected_category	= "Bus Stop";
        selected_cat_id		= "0";
        selected_icon		= "ic_bus";

        initData();
    }

    private void initLayout()
    {
        CloseLabel 		= 	findViewById(R.id.CloseLabel);
        recyclerView  	= 	findViewById(R.id.nearby_category_recycler_view);

        CloseLabel.setVisibility(View.GONE);
    }

    private void initData()
    {
        Intent in_intent;
        in_intent = getIntent();

        try
        {
            POICategoryData 		= 	(ArrayList<POILayerCategoryData>) in_intent.getSerializableExtra("POICategoryData");
            selected_category		= 	in_intent.getStringExtra("selected_category");
            selected_cat_id			= 	in_intent.getStringExtra("selected_cat_id");
            selected_icon			= 	in_intent.getStringExtra("selected_icon");

            // The adapter keeps this same list object, so swaps made while dragging change what is
            // shown, what a tap reads and what gets saved.
            poiCategoryAdapter = new POICategoryAdapter(POICategoryData);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new NearbyCategoryItemDivider(mContext));
            recyclerView.setAdapter(poiCategoryAdapter);

            poiCategoryAdapter.notifyDataSetChanged();

            initEvent();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
    }

    private void launchEvent()
    {
        // Sends the current selection as a broadcast; the three extras use the same keys as the
        // incoming intent.
        Intent broadcastIntent = new Intent("poi_broadcast");
        broadcastIntent.putExtra("selected_category", selected_category);
        broadcastIntent.putExtra("selected_cat_id", selected_cat_id);
        broadcastIntent.putExtra("selected_icon", selected_icon);
        mContext.sendBroadcast(broadcastIntent);
    }

    private void initEvent()
    {
        CloseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The selection is sent only when a category name is set and non-empty; otherwise
                // a warning dialog appears and the screen stays open.
                if(selected_category != null && selected_category.length() >= 1)
                {
                    launchEvent();
                    finish();
                }
                else
                {
                    UIHelper.showAlertDialog(mContext, "Warning", "You must select at least one category first");
                }
            }
        });

        recyclerView.addOnItemTouchListener(new NearbyCategoryClickListener(mContext, recyclerView, new NearbyCategoryClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // position is the row's place in the current list order, so after a drag it picks
                // the entry now shown there, not the one first loaded at that index.
                selected_category = POICategoryData.get(position).cn;
                selected_cat_id = POICategoryData.get(position).cat;
                selected_icon = POICategoryData.get(position).ico;

                launchEvent();
                finish();
            }
            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // Drag directions are up and down; the swipe flags are 0, so rows cannot be swiped away.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                0) {
            int dragFrom = -1;
            int dragTo = -1;

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                if(dragFrom == -1){
                    dragFrom =  fromPosition;
                }
                dragTo = toPosition;

                // Each call swaps the two positions; for example, dragging A from index 0 to 2 in
                // [A, B, C] through onMove(0,1) and onMove(1,2) turns the list into [B, A, C] and
                // then [B, C, A].
                Collections.swap(POICategoryData, fromPosition, toPosition);
                poiCategoryAdapter.notifyItemMoved(fromPosition, toPosition);

                return true;
            }

            @Override
            public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {


            }
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // clearView runs once the dragged row is released, so the order is written once
                // per drag rather than on every swap.
                writePOICategoryDataToMemory();
            }
        };

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    //SAVE THE CATEGORY LIST ORDER TO A PRIVATE FILE
    private void writePOICategoryDataToMemory()
    {
        try
        {
            String fileName = "POICategoryData";

            FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);

            try
            {
                // Every element must be Serializable; if one is not, writeObject throws an
                // IOException that is caught below.
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(POICategoryData);
                oos.close();
            }
            finally
            {
                // Closing fos in finally also covers a writeObject failure, where oos.close is
                // skipped.
                fos.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

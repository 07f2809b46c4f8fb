/*
 * Shows the list of nearby categories passed in the launching intent and lets the user pick one or
 * drag rows into a new order. Picking a row, or closing while a category is set, broadcasts the
 * category name and icon and then finishes the activity. Each onResume rebuilds the adapter and
 * handlers from the intent, and any exception during that setup ends the activity. When a drag
 * ends, the reordered list is serialized to a private file.
 */
package evvero.mobile.modules.nearby.category;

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

public class NearbyCategoryActivityThree extends SDActivity {
    private NearbyCategoryAdapterThree nearbyCategoryAdapterThree;
    private ArrayList<NearbyCategoryData> nearbyCategoryData = new ArrayList<>();
    private RecyclerView recyclerView;
    private Context mContext;
    private String selected_category;
    private String selected_icon;
    private TextView CloseLabel;
    private ItemTouchHelper itemTouchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so it is already in the theme when the layout
        // is inflated.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_category_three);

        mContext = NearbyCategoryActivityThree.this;

        initLayout();
    }

    @Override
    public void onResume() {
        super.onResume();

        mContext = this;
        // Reset here so that initData gives the intent's value, which is null if the extra is
        // missing.
        selected_category = "";

        initData();
    }

    private void initLayout() {
       CloseLabel           = (TextView) findViewById(R.id.CloseLabel);
       recyclerView         = (RecyclerView) findViewById(R.id.nearby_category_recycler_view);
    }

    private void initData() {
        Intent intent = getIntent();

        try {
            nearbyCategoryData  = intent.getParcelableArrayListExtra("nearbyCategoryData");
            selected_category   = intent.getStringExtra("selected_category");
            selected_icon       = intent.getStringExtra("selected_icon");

            nearbyCategoryAdapterThree = new NearbyCategoryAdapterThree(nearbyCategoryData);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

            recyclerView.setLayoutManager(mLayoutManager);
            // initData runs on every resume, so this guard stops a second divider from stacking on
            // the first.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new NearbyCategoryItemDivider(mContext));
            }
            recyclerView.setAdapter(nearbyCategoryAdapterThree);

            nearbyCategoryAdapterThree.notifyDataSetChanged();

            initEvent();
        } catch (Exception e) {
            e.printStackTrace();

            finish();
        }
    }

    private void launchEvent() {
        // Receivers must register for this exact action and read the "selected_category" and
        // "selected_icon" extras.
        Intent theIntent  = new Intent("nearby_broadcast");

        theIntent.putExtra("selected_category", selected_category);
        theIntent.putExtra("selected_icon", selected_icon);

        mContext.sendBroadcast(theIntent);
    }

    private void initEvent() {
        // ==================== Initialize Back Button ====================
        CloseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty category both lead to the same warning, so the broadcast goes
                // out only when the name has at least one character.
                if(selected_category != null) {
                    if(selected_category == null || selected_category.length() < 1) {
                        UIHelper.showAlertDialog(mContext, "Warning", "You must select at least one category first");
                    } else {
                        launchEvent();

                        NearbyCategoryActivityThree.this.finish();
                    }
                } else {
                    UIHelper.showAlertDialog(mContext, "Warning", "You must select at least one category first");
                }
            }
        });

        recyclerView.addOnItemTouchListener(new NearbyCategoryClickListener(mContext, recyclerView, new NearbyCategoryClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the list field, which drags reorder, so the row that was
                // tapped is the one read here.
                selected_category = nearbyCategoryData.get(position).cn;
                selected_icon = nearbyCategoryData.get(position).ico;

                launchEvent();

                NearbyCategoryActivityThree.this.finish();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // initEvent runs on every resume; detaching the previous helper keeps a single drag helper
        // on the list.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }

        // The drag flags are UP and DOWN and the swipe flags are 0, so rows can only be dragged
        // vertically.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

            // dragFrom is set only while it is still -1, so it keeps the first position of a drag,
            // and dragTo keeps the latest target.
            int dragFrom = -1;
            int dragTo = -1;

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                if (dragFrom == -1) {
                    dragFrom =  fromPosition;
                }

                dragTo = toPosition;

                // A drag moves an item one step at a time. Dragging row 0 to row 2 calls
                // onMove(0,1) and then onMove(1,2), so the item reaches index 2 while dragFrom
                // stays 0 and dragTo ends as 2.
                Collections.swap(nearbyCategoryData, fromPosition, toPosition);

                nearbyCategoryAdapterThree.notifyItemMoved(fromPosition, toPosition);

                // Returning true tells ItemTouchHelper that the move has already been applied to
                // the data and the adapter.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // clearView runs once when the gesture ends, so the list is saved once per drag
                // and not at every step.
                writeNearbyCategoryDataToMemory();
            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Uses Java serialization, so the list and its elements must be Serializable. Any failure,
     * including NotSerializableException, is an IOException that is only printed.
     */
    private void writeNearbyCategoryDataToMemory() {
        //Write Files
        try {
            // MODE_PRIVATE replaces any earlier contents of the file.
            FileOutputStream fos = openFileOutput("NearbyCategoryData", Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(nearbyCategoryData);
                // Closing the object stream flushes its buffered data, and the finally block
                // closes the file even if writeObject throws.
                os.close();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows bus stops passed in by intent and opens the arrival screen for a tapped stop. onCreate
 * binds the views. The first onResume loads the list from the intent and wires the adapter and
 * click handlers. Each later onResume reloads the saved notifications from an app-private file,
 * keeps only stops that still have a matching saved entry, and closes the screen when none remain.
 * The readBusNotifData flag chooses between the first load and the refresh across these calls.
 */
package evvero.mobile.modules.map.layers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import evvero.mobile.R;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.bus.BusArrivalActivityV2;
import evvero.mobile.modules.locationdetail.bus.BusArrivalNotificationData;
import evvero.mobile.modules.nearby.category.NearbyCategoryClickListener;
import evvero.mobile.modules.nearby.category.NearbyCategoryItemDivider;

public class BusTimingNotificationListActivity extends SDActivity {

    private Context mContext;

    private BusTimingNotificationListAdapter busTimingNotificationListAdapter;
    private RecyclerView recyclerView;
    private TextView TitleLabel, CloseLabel;

    private String TAG = "WorkManager";

    private ArrayList<LocationBusinessServiceOutput> busNotifDatas = new ArrayList<>();
    private ArrayList<BusArrivalNotificationData> busArrivalNotificationData = new ArrayList<>();

    /**
     * Set to true in onCreate and to false only after initData succeeds, so only the first
     * onResume of an instance builds the list from the intent.
     */
    private boolean readBusNotifData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_category_three);
        mContext = BusTimingNotificationListActivity.this;

        readBusNotifData = true;

        initLayout();
    }

    private void initLayout(){
        TitleLabel = findViewById(R.id.TitleLabel);
        TitleLabel.setText("Choose a bus stop:");
        CloseLabel = findViewById(R.id.CloseLabel);
        recyclerView = findViewById(R.id.nearby_category_recycler_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        mContext = BusTimingNotificationListActivity.this;
        // The refresh branch relies on the adapter created by initData, so it must only run after
        // initData has succeeded, which the flag ensures.
        if(readBusNotifData){
            initData();
            Log.d(TAG, "BTNLA initData");
        }else{
            Log.d(TAG, "BTNLA readBusNotifDataFromMem");
            readBusNotifDataFromMem();

            // Keep only the bus stops that still have a saved notification, without duplicates
            ArrayList<LocationBusinessServiceOutput> tempDats = new ArrayList<>();
            for(LocationBusinessServiceOutput lbso : busNotifDatas){
                Log.d(TAG, "BTNLA LBSO busStopId: " + lbso.busStopId);
                // A null list means the file was missing or unreadable. Skipping every stop leaves
                // tempDats empty, so the screen finishes below.
                if(busArrivalNotificationData == null){
                    continue;
                }
                boolean exist = false;
                for(BusArrivalNotificationData barnd : busArrivalNotificationData){
                    Log.d(TAG, "BTNLA BusArrivalNotificationData busStopId: " + barnd.busStopId);
                    // Stop ids in the list carry a "B" prefix that saved entries lack, ignoring
                    // case. For example, list id "b12345" matches saved id "12345".
                    if(lbso.busStopId.equalsIgnoreCase("B" + barnd.busStopId)){
                        // exist starts false for each stop and turns true once the stop is already
                        // in tempDats. With two saved notifications for stop 12345, the first adds
                        // it and the second finds it and adds nothing.
                        if(tempDats.size() < 1){
                            exist = false;
                        }else{
                            for(LocationBusinessServiceOutput lbso1 : tempDats){
                                if(lbso1.busStopId.equalsIgnoreCase(lbso.busStopId)){
                                    exist = true;
                                    break;
                                }
                            }
                        }

                        if(!exist){
                            tempDats.add(lbso);
                            Log.d(TAG, "BTNLA add busStopId: " + lbso.busStopId);
                        }
                    }
                }
            }

            // The filtered list keeps the order of the previous list, and the adapter is refreshed
            // with it.
            busNotifDatas = tempDats;

            if(busNotifDatas.size() > 0){
                busTimingNotificationListAdapter.UpdateData(busNotifDatas);
                busTimingNotificationListAdapter.notifyDataSetChanged();
            }else{
                finish();
            }
        }
    }

    private void initData(){
        Intent MyIntent = getIntent();
        try {
            // Any exception in this block finishes the activity and leaves readBusNotifData true.
            busNotifDatas = MyIntent.getParcelableArrayListExtra("busNotifDatas");

            busTimingNotificationListAdapter = new BusTimingNotificationListAdapter(busNotifDatas);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            // The divider is added here only. initData runs once per instance, so dividers do not
            // stack up.
            recyclerView.addItemDecoration(new NearbyCategoryItemDivider(mContext));
            recyclerView.setAdapter(busTimingNotificationListAdapter);
            busTimingNotificationListAdapter.notifyDataSetChanged();

            initEvent();

            readBusNotifData = false;
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Removes the row at pos, which must be a valid index or remove throws. It closes the screen
     * once the list is empty, and a size check guards the removal.
     */
    private void updateData(int pos){
        if(busNotifDatas != null && busTimingNotificationListAdapter != null){
            if(busNotifDatas.size() > 0){
                busNotifDatas.remove(pos);
            }
            if(busNotifDatas.size() > 0){
                busTimingNotificationListAdapter.UpdateData(busNotifDatas);
                busTimingNotificationListAdapter.notifyDataSetChanged();
            }else{
                finish();
            }
        }
    }

    private void initEvent(){
        CloseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The tap position is used as an index into busNotifDatas, so that list must stay in step
        // with the rows the adapter shows.
        recyclerView.addOnItemTouchListener(new NearbyCategoryClickListener(mContext, recyclerView, new NearbyCategoryClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "MapActivity busNotifData -> busStopId:" + busNotifDatas.get(position).busStopId);

                Intent mIntent = new Intent(mContext, BusArrivalActivityV2.class);
                // The stop is sent to BusArrivalActivityV2 under the key "data". Returning from
                // that screen triggers the refresh branch of onResume.
                mIntent.putExtra("data", (Parcelable) busNotifDatas.get(position));
                startActivity(mIntent);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    /**
     * Restores the Java-serialized list stored in app-private storage under the name
     * "busArrivalNotificationData". A missing file or any read or class error leaves the field
     * null, which onResume treats as having no saved notifications.
     */
    private void readBusNotifDataFromMem(){
        try {
            File fileTest = getFileStreamPath("busArrivalNotificationData");
            if(fileTest != null && fileTest.exists()){
                // This empty list is replaced by the deserialized one on success. If readObject
                // throws, the catch blocks set the field to null instead.
                busArrivalNotificationData = new ArrayList<>();
                FileInputStream fis = openFileInput("busArrivalNotificationData");
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    busArrivalNotificationData = (ArrayList<BusArrivalNotificationData>) is.readObject();
                    is.close();
                } finally {
                    fis.close();
                }
            }else{
                busArrivalNotificationData = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            busArrivalNotificationData = null;
        } catch (IOException e) {
            e.printStackTrace();
            busArrivalNotificationData = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            busArrivalNotificationData = null;
        }
    }
}

package evvero.mobile.modules.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.sd.SDMapSideMenuLayout;

/**
 * The settings rows in one rounded group: auto lock and profile privacy, between a header and a
 * footer. A tapped row runs its SettingsTableData. The menu button opens the side menu.
 */
public class SettingsActivity extends SDActivity {

    private SDMapSideMenuLayout mSideMenu;
    private View mSideMenuBlocker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ((TextView) findViewById(R.id.TitleBar)).setText(R.string.settings_title);
        mSideMenu = findViewById(R.id.side_menu);
        mSideMenuBlocker = findViewById(R.id.side_menu_blocker);

        List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> rows = new ArrayList<>();
        rows.add(new SettingsHeaderItem());
        // All SettingsItems share one view type, whose holder the first of them builds: auto lock
        // comes first so its row gets cell_auto_lock, which shows its own texts.
        rows.add(new SettingsItem(new AutoLockTableData(this)));
        rows.add(new SettingsItem(new PrivacySettingTableData(this)));
        rows.add(new SettingsFooterItem());

        RecyclerView recyclerView = findViewById(R.id.recycler_view_settings);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SdRecyclerViewAdapter(rows));

        mSideMenu.bindMenuButton(findViewById(R.id.MenuButton), mSideMenuBlocker);
    }
}

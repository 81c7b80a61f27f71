/*
 * Shows every tab from TabManager in a RecyclerView whose rows can be reordered by dragging. A
 * drag starts on long press or when the adapter calls onStartDrag. The adapter's current list is
 * written back to TabManager in onPause, so the new order is stored whenever the screen leaves the
 * foreground, including when it is finished.
 */
package com.lge.music.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toolbar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.music.R;
import com.lge.music.ui.adapter.TabSettingListAdapter;
import com.lge.music.ui.common.recyclerview.EmptyDecoration;
import com.lge.music.ui.common.recyclerview.MusicLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.common.recyclerview.SimpleItemTouchHelperCallback;
import com.lge.music.ui.tab.TabInfo;
import com.lge.music.ui.tab.TabManager;
import com.lge.music.util.LDBUtils;

import java.util.ArrayList;

/**
 * TabSetting Activity extends NoStatusbarInLandActivity
 */
public class TabSettingListActivity extends NoStatusbarInLandActivity implements OnStartDragListener {

    RecyclerView mRecyclerView;
    TabSettingListAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    LinearLayoutManager mLayoutManager;
    private TabManager mTabManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_setting_list_activity);
        setDynamicActionBar();
        mTabManager = new TabManager(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new EmptyDecoration(this));
        // The adapter starts from all tabs TabManager reports, and reordering then changes the
        // adapter's own list.
        ArrayList<TabInfo> musicTabInfoList = mTabManager.getAllTabInfoList();
        mAdapter = new TabSettingListAdapter(musicTabInfoList, this);
        mAdapter.setFooter(true);
        // Lets the adapter ask this activity to begin a drag through onStartDrag.
        mAdapter.setOnDragStartListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // The last argument is 1 when the adapter reports a footer and 0 otherwise.
        mLayoutManager = new MusicLinearLayoutManager(this, 0, mAdapter.hasFooter() ? 1 : 0);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        ((SimpleItemTouchHelperCallback) callback).setLongPressDragEnable(true);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        LDBUtils.sendLog(this, "Music_ManageTabs");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here rather than in onDrop stores the whole order once, however many moves were
        // made.
        mTabManager.updateTabInfos(mAdapter.getTabInfoList());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Passes the row from the adapter to the ItemTouchHelper built in onCreate, which must
        // already be attached.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onDrop() {
    }

    /**
     * Same action bar setup as the sleep timer screen, with the Manage tabs title shown in the
     * collapsed AppBarLayout.
     */
    public void setDynamicActionBar() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        appBarLayout.setAppBarTitle(getString(R.string.manage_tabs));
        appBarLayout.setExpanded(false);
    }
}

/*
 * Drawer fragment variant whose items come from getListMenuObject and are shown through a
 * RecyleViewAdapterLoadMoreReBuild with load-more, no-data and error views turned off. Selection
 * history is kept in MainMenuStack instead of in this fragment: the back handler delegates to it
 * and redraws the list when it reports a step back. A local broadcast receiver, registered in
 * onActivityCreated and dropped in onDestroy, also redraws the list when the menu changes. setUp
 * binds the DrawerLayout and toggle that the open, close, lock and configuration methods rely on.
 */
package vn.com.mimenix.projectbase.homescreenV1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.FragmentBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.adapter.RecyleViewAdapterLoadMoreReBuild;
import vn.com.mimenix.projectbase.homescreen.BaseNavigationController;
import vn.com.mimenix.projectbase.mainMenu.MainMenuObject;
import vn.com.mimenix.projectbase.mainMenu.MainMenuStack;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

public abstract class VegaNavigationDrawerFragment extends FragmentBase implements BaseNavigationController {
    protected RecyclerView mDrawerListView;
    protected View mFragmentContainerView;
    public ActionBarDrawerToggle mDrawerToggle;
    protected DrawerLayout mDrawerLayout;

    /**
     * Supplies the menu items; called each time the adapter is rebuilt.
     */
    protected abstract ArrayList<MainMenuObject> getListMenuObject();

    private RecyleViewAdapterLoadMoreReBuild<MainMenuObject> initNavigationAdapter() {

        // The items are copied into a new ArrayList typed for the adapter, which requires
        // MainMenuObject to be a VegaMediaObject subtype.
        RecyleViewAdapterLoadMoreReBuild<MainMenuObject> adapter = new RecyleViewAdapterLoadMoreReBuild<>(getActivity(),new ArrayList<VegaMediaObject>(getListMenuObject()));
        adapter.setCanLoadMore(false)
                .setShowWarningNodata(false)
                .setShowErrorWhenloadingFail(false)
                .setMarginItemAll(0);

        return adapter;
    }

    /**
     * Replaces the adapter outright without carrying a selection over; the fresh layout manager
     * also starts the list at its top.
     */
    public void onAdapterDataChange() {

        RecyleViewAdapterLoadMoreReBuild<MainMenuObject> navigationAdapter = initNavigationAdapter();

        if (navigationAdapter != null) {
            mDrawerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mDrawerListView.setAdapter(navigationAdapter);
        }
    }

    @Override
    public boolean onBackHardButtonPress() {
        boolean handled = false;
        // Only a step that MainMenuStack reports as taken is consumed here; the redraw shows the
        // selection the stack now holds.
        if (MainMenuStack.getInstant().onbackPress()) {
            if (mDrawerListView.getAdapter() != null)
                mDrawerListView.getAdapter().notifyDataSetChanged();
            handled = true;
        }
        return handled;

    }

    @Override
    public boolean onNavigationClick() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refresh the menu list whenever the main menu changes.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("base_main_menu_change_1205"));
    }

    /**
     * Redraws only the existing adapter, whose item list is a copy made at build time, so a
     * changed set of items needs onAdapterDataChange.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("base_main_menu_change_1205".equals(intent.getAction())){
                if (mDrawerListView.getAdapter() != null)
                    mDrawerListView.getAdapter().notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Any exception from unregistering is printed and ignored so super.onDestroy still runs.
        try{
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }catch (Exception ignore){
            ignore.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_navigation_drawer;
    }

    @Override
    protected void initViewObject() {
        // When the host activity is flagged destroyed the list view is not built.
        if (getActivityBase().isDestroyed)
            return;
        mDrawerListView = (RecyclerView) root.findViewById(R.id.listmenu);
        mDrawerListView.setHasFixedSize(true);
        mDrawerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        onAdapterDataChange();
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Unlike the other drawer fragment, closing the drawer delivers no pending item; it only
     * refreshes the options menu.
     */
    public void setUp(int fragmentDrawerContentId, DrawerLayout drawerLayout, Toolbar _toolbar, final ActivitiBase act) {
        mFragmentContainerView = act.findViewById(fragmentDrawerContentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerToggle = new ActionBarDrawerToggle(act, mDrawerLayout, _toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                act.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                act.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                // Hides the soft keyboard when the drawer opens so it does not cover the menu.
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    View v = act.getWindow().getDecorView();
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        };

        // Posting defers syncState until the drawer layout has run its pending work, so the toggle
        // icon matches the real state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Closes any open drawer and locks it closed so a swipe cannot reopen it; enableSwipDrawer
     * undoes the lock.
     */
    public void disableSwipDrawer() {
        mDrawerLayout.closeDrawers();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableSwipDrawer() {

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }
}

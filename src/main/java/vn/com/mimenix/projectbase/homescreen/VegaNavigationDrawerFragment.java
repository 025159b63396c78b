/*
 * Runs a navigation drawer as a fragment whose menu adapter a subclass supplies through
 * initNavigationAdapter. A menu click goes straight to the host's NavigationDrawerCallbacks when
 * the drawer is closed; when it is open, the item is parked in menuSelected and delivered from
 * onDrawerClosed once the drawer has shut. User clicks push item ids onto listIdItemSelected, and
 * the hardware back handler pops that stack to reselect the previous item. setUp binds the
 * DrawerLayout and toggle, and the methods that use them without a null check need it called
 * first.
 */
package vn.com.mimenix.projectbase.homescreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Stack;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.FragmentBase;
import vn.com.mimenix.projectbase.R;

public abstract class VegaNavigationDrawerFragment extends FragmentBase
        implements BaseNavigationController, BaseNavigationAdapter.OnSlideMenuItemClickListener {

    private RecyclerView mDrawerListView;
    private View mFragmentContainerView;
    private boolean mUserLearnedDrawer;
    /**
     * History of ids of clicked items, newest on top; only clicks flagged as user clicks are
     * pushed.
     */
    protected Stack<String> listIdItemSelected = new Stack<>();
    public ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    protected BaseNavigationAdapter navigationAdapter;
    /**
     * Item clicked while the drawer was open, kept until onDrawerClosed hands it to the callbacks
     * and clears it, so the screen changes after the drawer has closed.
     */
    private BaseMainMenuObject menuSelected = null;

    /**
     * Rebuilds the adapter and carries the selected item id over from the old adapter to the new
     * one; needs mDrawerListView built by initViewObject.
     */
    public void onAdapterDataChange() {
        // The id is read before navigationAdapter is replaced, because afterwards only the new
        // adapter is reachable.
        String idCurrentItemSelect = null;
        if (navigationAdapter != null) {
            idCurrentItemSelect = navigationAdapter.currentPositionId;
        }

        navigationAdapter = initNavigationAdapter();
        if (navigationAdapter != null) {
            if (mDrawerListView.getAdapter() == null) {
                mDrawerListView.setAdapter(navigationAdapter);
            } else {
                // Passing true makes the RecyclerView drop and recycle the views of the old
                // adapter instead of reusing them.
                mDrawerListView.swapAdapter(navigationAdapter, true);
            }
            // TextUtils.isEmpty treats null and empty alike, so the new adapter keeps its own
            // default selection when there was no earlier one.
            if (!TextUtils.isEmpty(idCurrentItemSelect)) {
                navigationAdapter.currentPositionId = idCurrentItemSelect;
                navigationAdapter.notifyDataSetChanged();
            }
        }

        if (navigationAdapter != null) {
            navigationAdapter.setOnItemClickListener(this);
        }
    }

    @Override
    public void onMenuItemClick(BaseMainMenuObject menuItem, boolean isUserClick) {
        if (isUserClick) {
            listIdItemSelected.push(menuItem.getObjectId());
        }

        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
            menuSelected = menuItem;
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        } else {
            if (navigationDrawerCallbacks != null) {
                this.navigationDrawerCallbacks.onNavigationDrawerItemSelected(menuItem);
            }
        }
    }

    @Override
    public void closeMenu() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public boolean onBackHardButtonPress() {
        boolean handled = false;
        if (listIdItemSelected.size() > 1) {
            // Pops a content fragment only while more than one back-stack entry exists, so the
            // bottom entry is kept.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            listIdItemSelected.pop();
            // navigationAdapter must be set here; the id now on top is looked up and reselected
            // without being pushed again.
            navigationAdapter.sendPositionSelect(navigationAdapter.getItemForId(listIdItemSelected.peek()), false);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onNavigationClick() {
        return false;
    }

    /**
     * Host activity, set in onAttach and cleared in onDetach; every use is null-checked because
     * drawer events can arrive while detached.
     */
    private NavigationDrawerCallbacks navigationDrawerCallbacks;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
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
     * fragmentDrawerContentId names the drawer view that isDrawerOpen, openDrawer and closeMenu
     * test or move.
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
                // Drawer events may arrive after the fragment is removed; returning early skips
                // the activity calls and leaves menuSelected undelivered.
                if (!isAdded()) {
                    return;
                }
                act.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()

                if (menuSelected != null) {
                    if (navigationDrawerCallbacks != null) {
                        navigationDrawerCallbacks.onNavigationDrawerItemSelected(menuSelected);
                    }
                    menuSelected = null;
                }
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
        // icon reflects the real open state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    protected abstract BaseNavigationAdapter initNavigationAdapter();

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(BaseMainMenuObject menuItem);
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
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // readable message.
            this.navigationDrawerCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        this.navigationDrawerCallbacks = null;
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

    /**
     * After clearing, back presses are not handled here again until two items have been clicked.
     */
    public void clearNavigationItemSelected() {
        listIdItemSelected.clear();
    }
}

/*
 * Hosts the main screen: a toolbar, a navigation drawer fragment and a content container.
 * showScreen replaces the content, prefixing home-screen back-stack tags with "Home_screen" and
 * not adding them to the back stack. canNavigationBack reads that tag on the top back-stack entry
 * to choose between an up arrow that pops the stack and the drawer toggle. A back-stack listener
 * keeps the toolbar, drawer lock and onMainScreenChangeListener in step with each change. When
 * restored after the system killed the app, onCreate starts the splash screen and finishes instead
 * of building the UI.
 */
package vn.com.mimenix.projectbase.homescreenV1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.FragmentBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.gcm.Gcm;
import vn.com.mimenix.projectbase.mainMenu.CloseMenu;
import vn.com.mimenix.projectbase.mainMenu.MainMenuStack;
import vn.com.mimenix.projectbase.util.ConstantBase;
import vn.com.mimenix.projectbase.util.FragmentTransactionBuilder;

public abstract class HomeActivityBase extends ActivitiBase implements CloseMenu {

    protected Toolbar toolbar;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    protected VegaNavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * set true if app can kill normally(by user, terminated by system)
     */
    private boolean needKillApp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // check if app killed by system(not by user)
            boolean appisKilled = savedInstanceState.getBoolean(ConstantBase.APP_IS_KILLED);
            if (appisKilled) {
                // app was killed by system, instant open splash activity to
                // check and restart app properly
                Intent startSplash = getIntentStartSplash();
                startSplash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(startSplash);
                isDestroyed = true;
                // don't let this activit can be kill
                needKillApp = false;// we handle this here
                // clear old fragment
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                finish();
                // Returning here skips setContentView and drawer setup for an activity that is
                // about to finish.
                return;
            }
        }
        setContentView(R.layout.activity_home_base);
        // The drawer fragment is committed into its container before setUp binds it to the
        // DrawerLayout.
        mNavigationDrawerFragment = getNavigationFragment();
        // Set up the drawer.
        new FragmentTransactionBuilder(R.id.navigation_drawer, getSupportFragmentManager(), mNavigationDrawerFragment)
                .commit();
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, this);
        // Uses mDrawerToggle, so it must come after setUp.
        shouldDisplayHomeUp();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // From here on, every back-stack change updates the up arrow and reports the new content
        // fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
        toolbar.setNavigationOnClickListener(onNavigationClickListener);

        setNavigationController(this, mNavigationDrawerFragment);
    }

    @Override
    public void closeDrawlerLayout() {
        mNavigationDrawerFragment.closeDrawer();
    }

    public void setDrawerLayoutRTL() {
        View view = findViewById(R.id.navigation_drawer);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.END;
    }

    public void disableAutoHideToolbar() {
        // nothing to do
    }

    /**
     * Returns false when the current content has the same class and its updateBundle accepts the
     * bundle, reusing it; otherwise replaces the content and returns true. Example: showing the
     * same fragment class twice, with updateBundle returning true, leaves the back stack
     * untouched.
     */
    protected boolean showScreen(Fragment fragment, Bundle bundle, boolean isHomeScreen) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(getMainContentViewId());
        boolean changed;
        if ((currentFragment != null) && (currentFragment instanceof FragmentBase)
                && (currentFragment.getClass() == fragment.getClass())
                && ((FragmentBase) currentFragment).updateBundle(bundle)) {
            changed = false;
        } else {
            FragmentTransactionBuilder fragmentTransactionBuilder = new FragmentTransactionBuilder(
                    getMainContentViewId(), getSupportFragmentManager(), fragment)
                    .setAgument(bundle)
                    .setBacktackTag((isHomeScreen ? "Home_screen" : "") + fragment.getClass().getName())
                    .setType(FragmentTransactionBuilder.TransactionType.REPLACE);
            // Detail screens go on the back stack so back returns to the previous screen; home
            // screens do not.
            if (!isHomeScreen) {
                fragmentTransactionBuilder.addToBackStack();
            }
            fragmentTransactionBuilder.commit();
            changed = true;
        }
        return changed;
    }

    public void showHomeScreenContent(Fragment homeContent, Bundle bundle) {
        // The listener runs only when the content was actually replaced.
        if (showScreen(homeContent, bundle, true)) {
            onMainScreenChangeListener(homeContent);
        }
    }

    public void showDetailScreen(Fragment fragment, Bundle bundle) {
        showScreen(fragment, bundle, false);
    }

    @Override
    protected boolean handlAppForceKilled() {
        // handle in child class
        return true;
    }

    public void shouldDisplayHomeUp() {
        // Enable Up button only if there are entries in the
        // back
        // stack
        boolean canBack = canNavigationBack();
        mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(!canBack);
        if (canBack) {
            mNavigationDrawerFragment.disableSwipDrawer();
        } else {
            mNavigationDrawerFragment.enableSwipDrawer();
        }
    }

    public boolean canNavigationBack() {
        // Example: with no entries last is -1 and the result is false; with three entries the
        // third is checked, and a name starting with "Home_screen" also gives false.
        int last = getSupportFragmentManager().getBackStackEntryCount() - 1;
        return last >= 0 && !isFragmentTypeHome(getSupportFragmentManager().getBackStackEntryAt(last));
    }

    protected boolean isFragmentTypeHome(FragmentManager.BackStackEntry fragmentManager) {
        return (fragmentManager.getName().startsWith("Home_screen"));
    }

    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            shouldDisplayHomeUp();
            Fragment fr = getSupportFragmentManager().findFragmentById(getMainContentViewId());
            onMainScreenChangeListener(fr);
        }
    };

    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The content fragment gets first refusal of the toolbar click.
            if (!onNavigationClick()) {
                if (canNavigationBack()) {
                    getSupportFragmentManager().popBackStack();
                    shouldDisplayHomeUp();
                } else {
                    if (mNavigationDrawerFragment.isDrawerOpen())
                        mNavigationDrawerFragment.closeDrawer();
                    else
                        mNavigationDrawerFragment.openDrawer();
                    // Resyncs the toggle icon with the drawer state after opening or closing.
                    mNavigationDrawerFragment.mDrawerToggle.syncState();
                }
            }
        }
    };

    protected abstract void onMainScreenChangeListener(Fragment fragmentType);

    protected abstract VegaNavigationDrawerFragment getNavigationFragment();

    @Override
    public int getMainContentViewId() {
        return R.id.container;
    }

    protected abstract Intent getIntentStartSplash();

    @Override
    protected boolean isHomeScreen() {
        return needKillApp;
    }

    @Override
    public boolean onBackHardButtonPress() {
        boolean handled = true;
        Fragment fragment = getSupportFragmentManager().findFragmentById(getMainContentViewId());
        // The content fragment handles back first; if it does not, a non-home entry is popped, and
        // false tells the caller that back was not consumed.
        if (fragment == null || !(fragment instanceof FragmentBase) || !((FragmentBase) fragment).onBackPress()) {
            if (canNavigationBack()) {
                getSupportFragmentManager().popBackStack();
            } else {
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public boolean onNavigationClick() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getMainContentViewId());
        // Lets the content fragment take the toolbar click; false when there is none or it is not
        // a FragmentBase.
        return fragment != null && fragment instanceof FragmentBase && ((FragmentBase) fragment).onNavigationClick();
    }

    @Override
    protected Gcm getGcmUtil() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Clears the selection list of MainMenuStack before the activity is torn down.
        MainMenuStack.getInstant().clearListSelected();

        super.onDestroy();
    }

    public void closeDrawerLayout() {
        // Checks for null, since the drawer fragment is never created on the killed-and-restored
        // path.
        if(mNavigationDrawerFragment!=null) mNavigationDrawerFragment.closeDrawer();
    }
}

/*
 * Home activity base hosting a navigation drawer fragment beside a main content container. The
 * content back stack drives navigation: entries named with the "Home_screen" prefix count as the
 * root. So the Up arrow, back key and toolbar navigation pop only above that root, and otherwise
 * the navigation click toggles the drawer. Every back stack change refreshes the drawer indicator
 * and reports the visible content fragment to the subclass. When restored after the process was
 * killed, it relaunches the splash intent and finishes instead of building the layout.
 */
package vn.com.mimenix.projectbase.homescreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.FragmentBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.gcm.Gcm;
import vn.com.mimenix.projectbase.util.ConstantBase;
import vn.com.mimenix.projectbase.util.FragmentTransactionBuilder;

public abstract class HomeActivityBase extends ActivitiBase implements VegaNavigationDrawerFragment.NavigationDrawerCallbacks {

	protected VegaNavigationDrawerFragment mNavigationDrawerFragment;
	protected Toolbar toolbar;
	private boolean needKillApp = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// APP_IS_KILLED in restored state means the process died, so the screen is not rebuilt
			// from stale fragments.
			boolean appisKilled = savedInstanceState.getBoolean(ConstantBase.APP_IS_KILLED);
			if (appisKilled) {
				Intent intent = getIntentStartSplash();
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				isDestroyed = true;
				// Clearing needKillApp makes isHomeScreen return false for this finishing
				// instance.
				needKillApp = false;
				getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
				finish();
				// Returns before setContentView, so no drawer or toolbar is set up on this path.
				return;
			}
		}

		setContentView(R.layout.activity_home_base);
		
		
		
		mNavigationDrawerFragment = getNavigationFragment();
		FragmentTransactionBuilder builder = new FragmentTransactionBuilder(R.id.navigation_drawer, getSupportFragmentManager(),
				mNavigationDrawerFragment);
		builder.commit();
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, HomeActivityBase.this);
		
		// Relies on mNavigationDrawerFragment, which is assigned above.
		shouldDisplayHomeUp();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

		toolbar.setNavigationOnClickListener(onNavigationClickListener);
		setNavigationController(this, mNavigationDrawerFragment);

	}

	protected abstract VegaNavigationDrawerFragment getNavigationFragment();

	public void disableAutoHideToolbar() {
	}

	protected void showScreen(Fragment fragment, Bundle bundle, boolean isHomeScreen) {

		Fragment frag = getSupportFragmentManager().findFragmentById(getMainContentViewId());
		// A new transaction is committed only when the shown fragment cannot take the bundle in
		// place. For example, showing the same FragmentBase class again, where updateBundle
		// returns true, just updates the existing fragment.
		if (frag == null || !(frag instanceof FragmentBase) || frag.getClass() != fragment.getClass()
				|| !((FragmentBase) frag).updateBundle(bundle)) {

			FragmentTransactionBuilder transactionBuilder = new FragmentTransactionBuilder(getMainContentViewId(), getSupportFragmentManager(), fragment)
					.setAgument(bundle).setBacktackTag((isHomeScreen ? "Home_screen" : "") + fragment.getClass().getName())
					.setType(FragmentTransactionBuilder.TransactionType.REPLACE);
			// Home content is not pushed onto the back stack, while details are, so back and Up
			// can pop them.
			if (!isHomeScreen)
				transactionBuilder.addToBackStack();
			transactionBuilder.commit();
		}
	}

	public void showHomeScreenContent(Fragment homeContent, Bundle bundle) {
		showScreen(homeContent, bundle, true);
	}

	public void showDetailScreen(Fragment fragment, Bundle bundle) {
		showScreen(fragment, bundle, false);
	}

	@Override
	protected boolean handlAppForceKilled() {
		return true;
	}

	public void shouldDisplayHomeUp() {
		// Enable Up button only if there are entries in the back stack
		boolean canback = canNavigationBack();
		// The drawer icon shows at the root, and the Up arrow and disabled swiping show above it.
		mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(!canback);
		if (canback) {
			mNavigationDrawerFragment.disableSwipDrawer();
		} else {
			mNavigationDrawerFragment.enableSwipDrawer();
		}
	}

	public boolean canNavigationBack() {

		int iLastFragment = getSupportFragmentManager().getBackStackEntryCount() - 1;
		// With an empty stack the count is 0, so iLastFragment is -1 and the result is false. A
		// home-named top entry also gives false.
		boolean canBack = !(iLastFragment < 0 || isFragmentTypeHome(getSupportFragmentManager().getBackStackEntryAt(iLastFragment)));
		return canBack;
	}

	protected boolean isFragmentTypeHome(FragmentManager.BackStackEntry backstackEntry) {

		return backstackEntry.getName().startsWith("Home_screen");
	}

	private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			shouldDisplayHomeUp();

			Fragment contentFragment = getSupportFragmentManager().findFragmentById(getMainContentViewId());
			onMainScreenChangeListener(contentFragment);
		}
	};

	protected abstract void onMainScreenChangeListener(Fragment contentFragment) ;

	private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The order is: the fragment's own handler first, then popping a detail, then toggling
			// the drawer.
			if (onNavigationClick()) {
				return;
			} else if (canNavigationBack()) {
				getSupportFragmentManager().popBackStack();
				shouldDisplayHomeUp();
			} else {

				if (mNavigationDrawerFragment.isDrawerOpen())
					mNavigationDrawerFragment.closeDrawer();
				else
					mNavigationDrawerFragment.openDrawer();
				// Keeps the toggle icon in step with the drawer state just changed.
				mNavigationDrawerFragment.mDrawerToggle.syncState();
			}
		}
	};

	@Override
	public int getMainContentViewId() {
		return R.id.container;
	}

	protected abstract Intent getIntentStartSplash();

	@Override
	protected boolean isHomeScreen() {
		// This is true except on the killed-restore path.
		return needKillApp;
	}

	@Override
	public boolean onBackHardButtonPress() {
		Fragment currentMainFragment = getSupportFragmentManager().findFragmentById(getMainContentViewId());
		// The content fragment gets the first chance to consume back, then a detail entry is
		// popped. Returning false leaves the event to the caller.
		if (currentMainFragment != null && currentMainFragment instanceof FragmentBase && ((FragmentBase) currentMainFragment).onBackPress()) {
			return true;
		}
		if (canNavigationBack()) {
			getSupportFragmentManager().popBackStack();
			return true;
		}
		return false;
	}

	@Override
	public boolean onNavigationClick() {
		Fragment currentMainFragment = getSupportFragmentManager().findFragmentById(getMainContentViewId());
		return currentMainFragment != null && currentMainFragment instanceof FragmentBase && ((FragmentBase) currentMainFragment).onNavigationClick();
	}

	@Override
	protected Gcm getGcmUtil() {
		// Returns null, so this base supplies no Gcm helper.
		return null;
	}

}

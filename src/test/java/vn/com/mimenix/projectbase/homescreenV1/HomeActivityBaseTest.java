/*
 * Robolectric tests of the older home-screen base class. Home plugs in a Drawer whose
 * MainMenuObject entries A and B each carry a click listener that shows a TestScreens content
 * screen, and Menu renders rows with a "> " mark on the selected one. The first test walks the
 * menu and detail back stack until the activity finishes, and checks that the drawer indicator is
 * off while a detail screen is on top. The second test drives the activity's progress dialog,
 * toast, alert and title helpers, then shows Confirm, a DialogFragmentBase subclass.
 */
package vn.com.mimenix.projectbase.homescreenV1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.DialogFragmentBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.TestScreens;
import vn.com.mimenix.projectbase.mainMenu.MainMenuObject;
import vn.com.mimenix.projectbase.mainMenu.MainMenuViewHolder;
import vn.com.mimenix.projectbase.network.AutoValidateListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class HomeActivityBaseTest {
    public static class Home extends HomeActivityBase {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be in place before super.onCreate builds the window.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected VegaNavigationDrawerFragment getNavigationFragment() {
            return new Drawer();
        }

        @Override
        protected void onMainScreenChangeListener(Fragment fragmentType) {
        }

        @Override
        protected Intent getIntentStartSplash() {
            return new Intent();
        }

        @Override
        public void autoLoginWhenSesstionTimeout(AutoValidateListener validateListener) {
        }
    }

    public static class Drawer extends VegaNavigationDrawerFragment {
        @Override
        protected ArrayList<MainMenuObject> getListMenuObject() {
            ArrayList<MainMenuObject> menu = new ArrayList<>();
            for (final String id : new String[]{"A", "B"}) {
                // Each listener captures its own id and calls back into the hosting activity, so
                // this drawer only works inside Home; getActivity gives null once the fragment is
                // detached.
                menu.add(new Menu(id).setOnMenuClickListener(() ->
                        ((Home) getActivity()).showHomeScreenContent(TestScreens.Content.named(id), null)));
            }
            return menu;
        }
    }

    static class Menu extends MainMenuObject {
        Menu(String id) {
            // title is the inherited field. It doubles as the id returned by getId and as the row
            // label.
            title = id;
        }

        @Override
        public String getId() {
            return title;
        }

        @Override
        public int getItemLayoutId(int viewType) {
            // simple_list_item_2 has text1 and text2; only text1 is written, and the test reads
            // it.
            return android.R.layout.simple_list_item_2;
        }

        @Override
        public MainMenuViewHolder getViewItemViewHolder(int type, ViewGroup viewGroup) {
            return new MainMenuViewHolder(viewGroup) {
                @Override
                protected void bindViewSelected(MainMenuObject object) {
                    ((TextView) itemView.findViewById(android.R.id.text1)).setText("> " + object.title);
                }

                @Override
                protected void bindViewUnselected(MainMenuObject object) {
                    ((TextView) itemView.findViewById(android.R.id.text1)).setText(object.title);
                }
            };
        }
    }

    /**
     * Dialog fragment whose layout is simple_list_item_1, a single TextView. So root is cast
     * straight to TextView, and the test finds it again by android.R.id.text1.
     */
    public static class Confirm extends DialogFragmentBase {
        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initViewObject() {
            // Window.requestFeature throws once the window has content, so this call depends on
            // initViewObject running before the dialog's content view is set.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            ((TextView) root).setText("Sure?");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerMenuSwitchesScreensAndBackWalksDetailThenMenuHistory() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.listmenu);
        menu.getChildAt(0).performClick();
        idle();
        menu.getChildAt(1).performClick();
        idle();
        assertEquals("B", TestScreens.shown(home));
        // Rows inflate simple_list_item_2, so the label is read from text1 rather than from the
        // row view itself.
        assertEquals("> B", ((TextView) menu.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        home.showDetailScreen(TestScreens.Content.named("detail"), null);
        idle();
        assertEquals("detail", TestScreens.shown(home));
        // With a detail screen on top, the drawer indicator is off; going back to B turns it on
        // again.
        assertFalse(home.mNavigationDrawerFragment.mDrawerToggle.isDrawerIndicatorEnabled());

        home.onBackPressed();
        idle();
        assertEquals("B", TestScreens.shown(home));
        assertTrue(home.mNavigationDrawerFragment.mDrawerToggle.isDrawerIndicatorEnabled());
        home.onBackPressed();
        idle();
        assertEquals("A", TestScreens.shown(home));
        // Only A is left in the history, so this back press finishes the activity instead of
        // showing another screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void screenShowsProgressToastAlertTitleAndDialogFragment() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // No idle is needed between show and hide; the test expects both to act at once on the
        // latest dialog.
        home.showProgressDialog("Loading", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        home.hideProgressDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        home.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        home.showAlert("Try again");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Try again", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        home.setActionBarTitle("Profile", true);
        // setActionBarTitle with true is expected to upper-case the title, so "Profile" becomes
        // "PROFILE".
        assertEquals("PROFILE", home.getSupportActionBar().getTitle().toString());

        new Confirm().show(home.getSupportFragmentManager(), "confirm");
        // DialogFragment.show commits a fragment transaction, so the dialog appears only after the
        // looper runs.
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("Sure?", ((TextView) confirm.findViewById(android.R.id.text1)).getText().toString());
    }
}

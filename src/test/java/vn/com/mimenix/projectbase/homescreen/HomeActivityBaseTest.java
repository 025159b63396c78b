/*
 * Robolectric test of the drawer-driven home screen. A Home subclass supplies a two-item Drawer
 * whose rows are plain TextViews, and choosing an item shows a TestScreens content screen named
 * after the item's id. The test selects A and then B, pushes a detail screen, and presses back
 * twice, expecting B and then A, with the "> " mark following the shown item. After every step,
 * idle() drains the main looper before anything is asserted.
 */
package vn.com.mimenix.projectbase.homescreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.TestScreens;
import vn.com.mimenix.projectbase.network.AutoValidateListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class HomeActivityBaseTest {
    public static class Home extends HomeActivityBase {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the window built there gets an AppCompat theme without
            // an action bar.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected VegaNavigationDrawerFragment getNavigationFragment() {
            return new Drawer();
        }

        @Override
        public void onNavigationDrawerItemSelected(BaseMainMenuObject menuItem) {
            // Shows the content screen named by the clicked item's id; for example, item B shows
            // the screen the test later reads back as "B".
            showHomeScreenContent(TestScreens.Content.named(menuItem.getObjectId()), null);
        }

        @Override
        protected void onMainScreenChangeListener(Fragment contentFragment) {
        }

        @Override
        protected Intent getIntentStartSplash() {
            return new Intent();
        }

        @Override
        public void autoLoginWhenSesstionTimeout(AutoValidateListener validateListener) {
        }
    }

    /**
     * Menu entry holding only its id; getObjectId hands it to the adapter's bind methods and to
     * onNavigationDrawerItemSelected.
     */
    static class Item extends BaseMainMenuObject {
        final String id;

        Item(String id) {
            this.id = id;
        }

        @Override
        public String getObjectId() {
            return id;
        }
    }

    public static class Drawer extends VegaNavigationDrawerFragment {
        @Override
        protected BaseNavigationAdapter initNavigationAdapter() {
            return new BaseNavigationAdapter(new ArrayList<>(Arrays.asList(new Item("A"), new Item("B")))) {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Each row is a bare TextView, so the test casts a RecyclerView child straight
                    // to TextView to read its label.
                    return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                    };
                }

                @Override
                protected boolean isNeedhandleItem(String optionId) {
                    // Returns true for every id, so a click on either row is handled.
                    return true;
                }

                // The selected row reads "> " plus the id, for example "> B"; unselected rows show
                // the id alone.
                @Override
                public void onBindViewHolderNavigationSelected(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText("> " + getObject(position).getObjectId());
                }

                @Override
                public void onBindViewHolderNavigationUnselected(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(getObject(position).getObjectId());
                }
            };
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work such as fragment transactions
        // finishes before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerMenuSwitchesScreensAndBackReturnsToThePreviousItem() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView menu = home.findViewById(R.id.listmenu);
        // Rows 0 and 1 hold A and B. Selecting A first puts it in the history that the second back
        // press returns to.
        menu.getChildAt(0).performClick();
        idle();
        menu.getChildAt(1).performClick();
        idle();
        assertEquals("B", TestScreens.shown(home));
        assertEquals("> B", ((TextView) menu.getChildAt(1)).getText().toString());

        home.showDetailScreen(TestScreens.Content.named("detail"), null);
        idle();
        // The first back press only removes the detail screen, leaving B shown.
        home.onBackPressed();
        idle();
        assertEquals("B", TestScreens.shown(home));
        home.onBackPressed();
        idle();
        assertEquals("A", TestScreens.shown(home));
        // Going back to A also moves the selection mark to row 0.
        assertEquals("> A", ((TextView) menu.getChildAt(0)).getText().toString());
    }
}

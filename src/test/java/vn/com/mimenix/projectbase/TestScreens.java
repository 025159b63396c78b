/*
 * Supplies the activity and fragment the screen tests place content in. Host is an ActivitiBase
 * with push and force-kill handling stubbed and the window's content frame as its container;
 * Content is a FragmentListBase whose title and single row both come from its name argument. shown
 * reads back the title of whichever fragment sits in that container.
 */
package vn.com.mimenix.projectbase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.adapterV1.RecyleViewAdapterLoadMoreReBuildV1;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

/** Content screens the home-screen tests put in the container: a titled list of one row. */
public class TestScreens {
    /** A plain screen on ActivitiBase. */
    public static class Host extends ActivitiBase {
        @Override
        protected boolean handlAppForceKilled() {
            return true;
        }

        @Override
        protected vn.com.mimenix.projectbase.gcm.Gcm getGcmUtil() {
            // Null means no push helper; GcmTest's screen overrides this to supply one.
            return null;
        }

        @Override
        public int getMainContentViewId() {
            // android.R.id.content is the frame setContentView fills, so fragments go straight
            // into the window's content.
            return android.R.id.content;
        }

        @Override
        public void autoLoginWhenSesstionTimeout(vn.com.mimenix.projectbase.network.AutoValidateListener validateListener) {
        }
    }

    public static class Content extends FragmentListBase {
        /**
         * The name goes into the arguments so it outlives fragment recreation and is read by both
         * initViewObject and getAdapter.
         */
        public static Content named(String name) {
            Content content = new Content();
            Bundle args = new Bundle();
            args.putString("name", name);
            content.setArguments(args);
            return content;
        }

        @Override
        protected void initViewObject() {
            super.initViewObject();
            setTitleList(getArguments().getString("name"));
        }

        @Override
        protected RecyclerView.Adapter<?> getAdapter() {
            TestRow row = new TestRow();
            row.title = "row of " + getArguments().getString("name");
            ArrayList<VegaMediaObject> rows = new ArrayList<>();
            rows.add(row);
            // Load more is turned off, so the list stays at this one row.
            return new RecyleViewAdapterLoadMoreReBuildV1(getActivity(), rows).setCanLoadMore(false);
        }

        @Override
        protected RecyclerView.LayoutManager getLayoutManager() {
            return new LinearLayoutManager(getActivity());
        }
    }

    /** The title of the content screen shown in the container. */
    public static String shown(ActivitiBase activity) {
        // Requires a fragment in the container whose view has R.id.title_list; otherwise this
        // throws a NullPointerException.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(activity.getMainContentViewId());
        return ((TextView) fragment.getView().findViewById(R.id.title_list)).getText().toString();
    }
}

/*
 * Exercises three older paging adapters against a local server that serves a five-item list in
 * pages, or an error code while failing is set. Each test wires an adapter to a view 60 pixels
 * tall in a fresh activity, then repeatedly scrolls to or selects the last position inside
 * waitFor, which is what asks the adapter for its next page. The checks cover the loaded count,
 * the titles and the footer row shown on error.
 */
package vn.com.mimenix.projectbase.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.TestRow;
import vn.com.mimenix.projectbase.TestServer;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/** The older list adapters on the old request layer (NewApiBase, VegaRequest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class LoadMoreAdaptersTest {
    /**
     * Read on the server thread at each request, hence volatile; once set, every later request
     * gets code 3.
     */
    private volatile boolean failing;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each request gets s.page(5), so with two items per page the pages hold 2, 2 and 1 items.
        TestServer server = new TestServer(s -> failing ? "{\"code\":3,\"message\":\"down\"}" : s.page(5));
        ApplicationBase.baseUrl = server.baseUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        RequestUtil.clearInstant();
    }

    private RecyclerView recycler(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A height of 60 pixels lays out only a few rows, so reaching the end needs explicit
        // scrolling.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        list.setAdapter(adapter);
        return list;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void recyclerAdapterLoadsPagesWhenScrolledToTheEnd() throws Exception {
        BaseAdapterListContent<TestRow.Holder, TestRow> adapter = new BaseAdapterListContent<>(activity,
                android.R.layout.simple_list_item_1, TestRow.Holder::new);
        adapter.setClassType(TestRow.class).setItemLoadPerPage(2).setMethod("list");
        RecyclerView list = recycler(adapter);
        // Scrolling inside the condition repeats the end-of-list trigger on every poll, because
        // each page can only be asked for after the previous one has arrived.
        TestServer.waitFor(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getRealItemCount() == 5;
        });
        // With all five loaded, getItemCount equals the real count, so no loading footer is left.
        assertEquals(5, adapter.getItemCount());
        assertEquals("item4", adapter.getObject(4).title);
        // After the last scroll the final child laid out is the last item's row.
        assertEquals("item4", title(list.getChildAt(list.getChildCount() - 1)));
    }

    @Test
    public void rebuildAdapterShowsErrorRowWhenTheNextPageFails() throws Exception {
        RecyleViewAdapterLoadMoreReBuild<TestRow> adapter = new RecyleViewAdapterLoadMoreReBuild<TestRow>(activity)
                .setClassLoadMoreType(TestRow.class).setItemLoadPerPage(2).setMethod("list");
        RecyclerView list = recycler(adapter);
        // The first page must arrive before failing is set, so that only the second page fails.
        TestServer.waitFor(() -> adapter.getRealItemCount() == 2);
        failing = true;
        TestServer.waitFor(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return list.findViewById(R.id.tv_load_data_error) != null;
        });
        // Two real items plus one error row make 3.
        assertEquals(2, adapter.getRealItemCount());
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void listViewAdaptersPageAndBindRows() throws Exception {
        // Each row is built through a one-item ListViewAdapterLoadMoreRebuild, so both list-view
        // adapters are covered in one run.
        EndlessListViewAdapter<TestRow> endless = new EndlessListViewAdapter<TestRow>(activity, "list", TestRow.class) {
            @Override
            protected View getItemView(int position, View convertView, ViewGroup parent) {
                TestRow row = getObject(position);
                return new ListViewAdapterLoadMoreRebuild<>(activity, new ArrayList<>(Arrays.asList(row)))
                        .getView(0, null, parent);
            }
        };
        endless.withNumberItemPerpage(2);
        ListView list = new ListView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        list.setAdapter(endless);
        TestServer.waitFor(() -> {
            // setSelection on the last position does for ListView what scrollToPosition does for
            // RecyclerView.
            list.setSelection(endless.getCount() - 1);
            return endless.getRealCount() == 5;
        });
        assertEquals(5, endless.getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("item" + i, endless.getObject(i).title);
        }
        // A null convertView makes getView build the row afresh through getItemView.
        assertEquals("item4", title(endless.getView(4, null, list)));
    }
}

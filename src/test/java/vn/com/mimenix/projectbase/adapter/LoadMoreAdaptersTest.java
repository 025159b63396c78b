/*
 * Robolectric tests that drive the paging list adapters against a local TestServer. Each test
 * builds an Activity and points ApplicationBase.baseUrl at the server. It then attaches an adapter
 * to a RecyclerView or ListView and polls with TestServer.waitFor, scrolling to the last row on
 * each poll so the adapter asks for its next page. The server's lambda picks each answer from the
 * shared volatile fields `failing` and `failFrom`: a page built by s.page(5), or an error body
 * with code 3. The adapters page two rows at a time, so five rows take three requests. tearDown
 * calls RequestUtil.clearInstant after every test.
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
import java.util.concurrent.CountDownLatch;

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
import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/** The older list adapters on the old request layer (NewApiBase, VegaRequest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class LoadMoreAdaptersTest {
    /**
     * Written by a test and read inside the server's answer lambda; while true, every request gets
     * the code 3 error body, whatever its offset.
     */
    private volatile boolean failing;
    /** Pages from this offset on fail. */
    private volatile int failFrom = Integer.MAX_VALUE;
    private TestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Because of the short-circuit ||, the offset is parsed only when `failing` is false. With
        // failFrom = 2, a request with offset "0" gets the page and one with offset "2" gets the
        // error.
        server = new TestServer(s -> failing || Integer.parseInt(s.lastForm.get("offset")) >= failFrom
                ? "{\"code\":3,\"message\":\"down\"}" : s.page(5));
        // Must be set before any adapter is built, because the adapters read this static to find
        // where to send their requests.
        ApplicationBase.baseUrl = server.baseUrl();
        // setup() runs the activity through its lifecycle so that setContentView and layout passes
        // work on the views built below.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        RequestUtil.clearInstant();
    }

    /**
     * A list only 60 px high lays out just a few rows, so a test has to scroll to reach the end;
     * aClickAfterARemovalGivesTheRowsNewPosition raises the height when it needs every row on
     * screen.
     */
    private RecyclerView recycler(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Reads text1, the text view of android.R.layout.simple_list_item_1, which both adapters here
     * inflate for their rows.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Two rows per page and the request method "list"; setClassType gives the class each JSON row
     * is turned into.
     */
    private BaseAdapterListContent<TestRow.Holder, TestRow> recyclerAdapter() {
        BaseAdapterListContent<TestRow.Holder, TestRow> adapter = new BaseAdapterListContent<>(activity,
                android.R.layout.simple_list_item_1, TestRow.Holder::new);
        adapter.setClassType(TestRow.class).setItemLoadPerPage(2).setMethod("list");
        return adapter;
    }

    private RecyleViewAdapterLoadMoreReBuild<TestRow> rebuildAdapter() {
        return new RecyleViewAdapterLoadMoreReBuild<TestRow>(activity).setClassLoadMoreType(TestRow.class)
                .setItemLoadPerPage(2).setMethod("list");
    }

    /** Shows the adapter and scrolls to its end, page after page, until it has `count` rows; gives the last item's row. */
    private View lastItemWhenPaged(RecyclerView.Adapter<?> adapter, int count) throws Exception {
        RecyclerView list = recycler(adapter);
        // Each poll scrolls to the current last position, which may be a loading or error row, so
        // the adapter keeps asking for pages until the item count equals `count`.
        TestServer.waitFor(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getItemCount() == count;
        });
        // The loop can stop before the last row is laid out, so the list is scrolled to it again
        // and the test waits for its holder to be bound.
        list.scrollToPosition(count - 1);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(count - 1) != null);
        return list.findViewHolderForAdapterPosition(count - 1).itemView;
    }

    /** With no error row shown, a failed page leaves the list ending on its last item. */
    @Test
    public void withTheErrorRowOffAFailedPageLeavesTheLastItem() throws Exception {
        // The first page (offset 0) gives item0 and item1, and the second (offset 2) fails; with
        // the error row off, the list stops at two items and its last is item1, for both adapter
        // kinds.
        failFrom = 2;
        assertEquals("item1", title(lastItemWhenPaged(recyclerAdapter().setShowErrorWhenloadingFail(false), 2)));
        assertEquals("item1", title(lastItemWhenPaged(rebuildAdapter().setShowErrorWhenloadingFail(false), 2)));
    }

    /** Shows the adapter, reloads it while its second page is on its way, and waits for its first page. */
    private void reloadWhileTheSecondPageLoads(RecyclerView.Adapter<?> adapter, Runnable reload) throws Exception {
        // A fresh latch with count 1 is set before the list is shown; it is counted down only
        // after the reload has run.
        server.holdSecondPage = new CountDownLatch(1);
        RecyclerView list = recycler(adapter);
        TestServer.waitFor(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return server.secondPageAsked;
        });
        // The reload runs after the server saw the second page's request and before the latch is
        // released.
        reload.run();
        server.holdSecondPage.countDown();
        // 3 is one more than the two rows of a first page; the caller then checks that the list
        // starts at item0.
        TestServer.waitFor(() -> adapter.getItemCount() == 3);
    }

    /** A reload while a page is on its way starts the list over from its first item. */
    @Test
    public void recyclerAdapterReloadedWhileLoadingStartsOver() throws Exception {
        BaseAdapterListContent<TestRow.Holder, TestRow> adapter = recyclerAdapter();
        reloadWhileTheSecondPageLoads(adapter, adapter::reloadContent);
        assertEquals("item0", adapter.getObject(0).title);
    }

    @Test
    public void rebuildAdapterReloadedWhileLoadingStartsOver() throws Exception {
        RecyleViewAdapterLoadMoreReBuild<TestRow> adapter = rebuildAdapter();
        reloadWhileTheSecondPageLoads(adapter, adapter::reloadContent);
        assertEquals("item0", adapter.getObject(0).title);
    }

    /** A row clicked after a row above it was removed is reported at its new position. */
    @Test
    public void aClickAfterARemovalGivesTheRowsNewPosition() throws Exception {
        ArrayList<VegaMediaObject> rows = new ArrayList<>();
        for (String title : new String[] {"a", "b", "c"}) {
            rows.add(TestRow.titled(title));
        }
        RecyleViewAdapterLoadMoreReBuild<TestRow> adapter = new RecyleViewAdapterLoadMoreReBuild<TestRow>(activity, rows)
                .setCanLoadMore(false);
        int[] clicked = {-1};
        adapter.setIemClickListener((holder, position) -> clicked[0] = position);
        RecyclerView list = recycler(adapter);
        // A 1000 px list lays out all three rows, which the wait below needs before b's view can
        // be taken.
        list.getLayoutParams().height = 1000;
        list.requestLayout();
        TestServer.waitFor(() -> list.getChildCount() == 3);
        View b = list.findViewHolderForAdapterPosition(1).itemView;
        // After the removal, RecyclerView shows b's same view at position 0. The click must report
        // 0, the new position, not 1, the position the view was bound at.
        adapter.removeItem(0);
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView == b);
        b.performClick();
        assertEquals(0, clicked[0]);
    }

    @Test
    public void recyclerAdapterLoadsPagesWhenScrolledToTheEnd() throws Exception {
        BaseAdapterListContent<TestRow.Holder, TestRow> adapter = recyclerAdapter();
        RecyclerView list = recycler(adapter);
        TestServer.waitFor(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            // Polling stops on the real row count, which leaves out any loading or error row.
            return adapter.getRealItemCount() == 5;
        });
        // After the last page, the item count equals the five real rows, so no extra row is left
        // at the end.
        assertEquals(5, adapter.getItemCount());
        assertEquals("item4", adapter.getObject(4).title);
        assertEquals("item4", title(list.getChildAt(list.getChildCount() - 1)));
    }

    @Test
    public void rebuildAdapterShowsErrorRowWhenTheNextPageFails() throws Exception {
        RecyleViewAdapterLoadMoreReBuild<TestRow> adapter = rebuildAdapter();
        RecyclerView list = recycler(adapter);
        TestServer.waitFor(() -> adapter.getRealItemCount() == 2);
        // Set only after the first page arrived, so just the next page fails.
        failing = true;
        TestServer.waitFor(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return list.findViewById(R.id.tv_load_data_error) != null;
        });
        assertEquals(2, adapter.getRealItemCount());
        // The real rows stay at 2; the one extra item is the error row found by
        // R.id.tv_load_data_error.
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void listViewAdaptersPageAndBindRows() throws Exception {
        // Each row is built by a one-item ListViewAdapterLoadMoreRebuild, so its getView binding
        // is checked along with the endless adapter's paging.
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
        // setSelection scrolls the ListView to the current last position, which makes the endless
        // adapter ask for more until it holds all five rows.
        TestServer.waitFor(() -> {
            list.setSelection(endless.getCount() - 1);
            return endless.getRealCount() == 5;
        });
        assertEquals(5, endless.getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("item" + i, endless.getObject(i).title);
        }
        assertEquals("item4", title(endless.getView(4, null, list)));
    }
}

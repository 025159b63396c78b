/*
 * Robolectric tests for RecyleViewAdapterLoadMoreReBuildV1. Each test calls show(), which starts a
 * TestServer whose answer depends on the volatile `mode`, and then drives the list by scrolling
 * and waiting. show() sets up an activity with a 60 px RecyclerView and an adapter that pages two
 * rows under method "list", with a converter that turns every row into TestRow. Tests change
 * `mode` while the adapter runs to switch the server between full pages, a failing second page, an
 * empty list and errors.
 */
package vn.com.mimenix.projectbase.adapterV1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class RecyleViewAdapterLoadMoreReBuildV1Test {
    /**
     * Read by the server's lambda for every request, so a test can change the server's answers
     * while the adapter is running.
     */
    private volatile String mode = "list";
    private TestServer server;
    private RecyclerView list;

    @After
    public void tearDown() {
        RequestUtil.clearInstant();
    }

    private RecyleViewAdapterLoadMoreReBuildV1 show() throws Exception {
        // && binds tighter than ||, so this is "list" or ("one page" and the offset is not "2").
        // "empty" gives code 0 with an empty data array, and any other mode, such as "error",
        // gives code 9.
        server = new TestServer(s -> mode.equals("list") || mode.equals("one page") && !s.lastForm.get("offset").equals("2") ? s.page(5)
                : mode.equals("empty") ? "{\"code\":0,\"message\":\"\",\"data\":[]}" : "{\"code\":9,\"message\":\"down\"}");
        ApplicationBase.baseUrl = server.baseUrl();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
        RecyleViewAdapterLoadMoreReBuildV1 adapter = new RecyleViewAdapterLoadMoreReBuildV1(activity)
                .setItemLoadPerPage(2).setMethod("list").setJsonConverter(new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject jsonObject) {
                        return TestRow.class;
                    }
                });
        list.setAdapter(adapter);
        return adapter;
    }

    private String title(int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.text1))
                .getText().toString();
    }

    /**
     * Each call lets the adapter fetch at most one page: the scroll triggers the request and the
     * waits let its answer reach the list.
     */
    private void scrollToEndAndWait(RecyleViewAdapterLoadMoreReBuildV1 adapter) throws Exception {
        list.scrollToPosition(adapter.getItemCount() - 1);
        // Idling the main looper runs the scroll and the binding of the last row, which starts the
        // load-more request.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until gettagCurrentRequestLoadMore() returns null again.
        TestServer.waitFor(() -> adapter.gettagCurrentRequestLoadMore() == null);
        // A second idle runs main-thread work queued while waiting, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsFirstPageThenNextPagesWhenScrolledToTheEnd() throws Exception {
        RecyleViewAdapterLoadMoreReBuildV1 adapter = show();
        scrollToEndAndWait(adapter);
        assertEquals(2, adapter.getRealItemCount());
        assertEquals("item0", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // Rows grow 2, 4, then 5: the third page has only one row, and after it the item count
        // equals the real count.
        scrollToEndAndWait(adapter);
        scrollToEndAndWait(adapter);
        assertEquals(5, adapter.getRealItemCount());
        assertEquals(5, adapter.getItemCount());
        assertEquals("item4", ((TestRow) adapter.getObject(4)).title);
    }

    @Test
    public void showsErrorRowThatRetriesThenNoDataRow() throws Exception {
        mode = "error";
        RecyleViewAdapterLoadMoreReBuildV1 adapter = show();
        scrollToEndAndWait(adapter);
        View error = list.findViewById(R.id.view_load_data_error);
        assertNotNull(error);

        mode = "empty";
        // The click on the error row makes the adapter ask again, now in mode "empty".
        error.performClick();
        scrollToEndAndWait(adapter);
        // An empty first page shows the tv_no_data view rather than any rows.
        assertTrue(list.findViewById(R.id.tv_no_data).isShown());
        assertEquals(0, adapter.getRealItemCount());
    }

    /** With no error row shown, a failed page leaves the list ending on its last item. */
    @Test
    public void withTheErrorRowOffAFailedPageLeavesTheLastItem() throws Exception {
        mode = "one page";
        // In mode "one page" the request at offset 2 fails; with the error row off, the adapter
        // stops loading and keeps just its two rows.
        RecyleViewAdapterLoadMoreReBuildV1 adapter = show().setShowErrorWhenloadingFail(false);
        TestServer.waitFor(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            // Polling ends once canLoadMore() turns false after the failed second page.
            return !adapter.canLoadMore();
        });
        assertEquals(2, adapter.getItemCount());
        assertEquals("item1", title(1));
    }

    /** A reload while the second page is on its way starts the list over from its first item. */
    @Test
    public void reloadWhileLoadingStartsOver() throws Exception {
        RecyleViewAdapterLoadMoreReBuildV1 adapter = show();
        // The latch is set after show(), before the scrolling that asks for the second page.
        server.holdSecondPage = new CountDownLatch(1);
        TestServer.waitFor(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return server.secondPageAsked;
        });
        // Runs while the second page's answer is still held, because the latch is released only on
        // the next line.
        adapter.reloadContent();
        server.holdSecondPage.countDown();
        TestServer.waitFor(() -> adapter.getRealItemCount() == 2);
        assertEquals("item0", ((TestRow) adapter.getObject(0)).title);
    }

    /** Rows added to a finished list follow its last item, and a click after a removal gives the row's new position. */
    @Test
    public void addedAndRemovedRowsKeepTheirPlaces() throws Exception {
        // With loading off, the rows come only from the calls below.
        RecyleViewAdapterLoadMoreReBuildV1 adapter = show().setCanLoadMore(false);
        int[] clicked = {-1};
        adapter.setIemClickListener((holder, position) -> clicked[0] = position);
        list.getLayoutParams().height = 1000;
        list.requestLayout();
        // addListObject appends both rows; addObject and the later addListObject put their rows
        // after the last one, giving a, b, c, then d.
        adapter.addListObject(new ArrayList<VegaMediaObject>(Arrays.asList(TestRow.titled("a"), TestRow.titled("b"))));
        TestServer.waitFor(() -> list.getChildCount() == 2);
        adapter.addObject(TestRow.titled("c"));
        TestServer.waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(title(0), title(1), title(2)));
        adapter.addListObject(new ArrayList<VegaMediaObject>(Arrays.asList(TestRow.titled("d"))));
        TestServer.waitFor(() -> list.getChildCount() == 4);
        assertEquals("d", title(3));

        View b = list.findViewHolderForAdapterPosition(1).itemView;
        adapter.removeItem(0);
        // After removeItem(0), b's same view sits at position 0, and its click must report that
        // new position.
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(0).itemView == b);
        b.performClick();
        assertEquals(0, clicked[0]);
    }
}

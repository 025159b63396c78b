/*
 * A list item for the tests that shows only its title, bound through a holder to the first text
 * view of the platform's two-line list layout.
 */
package vn.com.mimenix.projectbase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

/** A list item of the tests: one text row showing its title. */
public class TestRow extends VegaMediaObject {
    public static TestRow titled(String title) {
        TestRow row = new TestRow();
        // title is inherited from VegaMediaObject; the holder reads it when it binds.
        row.title = title;
        return row;
    }

    public static class Holder extends BaseViewHolder<TestRow> {
        public Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(TestRow object) {
            ((TextView) itemView.findViewById(android.R.id.text1)).setText(object.title);
        }
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewtype, ViewGroup viewGroup) {
        return new Holder(viewGroup);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // simple_list_item_2 has text1 and text2; only text1 is filled in, so text2 stays empty.
        return android.R.layout.simple_list_item_2;
    }
}

/*
 * GridView that measures to its full content height, so every row shows inside a scrolling parent.
 */
package vn.com.mimenix.projectbase.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class VegaGridView extends GridView {
    public VegaGridView(Context context) {
        super(context);
    }

    public VegaGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VegaGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setFocusable(false);
        // AT_MOST with a very large size lets the grid take its full content height; shifting by 7
        // keeps the value clear of the MeasureSpec mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

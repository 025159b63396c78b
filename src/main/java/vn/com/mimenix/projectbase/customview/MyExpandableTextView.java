/*
 * TextView that switches between a limited number of lines and unlimited lines on each click, and
 * tells an optional listener which state it entered. XML attributes set whether toggling is
 * allowed, the starting expanded flag and the collapsed line count. The text starts limited to the
 * collapsed count.
 */
package vn.com.mimenix.projectbase.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.projectbase.R;

public class MyExpandableTextView extends TextView {

    /**
     * The default number of lines to show in a collapsed state.
     */
    private static final int DEFAULT_COLLAPSE_LINES = 1;

    /**
     * Whether or not the view should allow for expanding and collapsing, or if only a single
     * state is allowed. The default is {@code true}.
     */
    private boolean mViewExpandable = true;
    /**
     * Tracks the current state; each accepted click flips this flag and the maxLines value
     * together.
     */
    private boolean mViewExpanded;
    private int mCollapseLines = DEFAULT_COLLAPSE_LINES;
    private OnExpandListener mListener;

    /**
     * Receives true after the view expands and false after it collapses.
     */
    public interface OnExpandListener {
        void onExpand(boolean isExpanding);
    }

    public MyExpandableTextView(Context context) {
        super(context);
    }

    public MyExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initExpandableTextView(context, attrs);
    }

    private void initExpandableTextView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyExpandableTextView);
            mViewExpandable = a.getBoolean(R.styleable.MyExpandableTextView_vega_text_expanable_expandable, true);
            mViewExpanded = a.getBoolean(R.styleable.MyExpandableTextView_vega_text_expanable_expanded, false);
            // Defaults to one line when the attribute is absent.
            mCollapseLines = a.getInt(R.styleable.MyExpandableTextView_vega_text_expanable_CollapseLines, DEFAULT_COLLAPSE_LINES);
            Log.i("mCollapse", mCollapseLines + "");
            a.recycle();
        }

        setClickable(true);
        setMaxLines(mCollapseLines);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With expanding disabled, clicks are consumed but the line limit never changes.
                if (!mViewExpandable) {
                    return;
                }
                if (mViewExpanded == false) {
                    // Integer.MAX_VALUE removes the line limit, so the whole text is shown.
                    setMaxLines(Integer.MAX_VALUE);
                    mViewExpanded = true;
                    if (mListener != null) {
                        mListener.onExpand(true);
                    }
                } else {
                    // Restores the limit read from the attributes, e.g. 3 lines if the layout set
                    // CollapseLines to 3.
                    setMaxLines(mCollapseLines);
                    mViewExpanded = false;
                    if (mListener != null) {
                        mListener.onExpand(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

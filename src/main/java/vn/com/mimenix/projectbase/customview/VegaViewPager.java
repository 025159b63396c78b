/*
 * ViewPager that can force its height to a fixed ratio of its width and can ignore touch input to
 * stop swiping. The ratio and an opt-out flag come from the AutoResizeKeepRatio attributes;
 * setPagingEnable toggles touch handling at runtime.
 */
package vn.com.mimenix.projectbase.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import vn.com.mimenix.projectbase.R;

public class VegaViewPager extends ViewPager {
    private int scaleWidth = 1, scaleHeight = 1;
    private boolean disableAutoScale = false;
    private boolean pageingEnable = true;
    public VegaViewPager(Context context) {
        super(context);
    }

    public VegaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }
    private void initLayout(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeKeepRatio);
        scaleHeight = typedArray.getInt(R.styleable.AutoResizeKeepRatio_ScaleHeight, 1);
        scaleWidth = typedArray.getInt(R.styleable.AutoResizeKeepRatio_ScaleWidth, 1);
        disableAutoScale = typedArray.getBoolean(R.styleable.AutoResizeKeepRatio_disableAutoScaleImage,false);
        typedArray.recycle();

    }
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        if(disableAutoScale){
            // With auto scale disabled, normal ViewPager measuring applies.
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }else {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1080 with ScaleHeight 9 and ScaleWidth 16 gives 1080*9/16 = 607
            // after integer division; with the 1:1 defaults the pager is square.
            int calculatedHeight = measuredWidth * scaleHeight / scaleWidth;
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(calculatedHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
        }
    }

    public void setPagingEnable(boolean isEnable) {
        this.pageingEnable = isEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pageingEnable ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, returning false here and in onTouchEvent leaves swipes unhandled, and
        // the pager does not take touches away from its children.
        return this.pageingEnable ? super.onInterceptTouchEvent(event) : false;
    }
}

/*
 * TextView that draws one dot per ViewPager page, colouring the current page's dot with
 * selectedColor and the rest with unSelectColor. setViewPager registers a page-selection listener
 * and renders once immediately, and the text is rebuilt on each page selection. The colours are
 * strings placed into HTML font tags. Because the setters affect only later renders, colours set
 * after setViewPager appear from the next page selection.
 */
package vn.com.mimenix.projectbase.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class VegaPagerIndicator extends TextView {
    private String selectedColor="#ffffff";
    private String unSelectColor="#9c8c8b";
    public VegaPagerIndicator(Context context) {
        super(context);
    }

    public VegaPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VegaPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VegaPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    public void setViewPager(final ViewPager viewPager){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(viewPager);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        updateIndicator(viewPager);
    }
    private void updateIndicator(ViewPager viewPager){
        // Without an adapter, the text and visibility stay as they were.
        if(viewPager.getAdapter() != null){
            int count = viewPager.getAdapter().getCount();
            if(count<=1){
                // INVISIBLE rather than GONE, so a single page keeps the indicator's space in the
                // layout.
                this.setVisibility(View.INVISIBLE);
            }else{
                this.setVisibility(View.VISIBLE);
            }
            StringBuilder builder = new StringBuilder();
            // Example: three pages with item 1 current gives unselected, selected and unselected
            // dots, each preceded by a space.
            for(int i = 0 ; i< count ; i++){
                if(i == viewPager.getCurrentItem()){
                    builder.append(String.format("<font color='%s'> ●</font>",selectedColor));
                }else {
                    builder.append(String.format("<font color='%s'> ●</font>",unSelectColor));
                }
            }
            this.setText(Html.fromHtml(builder.toString()));
        }
    }
    /**
     * Returns this so the colour setters can be chained.
     */
    public VegaPagerIndicator setSelectedColor(String color){
        selectedColor = color;
        return this;
    }
    public VegaPagerIndicator setUnSelectColor(String color){
        unSelectColor = color;
        return this;
    }
}

/*
 * A ViewPager that sizes its height to its content. It measures once normally, adds the first
 * child's height, the current page's natural height and 50dp, then measures again with that total
 * as an AT_MOST bound. At least one child must exist, and the adapter's current item must be a
 * Fragment.
 */
package com.parse.gochat.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class InfoViewPager extends ViewPager {

    private int pageHeight =0;

    public InfoViewPager(Context context) {
        super(context);
    }

    public InfoViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public int measureHeight(View view){
        int measuredHeight = 0;
        if(view != null) {
            // Both specs of 0 are UNSPECIFIED, so the view reports its natural height. A null view
            // counts as 0.
            view.measure(0,0);
            measuredHeight = view.getMeasuredHeight();
        }
        return measuredHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass provides the measured width and the first child's height used below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        boolean wrapHeight = heightMode == MeasureSpec.AT_MOST;

        View firstChild = this.getChildAt(0);
        int width = this.getMeasuredWidth();
        int height = firstChild.getMeasuredHeight();

        if(wrapHeight){
            // Under a wrap height, the width is pinned to the first pass's result so the second
            // pass keeps it.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        Fragment currentPage = (Fragment) this.getAdapter().instantiateItem(this, this.getCurrentItem());
        height += measureHeight(currentPage.getView());
        // The limit is the first child's height plus the current page's natural height plus 50dp.
        // For example, 100px + 300px at density 2 gives 500px, AT_MOST, kept within the parent's
        // maximum; an exact height from the parent stays as given.
        height += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
        if(heightMode != MeasureSpec.EXACTLY){
            // In UNSPECIFIED mode the computed height is used without clamping.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(wrapHeight ? Math.min(height, MeasureSpec.getSize(heightMeasureSpec)) : height, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * A TabLayout that sets the text of each newly added tab in Nunito Light from the app's assets,
 * using Calligraphy. Every constructor stores the context and calls initViews, which does nothing.
 * addTab then uses the stored context to apply the font.
 */
package com.parse.gochat.chat;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class ChatTabBarView extends TabLayout {

    /**
     * Stored so addTab can pass it to Calligraphy when applying the tab font.
     */
    private Context context;


    public ChatTabBarView(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    public ChatTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initViews();
    }

    public ChatTabBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initViews();
    }


    private void initViews() {
    }

    /**
     * After the superclass runs, takes the child at position tab.getPosition() inside this layout's first
     * child and applies the font to its direct TextView children. Labels nested deeper are not
     * reached.
     */
    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);

        // The casts assume the first child is a ViewGroup holding one view per tab in tab order,
        // so tab.getPosition() indexes the view just added.
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(tab.getPosition());
        int childCount = tabView.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View tabViewChild = tabView.getChildAt(j);
            if (tabViewChild instanceof TextView) {
                CalligraphyUtils.applyFontToTextView(context, (TextView) tabViewChild, "fonts/Nunito-Light.ttf");
            }
        }
    }
}

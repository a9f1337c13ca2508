/*
 * Supplies a ViewPager with views that were built ahead of time, each with a tab title, kept in
 * two parallel lists. Pages are registered with addPage before the pager asks for them.
 * instantiateItem hands back the stored view itself as the page key, and getCount and getPageTitle
 * read the same lists by index.
 */
package com.parse.gochat.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChatLayerPagerAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<>();

    private final List<String> titles = new ArrayList<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return getPage(container, position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);

    }

    /**
     * Both lists grow together, so index i in views always matches index i in titles; getPageTitle
     * depends on this pairing.
     */
    public void addPage(View view, String pageTitle) {
        views.add(view);
        titles.add(pageTitle);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the stored view itself as the
        // page object.
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    public View getPage(ViewGroup viewGroup, int position) {
        return views.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}

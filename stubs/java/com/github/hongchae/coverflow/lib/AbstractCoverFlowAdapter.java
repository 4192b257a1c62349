// Replacement for the coverflow library's AbstractCoverFlowAdapter: a PagerAdapter with one page view per list item.
package com.github.hongchae.coverflow.lib;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class AbstractCoverFlowAdapter<T> extends PagerAdapter {

    protected final Context context;
    protected final List<T> items;

    public AbstractCoverFlowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Builds the page view for items.get(position), adds it to the container and returns it.
     */
    @Override
    public abstract Object instantiateItem(ViewGroup container, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. setViewPager clears the
 * strip, registers an internal page listener on the pager and builds one tab per adapter page, so
 * setCustomTabView must be called first for a custom tab layout to take effect. While the pager
 * scrolls, the internal listener moves the TabStrip's indicator by the fractional page offset and
 * scrolls this view to follow it. On selection it marks the matching tab as selected. Each pager
 * event is then passed on to the listener given through setOnPageChangeListener, if one is set.
 */
package com.eltenix.plmobile.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip shown over a ViewPager: one tab per page title, a coloured indicator under the
 * selected tab that follows the pager while it scrolls, and a tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Zero means no custom layout, and populateTabStrip then builds a plain centred TextView for
     * each tab.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    /**
     * Set by setViewPager; populateTabStrip and the tab click listeners read it.
     */
    private ViewPager mViewPager;
    /**
     * Optional, and read on every event, so it may be set before or after setViewPager; it hears
     * each event after the strip has reacted to it.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    /**
     * The only child of this scroll view; tabs are added in adapter order, so a child's index
     * equals its page position.
     */
    private final TabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // The strip is stretched to the full width, so a few tabs share the screen evenly.
        setFillViewport(true);

        // Created once here; setViewPager only replaces the strip's children, never the strip
        // itself.
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each tab is inflated from layoutResId, and its title goes into the TextView textViewId.
     * Must be called before setViewPager.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Indicator colours, used in turn by tab position (one colour paints every tab).
     */
    public void setSelectedIndicatorColors(int... colors) {
        // An empty array turns the indicator off, because TabStrip.onDraw returns early when there
        // are no colours.
        mTabStrip.setIndicatorColors(colors);
    }

    /**
     * The listener hears the pager's page changes through this layout.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Tabs from an earlier pager are removed first, so positions start again at 0.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The adapter's count is read only while building, so later changes to the adapter show up
        // only after setViewPager is called again.
        PagerAdapter adapter = mViewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;

            // With a custom layout the title view is looked up by mTabViewTextViewId inside the
            // inflated tab; otherwise the tab is the TextView itself.
            if (mTabViewLayoutId != 0) {
                // Not attached to the strip here, because the tab is added below with its own
                // equal-weight layout params.
                tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                tabTitleView = new TextView(getContext());
                tabTitleView.setGravity(Gravity.CENTER);
                tabView = tabTitleView;
            }

            tabTitleView.setText(adapter.getPageTitle(i));

            // Copied into a final local so the click listener can capture it; each tab sends the
            // pager to its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });

            // Width 0 with weight 1 gives every tab the same share of the strip, so three tabs
            // each take a third of its width.
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }

        // Marks the pager's current page once the tabs exist, so the indicator starts under the
        // right tab even before any scroll event.
        selectTab(mViewPager.getCurrentItem());
    }

    /**
     * Sets the selected state only on the tab at position, clears it on the others, and parks the
     * indicator there with no offset; for a position past the last tab no tab is selected and
     * TabStrip draws nothing.
     */
    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.setIndicatorPosition(position, 0f);
    }

    /**
     * Scrolls so the tab's left edge plus the offset lines up with this view's left edge; a
     * position with no tab leaves the scroll unchanged.
     */
    private void scrollToTab(int position, int positionOffsetPixels) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + positionOffsetPixels, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores the strip for pager positions that have no tab, so getChildAt below never
            // returns null.
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.setIndicatorPosition(position, positionOffset);

                View tab = mTabStrip.getChildAt(position);
                // The scroll offset is a fraction of the tab's own width: at positionOffset 0.5
                // over a 200-pixel tab the view scrolls 100 pixels past that tab's left edge.
                scrollToTab(position, (int) (tab.getWidth() * positionOffset));
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection resets the indicator offset to 0 and snaps the scroll to the tab's left
            // edge.
            selectTab(position);
            scrollToTab(position, 0);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Row of tab views that draws the indicator line under the selected one, sliding it towards
     * the next tab by the pager's scroll offset.
     */
    private static class TabStrip extends LinearLayout {
        /**
         * In density-independent pixels; the constructor converts it to pixels.
         */
        private static final int INDICATOR_THICKNESS_DIPS = 3;

        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorThickness;
        /**
         * One default colour until setIndicatorColors replaces it.
         */
        private int[] mIndicatorColors = new int[] { 0xFFFFFFFF };

        /**
         * The tab the indicator starts from; mSelectionOffset is the fraction of the way to the
         * next tab.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout, as a ViewGroup, skips onDraw by default; clearing that flag lets the
            // indicator be drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);

            float density = getResources().getDisplayMetrics().density;
            // Truncated to whole pixels: 3 dips at density 1.5 give 4.5, stored as 4.
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
        }

        void setIndicatorColors(int... colors) {
            mIndicatorColors = colors;
            invalidate();
        }

        void setIndicatorPosition(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            // Redraws on every call, so the indicator follows each scroll step.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            View selectedTab = getChildAt(mSelectedPosition);
            // Nothing is drawn before tabs exist, for a position past the last tab, or when there
            // are no colours.
            if (selectedTab == null || mIndicatorColors.length == 0) {
                return;
            }

            float left = selectedTab.getLeft();
            float right = selectedTab.getRight();

            View nextTab = getChildAt(mSelectedPosition + 1);
            // Both edges move linearly towards the next tab: with the current tab at 0 to 100 and
            // the next at 100 to 250, offset 0.4 gives left 40 and right 160; on the last tab
            // there is no next tab, so the indicator stays put.
            if (mSelectionOffset > 0f && nextTab != null) {
                left += (nextTab.getLeft() - left) * mSelectionOffset;
                right += (nextTab.getRight() - right) * mSelectionOffset;
            }

            // Colours cycle by position: with two colours, tabs 0, 2 and 4 use the first and tabs
            // 1 and 3 the second.
            mIndicatorPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
            int height = getHeight();
            // A band mIndicatorThickness pixels high along the strip's bottom edge.
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }
    }
}

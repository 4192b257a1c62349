// Replacement for the coverflow library's CoverFlowContainer: a layout holding a ViewPager whose side pages peek in, smaller and faded.
package com.github.hongchae.coverflow.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CoverFlowContainer extends FrameLayout {

    /** Width of the side strips, in dp, where the neighbouring pages show. */
    private static final int SIDE_PADDING_DP = 64;
    /** Scale and alpha of a page one position away from the centre. */
    private static final float SIDE_SCALE = 0.75f;
    private static final float SIDE_ALPHA = 0.6f;

    private ViewPager mViewPager;

    public CoverFlowContainer(Context context) {
        super(context);
        init(context);
    }

    public CoverFlowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoverFlowContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setClipChildren(false);

        mViewPager = new ViewPager(context);
        // The pages are narrower than the pager; with clipping of the padding off, the
        // neighbouring pages are drawn (and can be tapped) in the side strips.
        int side = (int) (SIDE_PADDING_DP * getResources().getDisplayMetrics().density + 0.5f);
        mViewPager.setPadding(side, 0, side, 0);
        mViewPager.setClipToPadding(false);
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is 0 for the centred page and +-1 for its neighbours.
                float distance = Math.min(1f, Math.abs(position));
                float scale = 1f - (1f - SIDE_SCALE) * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(1f - (1f - SIDE_ALPHA) * distance);
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }
}

// Stand-in for MPAndroidChart's PieChart (the library is not served here): keeps its data and settings, draws only a background.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * Only stores its flags; MPAndroidChart's pie chart draws its hole, centre and slice text, and
 * rotates by touch.
 */
public class PieChart extends Chart<PieData> {

    protected boolean mDrawHole = true;
    protected boolean mDrawCenterText = true;
    protected boolean mDrawSliceText = true;
    protected boolean mRotationEnabled = true;
    protected boolean mUsePercentValues;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }
}

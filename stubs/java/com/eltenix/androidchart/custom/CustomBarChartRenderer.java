// Stand-in for the maker's CustomBarChartRenderer (not served here): keeps its constructor arguments, draws nothing.
package com.eltenix.androidchart.custom;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomBarChartRenderer extends BarChartRenderer {

    // GR5Fragment passes 1f and false; the stand-in only keeps them.
    protected float mValue;
    protected boolean mFlag;

    public CustomBarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler,
                                  float value, boolean flag) {
        super(chart, animator, viewPortHandler);
        mValue = value;
        mFlag = flag;
    }
}

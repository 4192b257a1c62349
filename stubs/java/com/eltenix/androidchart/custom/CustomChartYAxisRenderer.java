// Stand-in for the maker's CustomChartYAxisRenderer (not served here): keeps its constructor arguments, draws nothing.
package com.eltenix.androidchart.custom;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomChartYAxisRenderer extends YAxisRenderer {

    // GR5Fragment passes 1f, the value its axis is centred on; the stand-in only keeps it.
    protected float mValue;

    public CustomChartYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans, float value) {
        super(viewPortHandler, yAxis, trans);
        mValue = value;
    }
}

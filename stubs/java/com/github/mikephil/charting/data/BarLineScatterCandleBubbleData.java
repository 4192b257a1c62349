// Stand-in for MPAndroidChart's BarLineScatterCandleBubbleData (the library is not served here): the data of the bar and line charts.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.List;

public abstract class BarLineScatterCandleBubbleData<T extends IBarLineScatterCandleBubbleDataSet<? extends Entry>> extends ChartData<T> {

    public BarLineScatterCandleBubbleData(List<String> xVals, List<T> dataSets) {
        super(xVals, dataSets);
    }

    public BarLineScatterCandleBubbleData(String[] xVals, List<T> dataSets) {
        super(xVals, dataSets);
    }
}

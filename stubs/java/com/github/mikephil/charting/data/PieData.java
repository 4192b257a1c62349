// Stand-in for MPAndroidChart's PieData (the library is not served here): keeps the slice labels and the one pie data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, new ArrayList<PieDataSet>());
        mDataSets.add(dataSet);
    }
}

// Stand-in for MPAndroidChart's PieDataSet (the library is not served here): keeps its slices' entries and colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}

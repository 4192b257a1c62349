// Stand-in for MPAndroidChart's IBarLineScatterCandleBubbleDataSet (the library is not served here): data sets of the bar and line charts.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IBarLineScatterCandleBubbleDataSet<T extends Entry> extends IDataSet<T> {
}

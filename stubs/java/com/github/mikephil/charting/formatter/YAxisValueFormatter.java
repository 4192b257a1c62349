// Stand-in for MPAndroidChart's YAxisValueFormatter (the library is not served here): formats a y axis's labels.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}

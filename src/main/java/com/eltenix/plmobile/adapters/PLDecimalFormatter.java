/*
 * Formats chart values and axis labels with a fixed number of decimals, and can show nothing for
 * zero. Both chart callbacks ignore their extra arguments and use the single-value method.
 */
package com.eltenix.plmobile.adapters;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class PLDecimalFormatter implements ValueFormatter, YAxisValueFormatter {
    private DecimalFormat mFormat;
    private boolean mSuppressZeros = false;

    /**
     * A negative digit count keeps DecimalFormat's default fraction settings. Otherwise the
     * minimum and maximum are equal, so with 2 digits 3.14159 prints as 3.14 and 3 prints as 3.00,
     * using the locale's separators.
     */
    public PLDecimalFormatter(int numberOfFractionDigits, boolean suppressZeros) {
        mSuppressZeros = suppressZeros;
        mFormat = new DecimalFormat();
        if (numberOfFractionDigits >= 0) {
            mFormat.setMinimumFractionDigits(numberOfFractionDigits);
            mFormat.setMaximumFractionDigits(numberOfFractionDigits);
        }
    }

    public PLDecimalFormatter(int numberOfFractionDigits) {
        this(numberOfFractionDigits, false);
    }

    public PLDecimalFormatter(boolean suppressZeros) {
        this(-1, suppressZeros);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        return getFormattedValue(value);
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return getFormattedValue(value);
    }

    public String getFormattedValue(float value) {
        // Only an exact zero is blanked; a value that only rounds to zero, such as 0.001 with two
        // digits, still prints.
        return mSuppressZeros && value == 0 ? "" : mFormat.format(value);
    }
}

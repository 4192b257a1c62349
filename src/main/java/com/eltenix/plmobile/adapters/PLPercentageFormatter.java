/*
 * Formats chart values given in percent units as locale-aware percentage strings, and can show
 * nothing for zero. Both chart callbacks pass straight to the single-value method.
 */
package com.eltenix.plmobile.adapters;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.NumberFormat;

public class PLPercentageFormatter implements ValueFormatter, YAxisValueFormatter {
    private boolean mSuppressZeros;
    private int mNumberOfDigits;

    /**
     * Defaults to two fraction digits, with zeros shown.
     */
    public PLPercentageFormatter() {
        this(2, false);
    }

    public PLPercentageFormatter(int numberOfDigits) {
        this(numberOfDigits, false);
    }

    public PLPercentageFormatter(int numberOfDigits, boolean suppressZeros) {
        mNumberOfDigits = numberOfDigits;
        mSuppressZeros = suppressZeros;
    }

    public String getFormattedValue(float value) {
        String s;
        if (mSuppressZeros && value == 0) {
            s = "";
        } else {
            // The percent format multiplies by 100, so the value is divided by 100 first: 45.5
            // becomes 0.455 and prints as 45.50% with two digits in an English locale. Raising the
            // minimum fraction digits also raises the maximum when needed, so the digit count is
            // exact. A new formatter is made on every call.
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(mNumberOfDigits);
            s = nf.format(value / 100);
        }
        return s;
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return getFormattedValue(value);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        return getFormattedValue(value);
    }
}

// Stand-in for MPAndroidChart's YAxis (the library is not served here): keeps its range, tick entries, formatter and zero line, draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends ComponentBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** The tick values; written directly by callers together with mEntryCount. */
    public float[] mEntries = new float[]{};
    public int mEntryCount;

    protected AxisDependency mAxisDependency;
    protected YAxisValueFormatter mValueFormatter;
    protected boolean mStartAtZero = true;
    protected float mAxisMinValue;
    protected float mAxisMaxValue;
    protected int mZeroLineColor;
    protected float mZeroLineWidth;

    public YAxis(AxisDependency axisDependency) {
        mAxisDependency = axisDependency;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    public void setZeroLineColor(int color) {
        mZeroLineColor = color;
    }

    public void setZeroLineWidth(float width) {
        mZeroLineWidth = width;
    }
}

// Stand-in for MPAndroidChart's DataSet (the library is not served here): keeps its entries, label, colours and value settings.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores entries, colours and value settings as given, without MPAndroidChart's min and max
 * tracking.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> mYVals;
    protected String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    protected List<Integer> mValueTextColors = new ArrayList<>();
    protected boolean mDrawValues = true;
    protected float mValueTextSize;
    protected ValueFormatter mValueFormatter;
    protected Typeface mValueTypeface;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    /**
     * Exact match by linear scan; MPAndroidChart binary-searches and may return the nearest entry
     * instead.
     */
    @Override
    public T getEntryForXIndex(int xIndex) {
        for (T entry : mYVals) {
            if (entry.getXIndex() == xIndex)
                return entry;
        }
        return null;
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColors(int[] colors) {
        mColors = new ArrayList<>(colors.length);
        for (int color : colors)
            mColors.add(color);
    }

    @Override
    public List<Integer> getColors() {
        return mColors;
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public void setValueTextColor(int color) {
        mValueTextColors = new ArrayList<>();
        mValueTextColors.add(color);
    }

    public void setValueTextColors(List<Integer> colors) {
        mValueTextColors = colors;
    }

    @Override
    public void setValueTextSize(float size) {
        // Stored raw; MPAndroidChart converts this size from dp to pixels.
        mValueTextSize = size;
    }

    @Override
    public void setValueTypeface(Typeface typeface) {
        mValueTypeface = typeface;
    }

    @Override
    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}

// Stand-in for MPAndroidChart's LineDataSet (the library is not served here): keeps its entries and line settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stores line width and radius raw; MPAndroidChart converts them from dp to pixels.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    protected int mCircleColor;
    protected int mCircleColorHole;
    protected float mCircleRadius;
    protected float mLineWidth;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }
}

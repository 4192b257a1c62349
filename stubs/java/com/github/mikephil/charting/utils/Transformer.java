// Stand-in for MPAndroidChart's Transformer (the library is not served here): maps values to pixels for one axis; keeps only its view port.
package com.github.mikephil.charting.utils;

public class Transformer {

    protected ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }
}

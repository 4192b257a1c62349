// Stand-in for MPAndroidChart's ViewPortHandler (the library is not served here): a chart's drawing area, passed to renderers and formatters; holds nothing here.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}

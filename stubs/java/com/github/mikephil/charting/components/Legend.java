// Stand-in for MPAndroidChart's Legend (the library is not served here): keeps its settings, draws nothing.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        ABOVE_CHART_LEFT
    }

    protected LegendPosition mPosition;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }
}

// Stand-in for MPAndroidChart's ChartAnimator (the library is not served here): keeps the requested animation durations, animates nothing.
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected int mDurationMillisX;
    protected int mDurationMillisY;

    public void animateX(int durationMillis) {
        mDurationMillisX = durationMillis;
    }

    public void animateY(int durationMillis) {
        mDurationMillisY = durationMillis;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mDurationMillisX = durationMillisX;
        mDurationMillisY = durationMillisY;
    }
}

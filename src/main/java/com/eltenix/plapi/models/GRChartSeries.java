/*
 * Shared fields for chart series: a label, a color string, a flag for drawing value labels and an
 * array of values. getColorHex adds a missing "#", and getColor turns that result into an Android
 * color int.
 */
package com.eltenix.plapi.models;

import android.graphics.Color;

import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base model class for all chart series type objects
 */
abstract public class GRChartSeries extends APIModel{

    @Expose @Column(name = "label")
    protected String label;

    @Expose @SerializedName("color") @Column(name = "color_hex")
    protected String colorHex;

    @Expose @Column(name = "should_draw_value_labels")
    @SerializedName("draw_value_labels")
    protected Boolean shouldDrawValueLabels;

    @Expose @Column(name="values_json")
    protected String[] values;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getColorHex() {
        if (colorHex != null) {
            // The prefixed value is written back to the field, so later reads and inserts also see
            // the "#".
            if (!colorHex.contains("#"))
            colorHex = "#"+colorHex;
        }

        return colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public int getColor() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse as a
        // color.
        return Color.parseColor(getColorHex());
    }

    public Boolean getShouldDrawValueLabels() {
        return shouldDrawValueLabels;
    }

    public void setShouldDrawValueLabels(Boolean shouldDrawValueLabels) {
        this.shouldDrawValueLabels = shouldDrawValueLabels;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}

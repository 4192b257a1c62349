/*
 * Shared fields for chart models: a title, period labels, the owning GR4 and a type code, plus a
 * helper that shortens period labels for display. GR5ChartData writes these columns in its own
 * insert.
 */
package com.eltenix.plapi.models;

import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.eltenix.plapi.utils.DateUtils;
import com.eltenix.plapi.utils.StringUtils;

/**
 * Base model class for all chart type objects
 */
abstract public class GRChartData extends APIModel {

    @Expose @SerializedName("title") @Column(name = "title")
    protected String title;

    /**
     * Each entry is read as a numeric month, a slash, then a year.
     */
    @Expose @Column(name = "periods")
    protected String[] periods;

    @Column(name = "gr4")
    public GR4 gr4;

    @Column(name = "type")
    protected int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getPeriods() {
        return periods;
    }

    public String[] getShortPeriodStrings() {
        assert periods != null;
        // Every entry needs a slash with a numeric month before it; otherwise parseInt or the read
        // of index 1 throws.
        String[] shortPeriodStrings = new String[periods.length];

        //changes format to abbreviated month and two-digit year
        for (int i = 0; i < periods.length; i++) {
            String[] monthAndYear = periods[i].split("/");
            String monthName = StringUtils.toCapitalCase(DateUtils.getShortMonthString(Integer.parseInt(monthAndYear[0])));
            String yearStr = monthAndYear[1];

            // A four-digit year keeps its last two digits, so a year part 1234 becomes 34; a
            // two-digit year is kept unchanged.
            if (yearStr.length() > 2)
                yearStr = yearStr.substring(2);

            String finalStr = monthName +"/"+yearStr;
            shortPeriodStrings[i] = finalStr;
        }

        return shortPeriodStrings;
    }

    public void setPeriods(String[] periods) {
        this.periods = periods;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

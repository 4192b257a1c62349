/*
 * Holds one economic chart's index figures, dates and list of series, and writes them to the
 * GR5ChartData table. insert stores the chart row first from explicit column values, then, when
 * asked, points each series back at this chart and inserts it, optionally inside its own
 * transaction. getSeries reloads the series from the database, while setSeries attaches the given
 * ones and runs insert again for the whole chart. The ETD and DBL strings are parsed as
 * year-month-day dates, and etdIsDelayed compares the ETD with the last entry of the inherited
 * periods.
 */
package com.eltenix.plapi.models;

import android.content.ContentValues;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.eltenix.plapi.utils.StringArraySerializer;
import com.eltenix.plapi.utils.StringUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Economic chart
 */
@Table(name= "GR5ChartData")
public class GR5ChartData extends GRChartData {
    /**
     * Type code for an economic chart; insert writes the inherited type field as it stands and
     * does not set this value itself.
     */
    public static final int TYPE_ECONOMIC = 3;

    /**
     * Series have no column here; they live in their own table and link back through
     * GR5ChartSeries.chartData.
     */
    @Expose
    protected List<GR5ChartSeries> series;

    @Expose @SerializedName("current_index")
    @Column(name = "current_index")
    private String currentIndexString;

    @Expose @SerializedName("equivalent_index")
    @Column(name = "equivalent_index")
    private String equivalentIndexString;

    @Expose @SerializedName("Indexador")
    @Column(name = "index_name")
    private String indexName;

    @Expose @SerializedName("eid")
    @Column(name = "eid")
    private Double eid;

    @Expose @SerializedName("etd")
    @Column(name = "etd")
    private String etd;

    @Expose @SerializedName("dbl")
    @Column(name = "dbl")
    private String dbl;

    @Expose @SerializedName("custo_real")
    @Column(name = "actual_cost")
    private Double actualCost;

    @Override
    public Long insert(boolean insertChildren, boolean useOwnTransaction) {
        // periods is flattened to one string by StringArraySerializer because the column holds a
        // single value.
        String periodsString =  (String)new StringArraySerializer().serialize(periods);

        // Capacity 11 matches the eleven columns put below; gr4 must be non-null because its ID is
        // read directly.
        ContentValues content = new ContentValues(11);
        content.put("title", title);
        content.put("periods", periodsString);
        content.put("gr4", gr4.getID());
        content.put("type", type);
        content.put("current_index", currentIndexString);
        content.put("equivalent_index", equivalentIndexString);
        content.put("index_name", indexName);
        content.put("eid", eid);
        content.put("etd", etd);
        content.put("dbl", dbl);
        content.put("actual_cost", actualCost);

        // The chart row is written before the children because each series row stores
        // chartData.getID().
        saveId = insert("GR5ChartData", content);

        if (insertChildren) {
            // When useOwnTransaction is false the children are written in whatever transaction the
            // caller has open, if any.
            if (useOwnTransaction)
                ActiveAndroid.beginTransaction();

            try {

                if (series != null) {
                    for (GR5ChartSeries s : series) {
                        // The back-reference is set before insert because GR5ChartSeries.insert
                        // reads chartData.getID() and would throw on null.
                        s.chartData = this;
                        s.insert(true, true);
                    }
                }

                // Reached only if no series insert threw; otherwise the finally block ends the
                // transaction unmarked, so the series writes roll back while the chart row,
                // written before beginTransaction, stays.
                if (useOwnTransaction)
                    ActiveAndroid.setTransactionSuccessful();
            } finally {
                if (useOwnTransaction)
                    ActiveAndroid.endTransaction();
            }
        }

        return saveId;
    }

    public List<GR5ChartSeries> getSeries() {
        // The link column passed is "GR5ChartData", the same name as the column on
        // GR5ChartSeries.chartData; the loaded list replaces the in-memory one.
        series = getMany(GR5ChartSeries.class, GR5ChartData.class.getSimpleName());
        return series;
    }

    public void setSeries(List<GR5ChartSeries> series) {
        this.series = series;

        if (series != null) {
            for (GR5ChartSeries s : series) {
                s.chartData = this;
            }
        }

        // Passing false opens no transaction here; each call runs insert again for the chart and
        // every given series.
        insert(true, false);
    }

    public String getCurrentIndexString() {
        return currentIndexString;
    }

    public void setCurrentIndexString(String currentIndexString) {
        this.currentIndexString = currentIndexString;
    }

    public String getEquivalentIndexString() {
        return equivalentIndexString;
    }

    public void setEquivalentIndexString(String equivalentIndexString) {
        this.equivalentIndexString = equivalentIndexString;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public Double getEid() {
        return eid;
    }

    public void setEid(Double eid) {
        this.eid = eid;
    }

    public String getEtd() {
        return etd;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public String getDbl() {
        return dbl;
    }

    public void setDbl(String dbl) {
        this.dbl = dbl;
    }

    public Double getActualCost() {
        return actualCost;
    }

    public void setActualCost(Double actualCost) {
        this.actualCost = actualCost;
    }

    public Date getETD() {
        // Returns null when toDate throws ParseException; the stack trace is only printed.
        Date date = null;
        try {
            date = StringUtils.toDate(etd, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public Date getDBL() {
        // Same parsing and null result as getETD, applied to dbl.
        Date date = null;
        try {
            date = StringUtils.toDate(dbl, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * True when the ETD's year is later than the last period's, or the year is equal and the month
     * is later. The period is read as "month/year". Returns false for null periods, an ETD that
     * getETD cannot read, or a last period without a slash. An empty array or non-numeric parts
     * throw.
     */
    public boolean etdIsDelayed() {
        if (periods == null || getETD() == null)
            return false;

        // Only the last period entry counts; it is split into a month part and a year part at the
        // slash.
        String[] currentPeriod = periods[periods.length-1].split("/");

        if (currentPeriod.length <= 1)
            return false;

        int endMonth = Integer.valueOf(currentPeriod[0]);
        int endYear = Integer.valueOf(currentPeriod[1]);

        Calendar ETDCalendar = Calendar.getInstance();
        ETDCalendar.setTime(getETD());
        // Calendar.MONTH is zero-based, so one is added to match the 1 to 12 month numbers used in
        // periods.
        int ETDMonth = ETDCalendar.get(Calendar.MONTH) + 1;
        int ETDYear = ETDCalendar.get(Calendar.YEAR);

        // Example: last period 6/Y; an ETD in month 7 of year Y gives true, month 6 of year Y
        // gives false, and month 1 of year Y+1 gives true through the year test.
        return ((ETDYear > endYear) || ((ETDYear == endYear) && (ETDMonth > endMonth)));
    }
}

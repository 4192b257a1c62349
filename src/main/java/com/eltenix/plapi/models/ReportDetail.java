/*
 * One named report detail for a month and year, attached to a Construction and owning a list of
 * report items. insert writes its own row from explicit column values and then, when asked, links
 * each item back to it and inserts it, optionally inside a transaction. getItems reloads the items
 * from the database.
 */
package com.eltenix.plapi.models;

import android.content.ContentValues;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.util.List;

@Table(name = "ReportDetails")
public class ReportDetail extends APIModel {
    @Expose @Column(name = "name")
    private String name;

    @Expose @Column(name = "month")
    private int month;

    @Expose @Column(name = "year")
    private int year;

    @Expose
    private List<ReportItem> items;

    @Column(name = "Construction")
    public Construction construction;

    @Override public Long insert(boolean insertChildren, boolean useOwnTransaction) {
        ContentValues content = new ContentValues(4);
        content.put("name", name);
        content.put("month", month);
        content.put("year", year);

        // With no construction set, the Construction column is left out, so the row is stored
        // without that link.
        if (construction != null)
            content.put("Construction", construction.getID());

        // Written before the items because each item row stores reportDetail.getID().
        saveId = insert("ReportDetails", content);

        if (insertChildren) {
            if (useOwnTransaction)
                ActiveAndroid.beginTransaction();

            try {

                if (items != null) {
                    for (ReportItem item : items) {
                        item.reportDetail = this;
                        item.insert(true, true);
                    }
                }

                if (useOwnTransaction)
                    ActiveAndroid.setTransactionSuccessful();
            } finally {
                if (useOwnTransaction)
                    ActiveAndroid.endTransaction();
            }
        }

        return saveId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ReportItem> getItems() {
        // The link column name comes from this class, "ReportDetail", matching the column on
        // ReportItem.reportDetail; the loaded list replaces the cached one.
        items = getMany(ReportItem.class, this.getClass().getSimpleName());

        return items;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setItems(List<ReportItem> items) {
        this.items = items;

        // Setting items runs insert again for the detail and every item, with no transaction of
        // its own.
        this.insert(true, false);
    }
}

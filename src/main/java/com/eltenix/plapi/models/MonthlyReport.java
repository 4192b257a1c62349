/*
 * One month's report, identified by month and year with a last-updated date, plus the clients it
 * covers. insert saves the report through ActiveAndroid and then, when asked, links each in-memory
 * client back to it and inserts the client with its children. getClients reloads clients from the
 * Client table by their MonthlyReport column, and the period helpers read the first construction
 * of the first loaded client. Reports sort by year, then month.
 */
package com.eltenix.plapi.models;

import android.support.annotation.NonNull;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "MonthlyReports")
public class MonthlyReport extends APIModel implements Comparable<MonthlyReport> {

    @Expose @SerializedName("last_updated")
    @Column(name = "last_updated")
    private Date lastUpdated;

    @Expose @Column(name = "month")
    private int month;

    @Expose @Column(name = "year")
    private int year;

    /**
     * Not a column; filled from JSON or by getClients, and read as-is by getClients(true) and
     * getClientsWithPhotos.
     */
    @Expose
    private List<Client> clients;


    public void setDateFromString(String dateStr) throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // Lenient parsing rolls out-of-range fields over instead of failing, so day 32 moves into
        // the next month; text not matching the pattern still throws ParseException.
        sf.setLenient(true);
        lastUpdated = sf.parse(dateStr);
    }

    @Override
    public Long insert(boolean insertChildren, boolean useOwnTransaction) {
        // The report is saved first so each client can link to it.
        Long ID = save();

        if (insertChildren) {
            if (useOwnTransaction)
                ActiveAndroid.beginTransaction();

            try {

                if (clients != null) {
                    for (Client c : clients) {
                        // The back-reference is set before insert so the client row points at this
                        // report.
                        c.monthlyReport = this;
                        c.insert(true, true);
                    }
                }

            // Marked successful only if every client insert returned without throwing; otherwise
            // endTransaction rolls the client writes back.
            if (useOwnTransaction)
                ActiveAndroid.setTransactionSuccessful();
            } finally {
            if (useOwnTransaction)
                ActiveAndroid.endTransaction();
            }
        }

        return ID;
    }

    @Override
    public int compareTo(@NonNull MonthlyReport other) {
        // The year difference decides when years differ, so month 11 of year Y sorts before month
        // 2 of year Y+1; within a year, month 3 against month 5 gives -2.
        return this.getYear() != other.getYear() ? this.getYear() - other.getYear() : this.getMonth() - other.getMonth();
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public List<Client> getClients() {
        // Matches Client rows whose MonthlyReport column equals this report's id, sorted by name,
        // and replaces the cached list.
        clients = new Select()
                .from(Client.class)
                .where(Cache.getTableName(Client.class) + "." + MonthlyReport.class.getSimpleName() + "=?", getId())
                .orderBy("name")
                .execute();

        return clients;
    }

    public List<Client> getClients(boolean local) {
        // With local true the cached list is returned without a query and is null if nothing set
        // or loaded it.
        return (local ? clients : getClients());
    }

    public void setClients(List<Client> clients, boolean insert) {
        this.clients = clients;

        if (insert) {
            // Runs insert again for the report and its clients, opening no transaction here.
            this.insert(true, false);
        }
    }

    public void setClients(List<Client> clients) {
        setClients(clients, true);
    }


    public String getPeriodString() {
        String periodString = null;
        // Queries on each call; the result stays null when there are no clients or the first
        // client has no constructions.
        List<Client> clients = getClients();

        if (clients.size() > 0) {
            List<Construction> constructions = clients.get(0).getConstructions();

            if (constructions.size() > 0) {
                Construction c = constructions.get(0);
                periodString = c.getPeriodString();
            }
        }

        return periodString;
    }

    public String getShortPeriodString() {
        String periodString = null;
        List<Client> clients = getClients();

        if (clients.size() > 0) {
            List<Construction> constructions = clients.get(0).getConstructions();

            if (constructions.size() > 0) {
                Construction c = constructions.get(0);
                periodString = c.getShortPeriodString();
            }
        }

        return periodString;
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


    public List<Client> getClientsWithPhotos() {
        List<Client> photoClients = null;

        if (clients != null) {
            // Reads only the in-memory list, so this returns null until clients are set or loaded;
            // clients whose photo constructions are null or empty are skipped.
            photoClients = new ArrayList<>(clients.size());
            for (Client c : clients) {
                List<Construction> constructions = c.getConstructionsWithPhotos();
                if (constructions != null && constructions.size() > 0) {
                    photoClients.add(c);
                }
            }
        }

        return photoClients;
    }
}

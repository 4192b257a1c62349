/*
 * Turns the monthly reports response into a list of reports regrouped by each construction's month
 * and year and sorted newest first, and by default replaces the locally stored report data with
 * it. fromBody parses the whole body with the inherited Gson and convertReportResponse regroups
 * it. The sorted result is written inside one outer transaction, after clearDataBase has emptied
 * the report tables and resetAutoIncrementSequence has restarted their id counters. When saving
 * succeeds and a notification action was given, a local broadcast announces the update, and the
 * same list goes back to the Retrofit callback.
 */
package com.eltenix.plapi.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.SQLiteUtils;
import com.google.gson.stream.JsonReader;
import com.eltenix.plapi.models.Client;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.models.response.MonthlyReportsResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

public class MonthlyReportsResponseConverter extends ResponseConverter {
    private final String onSaveNotification;

    /**
     * Goes through the one-argument parent constructor, so the default response Gson is used and
     * storeResponseInDB starts as true; context is assigned afterwards because that constructor
     * leaves it null.
     */
    public MonthlyReportsResponseConverter(Context context, String onSaveNotification) {
        super("monthly_reports");

        this.context = context;
        this.onSaveNotification = onSaveNotification;
    }
    /**
     * Unlike the parent's fromBody, the body is streamed straight into MonthlyReportsResponse,
     * whose field maps the monthly_reports key, so no root-key unwrapping happens here.
     */
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        long startTimeFromBody = System.currentTimeMillis();
        List<MonthlyReport> convertedReportsArray = null;
        MonthlyReportsResponse response;
        InputStream is;
        JsonReader reader;
        try
        {

            Log.d("CONVERTER","Response conversion started");


            Log.d("CONVERTER","Parse response started");

            long startTimeParse = System.currentTimeMillis();
            is = body.in();
            try {
                reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                response = gson.fromJson(reader,MonthlyReportsResponse.class);
            } finally {
                // Closing in finally releases the stream even when Gson throws on a malformed
                // body.
                is.close();
            }
            long endTimeParse = System.currentTimeMillis() - startTimeParse;
            Log.d("CONVERTER", "Parse response finished: " + endTimeParse + " ms");

            // A null parse result, or one without a monthly_reports list, skips sorting and
            // storage. The method then returns null and the stored data stays untouched.
            if (response != null)
            {
                Log.d("CONVERTER","Convert response started");
                long startTimeConvert = System.currentTimeMillis();
                convertedReportsArray = convertReportResponse(response);
                long endTimeConvert = System.currentTimeMillis() - startTimeConvert;
                Log.d("CONVERTER","Convert response finished: "  + endTimeConvert + " ms");
                if (convertedReportsArray == null) return null;

                Log.d("CONVERTER","sort started");
                Long startSort = System.currentTimeMillis();
                // Sorts by year, then month, ascending, and the reverse order puts the newest
                // first: for month 3 of year 21 against month 12 of year 20 the years differ and
                // 21 minus 20 gives 1, so ascending places the year 20 report first and the
                // reversed list starts with month 3 of year 21.
                Collections.sort(convertedReportsArray, Collections.reverseOrder(new Comparator<MonthlyReport>() {
                    @Override
                    public int compare(MonthlyReport currentReport, MonthlyReport previousReport) {
                        int comparisonResult;

                        if (currentReport.getYear() == previousReport.getYear()) {
                            comparisonResult = currentReport.getMonth() - previousReport.getMonth();
                        }
                        else {
                            comparisonResult = currentReport.getYear() - previousReport.getYear();
                        }

                        return comparisonResult;
                    }
                }));

                Long endSort = System.currentTimeMillis() - startSort;
                Log.d("CONVERTER","sort finished: "+ endSort + " ms");

                // The deletes and the inserts below share one transaction, so a failed insert
                // leaves the stored reports as they were.
                if (storeResponseInDB)
                {
                    Log.d("CONVERTER", "delete started");
                    Long startDelete = System.currentTimeMillis();
                    // clearDataBase and the sequence reset open nested transactions inside this
                    // one, so their work also waits on the outer commit and is undone, counters
                    // included, when the save fails.
                    ActiveAndroid.beginTransaction();
                    clearDataBase(); //we need to delete all and insert everything from response
                    Long endDelete = System.currentTimeMillis() - startDelete;
                    Log.d("CONVERTER", "delete finished: " + endDelete + " ms");


                    Log.d("CONVERTER", "save started");
                    Long startSave = System.currentTimeMillis();
                    try {
                        // An empty list still clears the tables and, on success, still sends the
                        // broadcast, leaving no reports stored.
                        if (convertedReportsArray.size() > 0) {
                            for (int i = 0; i < convertedReportsArray.size(); i++) {
                                MonthlyReport m = convertedReportsArray.get(i);

                                m.insert(true, true);
                            }
                        }
                        ActiveAndroid.setTransactionSuccessful();

                        // The broadcast is sent only after every insert has returned without an
                        // exception. Its receivers run later, on the main thread.
                        if (onSaveNotification != null) {
                            Intent notification = new Intent(onSaveNotification);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(notification);
                        }
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Oops", e);
                        throw new ConversionException(e);
                    } finally {
                        // Runs whether or not setTransactionSuccessful was reached; without it the
                        // outer transaction would stay open on the database.
                        ActiveAndroid.endTransaction();
                        Long endSave = System.currentTimeMillis() - startSave;
                        Log.d("CONVERTER", "save finished: " + endSave + " ms");
                    }
                }
            }

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Oops", e);
            throw new ConversionException(e);
        }

        long endTimeFromBody = System.currentTimeMillis() - startTimeFromBody;
        Log.d("CONVERTER", "Conversion (fromBody) finished: " + endTimeFromBody + " ms");
        // When storeResponseInDB is false the sorted list is still returned, only not saved.
        return convertedReportsArray;
    }

    /**
     * Each source report holds clients that hold constructions; every construction is filed under
     * the report for its own month and year, under a client merged by remote id. For example, two
     * constructions of client 7 in one source report, one for month 3 and one for month 4 of year
     * 20, end up in reports keyed "3-20" and "4-20", each with its own client 7 holding one
     * construction. Returns null only when the response has no monthly_reports list; an empty list
     * gives an empty result.
     */
    private List<MonthlyReport> convertReportResponse(MonthlyReportsResponse response) throws ConversionException {
        HashMap<String, MonthlyReport> convertedReportsMap = null;

        try {


            if (response != null) {
                if (response.monthlyReports != null) {
                    convertedReportsMap = new HashMap<String, MonthlyReport>();

                    int count = response.monthlyReports.size();
                    for (int i = 0; i < count; i++) {
                        MonthlyReport monthlyReportJSON = response.monthlyReports.get(i);

                        List<Client> allClientsJSON = monthlyReportJSON.getClients(true);
                        for (int j = 0; j < allClientsJSON.size(); j++) {
                            Client clientJSON = allClientsJSON.get(j);

                            List<Construction> constructionsJSON = clientJSON.getConstructions(true);
                            for (int k = 0; k < constructionsJSON.size(); k++) {
                                Construction constructionJSON = constructionsJSON.get(k);

                                // Keys are month, a dash, then year; constructions from different
                                // source reports with the same key share one report.
                                String reportKey = constructionJSON.getMonth() + "-" + constructionJSON.getYear();
                                MonthlyReport convertedMonthlyReportJSON;
                                if (convertedReportsMap.containsKey(reportKey)) {
                                    convertedMonthlyReportJSON = convertedReportsMap.get(reportKey);
                                }
                                else {
                                    convertedMonthlyReportJSON = new MonthlyReport();
                                    // A new report takes lastUpdated from the source report whose
                                    // construction first produced its key; later source reports
                                    // with the same key do not change it.
                                    convertedMonthlyReportJSON.setLastUpdated(monthlyReportJSON.getLastUpdated());
                                    convertedMonthlyReportJSON.setMonth(constructionJSON.getMonth());
                                    convertedMonthlyReportJSON.setYear(constructionJSON.getYear());
                                    convertedMonthlyReportJSON.setClients(new ArrayList<Client>(), false);
                                }

                                List<Client> convertedClientsJSON = convertedMonthlyReportJSON.getClients(true);

                                // Linear search by remote id; clientIndex stays -1 when this
                                // report has no such client yet. A null remote id on a merged
                                // client makes equals throw, which comes back as a
                                // ConversionException.
                                int clientIndex = -1;
                                for (int l = 0; l < convertedClientsJSON.size(); l++) {
                                    if (convertedClientsJSON.get(l).getRemoteId().equals(clientJSON.getRemoteId())) {
                                        clientIndex = l;
                                        break;
                                    }
                                }

                                Client convertedClientJSON;
                                if (clientIndex >= 0) {
                                    convertedClientJSON = convertedClientsJSON.get(clientIndex);
                                }
                                else {
                                    // Only the remote id and name are copied; the new client gets
                                    // an empty construction list to collect into.
                                    convertedClientJSON = new Client();
                                    convertedClientJSON.setRemoteId(clientJSON.getRemoteId());
                                    convertedClientJSON.setName(clientJSON.getName());
                                    convertedClientJSON.setConstructions(new ArrayList<Construction>(), false);
                                }

                                // The construction object from the response is added as it is, so
                                // it belongs both to its source client and to this merged client.
                                convertedClientJSON.getConstructions(true).add(constructionJSON);
                                if (clientIndex >= 0 && clientIndex < convertedClientsJSON.size()) {
                                    convertedClientsJSON.set(clientIndex, convertedClientJSON);
                                }
                                else {
                                    convertedClientsJSON.add(convertedClientJSON);
                                }

                                convertedMonthlyReportJSON.setClients(convertedClientsJSON, false);

                                // Putting the report back registers it the first time its key
                                // appears; for an existing key it rewrites the same object.
                                convertedReportsMap.put(reportKey, convertedMonthlyReportJSON);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            throw new ConversionException(e);
        }

        // The list comes out in HashMap order, which is unspecified; fromBody sorts it afterwards.
        return convertedReportsMap != null ? new ArrayList<MonthlyReport>(convertedReportsMap.values()) : null;
    }

    /**
     * Empties twelve tables of report, chart and task data, but not Users, so the user row
     * survives a refresh; the counter reset in finally runs even when a delete throws.
     */
    private void clearDataBase() {
        ActiveAndroid.beginTransaction();
        try {
            SQLiteUtils.execSql("DELETE FROM Photos");
            SQLiteUtils.execSql("DELETE FROM ReportItems");
            SQLiteUtils.execSql("DELETE FROM ReportDetails");
            SQLiteUtils.execSql("DELETE FROM DelayedTasks");
            SQLiteUtils.execSql("DELETE FROM Constructions");
            SQLiteUtils.execSql("DELETE FROM Clients");
            SQLiteUtils.execSql("DELETE FROM MonthlyReports");
            SQLiteUtils.execSql("DELETE FROM GR4ChartSeries");
            SQLiteUtils.execSql("DELETE FROM GR4ChartData");
            SQLiteUtils.execSql("DELETE FROM GR5ChartSeries");
            SQLiteUtils.execSql("DELETE FROM GR5ChartData");
            SQLiteUtils.execSql("DELETE FROM GR4");
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
            resetAutoIncrementSequence();
        }
    }

    /**
     * Setting a table's sqlite_sequence entry to 0 makes its next AUTOINCREMENT id 1 again once
     * the table is empty; a table with no entry there is left unchanged. The parameter-bound
     * statement for GR5ChartSeries has the same effect as the quoted ones.
     */
    private void resetAutoIncrementSequence() {
        ActiveAndroid.beginTransaction();
        try {
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"Photos\"");
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"ReportItems\"");
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"ReportDetails\"");
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"DelayedTasks\"");
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"Constructions\"");
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"Clients\"");
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"MonthlyReports\"");
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"GR4ChartSeries\"");
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"GR4ChartData\"");
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=?", new Object[]{"GR5ChartSeries"});
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"GR5ChartData\"");
            SQLiteUtils.execSql("UPDATE sqlite_sequence SET seq = 0 WHERE name=\"GR4\"");
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}

/*
 * Static entry points for the REST API: credentials held in a shared request interceptor
 * authenticate each call, and each call builds its own RestAdapter with a response converter that
 * parses and stores the result before the Retrofit callback runs. getStoredUser or getUser has to
 * run first, since the other requests use whatever interceptor is set, null included. Stored
 * reports are read back newest first, and logout wipes credentials and local tables and then
 * broadcasts the logout action.
 */
package com.eltenix.plapi.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.SQLiteUtils;
import com.eltenix.plapi.models.GR4;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.models.User;
import com.eltenix.plapi.secure.UserStore;
import com.squareup.okhttp.OkHttpClient;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/*
The Service class lets you authenticate using the getUser method,
and gives you access to the service interface so you can hit authenticated endpoints via various instance methods
 */
public class Service {
    public static final String DID_UPDATE_DATA_NOTIFICATION = "ServiceDidUpdateData";
    public static final String DID_LOGOUT_AND_DELETE_DATA_NOTIFICATION = "ServiceDidLogoutAndDeleteData";

    /**
     * Read once when the class loads; the system property overrides the built-in endpoint.
     */
    private static final String BASE_URL = System.getProperty("plapi.base_url", "https://www.reports.example/mobileapps/Api/v4");

    /**
     * Cached once loaded; only logout clears it, and getUser does not set it.
     */
    private static User currentUser;
    // Storing intercepter for authenticated requests as a singleton here to avoid excessive initialization
    private static AuthenticatedRequestInterceptor requestInterceptor = null;

    public static User getStoredUser(Context ctx) {
        // While no user is cached, each call reads storage again, so a user saved later is picked
        // up on the next call.
        if (currentUser == null) {
            User user = UserStore.loadStoredUser(ctx);
            // A stored row lacking either name or password counts as signed out, and the
            // interceptor is left as it was.
            if (user != null
                    && user.getPassword() != null
                    && !user.getPassword().isEmpty()
                    && user.getUserName() != null
                    && !user.getUserName().isEmpty()) {
                requestInterceptor = new AuthenticatedRequestInterceptor(user.getUserName(), user.getPassword());
                currentUser = user;
            }
        }

        return currentUser;
    }

    public static boolean userIsSignedIn(Context ctx) {
        return getStoredUser(ctx) != null;
    }

    /*
    Provide valid credentials and wait for a callback to know if we have successfully logged in or not
     */
    public static void getUser(String username, String password, final Callback<User> callback) {
        // The interceptor is replaced before the request is sent and stays in place even if the
        // login fails, so later calls send these credentials.
        requestInterceptor = new AuthenticatedRequestInterceptor(username, password);

        // Each request gets a fresh adapter and OkHttp client; only the interceptor is shared
        // between calls.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(BASE_URL)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new ResponseConverter("user"))
                .setClient(getDefaultClient())
                .build();
        ServiceInterface service = restAdapter.create(ServiceInterface.class);

        // After this returns, this object will be persisted to our local database
        service.getCurrentUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (callback != null) {
                    callback.success(user, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    /*
        Provide a device token and wait for callback to know if the update is sucess
     */
    public static void updateCurrentUser(String deviceToken, Callback<User> callback) {
        // Uses the interceptor from an earlier getStoredUser or getUser; the returned user is
        // unwrapped from "user" and stored like the login response.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(BASE_URL)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new ResponseConverter("user"))
                .setClient(getDefaultClient())
                .build();
        ServiceInterface service = restAdapter.create(ServiceInterface.class);
        service.updateCurrentUser(deviceToken,"GOOGLE",callback);
    }

    public static List<MonthlyReport> getStoredMonthlyReports(Context ctx) {
        List<MonthlyReport> reports = null;

        // Returns null, not an empty list, when no user is signed in.
        if (userIsSignedIn(ctx)) {
            reports = MonthlyReport.loadAll(MonthlyReport.class);
            // Same newest-first ordering as the monthly reports converter: year first, then month,
            // both descending.
            Collections.sort(reports, Collections.reverseOrder(new Comparator<MonthlyReport>() {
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
        }

        return reports;
    }

    /*
    Wait for a callback to get a list of MonthlyReport objects or a failure
     */
    public static void getMonthlyReports(Context context, Callback<List<MonthlyReport>> callback) {
        // The converter replaces the stored report data with the response and broadcasts
        // DID_UPDATE_DATA_NOTIFICATION once saving succeeds, so listeners can reload through
        // getStoredMonthlyReports.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(BASE_URL)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new MonthlyReportsResponseConverter(context, DID_UPDATE_DATA_NOTIFICATION))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setClient(getDefaultClient())
                .build();
        ServiceInterface service = restAdapter.create(ServiceInterface.class);

        service.getMonthlyReports(callback);

    }

    public static void getGR4Charts(Context context, Callback<List<GR4>> callback){

        // Parsed from the "gr4" key and inserted by the generic converter; no delete runs first,
        // unlike the monthly reports refresh.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(BASE_URL)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new ResponseConverter("gr4"))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setClient(getDefaultClient())
                .build();

        ServiceInterface service = restAdapter.create(ServiceInterface.class);
        service.getGR4Charts(callback);

    }


    /*
    Clear stored credentials and data from shared preferences and local SQL storage
     */
    public static void logout(Context ctx) {
        // Remove cached credentials
        requestInterceptor = null;
        // Clearing the cached user makes the next getStoredUser read storage again, which, with
        // the Users table emptied below, returns null.
        currentUser = null;
        UserStore.clearStoredUser(ctx);

        // Delete everything in our SQL store
        ActiveAndroid.beginTransaction();

        try {
            // Unlike the converter's clearDataBase, this also empties Users and leaves the
            // sqlite_sequence counters as they are.
            SQLiteUtils.execSql("DELETE FROM Photos");
            SQLiteUtils.execSql("DELETE FROM ReportItems");
            SQLiteUtils.execSql("DELETE FROM ReportDetails");
            SQLiteUtils.execSql("DELETE FROM DelayedTasks");
            SQLiteUtils.execSql("DELETE FROM Constructions");
            SQLiteUtils.execSql("DELETE FROM Clients");
            SQLiteUtils.execSql("DELETE FROM MonthlyReports");
            SQLiteUtils.execSql("DELETE FROM Users");
            SQLiteUtils.execSql("DELETE FROM GR4ChartSeries");
            SQLiteUtils.execSql("DELETE FROM GR4ChartData");
            SQLiteUtils.execSql("DELETE FROM GR5ChartSeries");
            SQLiteUtils.execSql("DELETE FROM GR5ChartData");
            SQLiteUtils.execSql("DELETE FROM GR4");
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();

            // Fire off a notification to let the app know that we logged out and deleted data
            Intent notification = new Intent(DID_LOGOUT_AND_DELETE_DATA_NOTIFICATION);
            // Sent from finally, so listeners hear of the logout even when a delete throws and the
            // transaction rolls back.
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Any active network counts as online, without checking whether it is connected; no active
        // network gives false.
        return ni != null;
    }


    /**
     * Each call builds a new client. The read and connect timeouts are one minute each.
     */
    private static OkClient getDefaultClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);

        return new OkClient(okHttpClient);
    }
}

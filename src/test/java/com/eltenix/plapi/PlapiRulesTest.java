/*
 * Checks the API layer's rules under Robolectric: how the monthly reports converter regroups and
 * stores reports, that GR4 chart rows are stored once, period and chart label formatting, the ETD
 * delay rule, obscured credential storage, and the login screen's refusals. Responses are built as
 * JSON strings by the construction and report helpers and fed to the converters as TypedByteArray
 * bodies. Models are then read back through loadAll to check what reached the database. Because
 * the app keeps the signed-in user in statics, newProcess clears them through reflection to
 * simulate a restart between saving and reading.
 */
package com.eltenix.plapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.eltenix.plapi.models.Client;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.GR4;
import com.eltenix.plapi.models.GR4ChartData;
import com.eltenix.plapi.models.GR5ChartData;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.models.User;
import com.eltenix.plapi.secure.UserStore;
import com.eltenix.plapi.service.MonthlyReportsResponseConverter;
import com.eltenix.plapi.service.ResponseConverter;
import com.eltenix.plapi.service.Service;
import com.eltenix.plapi.utils.DateUtils;
import com.eltenix.plmobile.AppTestCase;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.activities.LoginActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;

public class PlapiRulesTest extends AppTestCase {
    /**
     * The same Gson the response converters use, so models built here are parsed the way the
     * converters parse them.
     */
    private final Gson gson = ResponseConverter.createDefaultResponseGson();

    /**
     * Builds one construction as JSON; the name is inserted as is, so callers pass plain names
     * with no quotes.
     */
    private static String construction(int id, String name, int month, int year, double executed) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"month\":" + month + ",\"year\":" + year
                + ",\"executed\":" + executed + "}";
    }

    /**
     * Every report says month 1 of 2015; the first test expects three periods, so the grouping
     * comes from the constructions' own months, not from this field.
     */
    private static String report(String lastUpdated, String clients) {
        return "{\"month\":1,\"year\":2015,\"last_updated\":\"" + lastUpdated + "\",\"clients\":[" + clients + "]}";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void converterRegroupsByMonthAndYearNewestFirstAndReplacesStoredTables() throws Exception {
        // As the converter's javadoc: report A holds client 7 with 1-2015 and 2-2015, report B
        // holds client 7 again with 1-2015 and client 8 with 12-2014.
        String body = "{\"monthly_reports\":["
                + report("2015-02-06", "{\"id\":7,\"name\":\"Sete\",\"constructions\":["
                        + construction(1, "A", 1, 2015, 0.5) + ",{\"id\":2,\"name\":\"B\",\"month\":2,\"year\":2015,"
                        + "\"sub_constructions\":[" + construction(5, "B1", 2, 2015, 0.3) + "]}]}")
                + "," + report("2015-02-07", "{\"id\":7,\"name\":\"Sete\",\"constructions\":["
                        + construction(3, "D", 1, 2015, 0.2) + "]},{\"id\":8,\"name\":\"Oito\",\"constructions\":["
                        + construction(4, "E", 12, 2014, 0.1) + "]}")
                + "]}";
        Context context = RuntimeEnvironment.getApplication();
        MonthlyReportsResponseConverter converter = new MonthlyReportsResponseConverter(context, null);
        // Converts the same body twice; the loadAll counts below show that the second call
        // replaced what the first stored instead of adding to it.
        converter.fromBody(new TypedByteArray("application/json", body.getBytes("UTF-8")), null);
        List<MonthlyReport> reports = (List<MonthlyReport>) converter.fromBody(
                new TypedByteArray("application/json", body.getBytes("UTF-8")), null);

        // Three periods: 2/2015 holds client 7 with B and its sub-construction B1, 1/2015 holds
        // client 7 from both reports, and 12/2014 holds client 8.
        assertEquals(3, reports.size());
        assertEquals("2/2015 1/2015 12/2014", reports.get(0).getMonth() + "/" + reports.get(0).getYear() + " "
                + reports.get(1).getMonth() + "/" + reports.get(1).getYear() + " "
                + reports.get(2).getMonth() + "/" + reports.get(2).getYear());
        // The merged 1/2015 period carries report A's 2015-02-06, not report B's 2015-02-07.
        assertEquals("2015-02-06", DateUtils.toString(reports.get(1).getLastUpdated(), "yyyy-MM-dd"));

        // The converted objects, written through insert(), find their stored children too.
        Construction b = reports.get(0).getClients(true).get(0).getConstructions(true).get(0);
        assertEquals("B1", b.getSubConstructions().get(0).getName());
        // Client 7's January period has both A and D, merged from the two reports.
        assertEquals(2, reports.get(1).getClients(true).get(0).getConstructions().size());

        // Stored once (the second conversion replaced the first), read back from the tables.
        assertEquals(3, MonthlyReport.loadAll(MonthlyReport.class).size());
        assertEquals(3, Client.loadAll(Client.class).size());
        List<Client> january = reports.get(1).getClients();
        // Read back from the tables rather than from the converted objects: one client in January,
        // and D comes before A.
        assertEquals(1, january.size());
        List<Construction> constructions = january.get(0).getConstructions();
        assertEquals("D", constructions.get(0).getName());
        assertEquals("A", constructions.get(1).getName());
        // The long form uses the full Portuguese month name, the short form a three-letter
        // abbreviation.
        assertEquals("Fevereiro / 2015", reports.get(0).getPeriodString());
        assertEquals("Dez / 2014", reports.get(2).getShortPeriodString());

        List<MonthlyReport> oldestFirst = new ArrayList<>(reports);
        // MonthlyReport's natural order is oldest first, the reverse of the converter's
        // newest-first list.
        Collections.sort(oldestFirst);
        assertEquals(Arrays.asList(reports.get(2), reports.get(1), reports.get(0)), oldestFirst);
    }

    @Test
    public void converterKeepsTheStoredReportsWithoutAListOrWhenAnInsertFails() throws Exception {
        MonthlyReportsResponseConverter converter = new MonthlyReportsResponseConverter(RuntimeEnvironment.getApplication(), null);
        converter.fromBody(new TypedByteArray("application/json", ("{\"monthly_reports\":[" + report("2015-02-06",
                "{\"id\":7,\"name\":\"Sete\",\"constructions\":[" + construction(1, "A", 1, 2015, 0.5) + "]}") + "]}")
                .getBytes("UTF-8")), null);

        // A body without monthly_reports converts to null and leaves the stored report in place.
        assertNull(converter.fromBody(new TypedByteArray("application/json", "{}".getBytes("UTF-8")), null));
        // A null entry in delayed_tasks makes storing fail, which the converter must report as
        // ConversionException.
        String failing = "{\"monthly_reports\":[" + report("2015-03-06", "{\"id\":7,\"name\":\"Sete\",\"constructions\":["
                + "{\"id\":1,\"name\":\"A\",\"month\":3,\"year\":2015,\"delayed_tasks\":[null]}]}") + "]}";
        try {
            converter.fromBody(new TypedByteArray("application/json", failing.getBytes("UTF-8")), null);
            fail("converted");
        } catch (ConversionException expected) {
        }
        // After both failed conversions the tables still hold only the first one: one report for
        // month 1 and its one construction.
        assertEquals(1, MonthlyReport.loadAll(MonthlyReport.class).size());
        assertEquals(1, MonthlyReport.loadAll(MonthlyReport.class).get(0).getMonth());
        assertEquals(1, Construction.loadAll(Construction.class).size());
    }

    @Test
    public void gr4SettersStoreEachRowOnce() {
        GR4 gr4 = gson.fromJson("{\"client_id\":1,\"construction_id\":3,\"sub_construction_id\":0}", GR4.class);
        gr4.setMonthlyChart(gson.fromJson("{\"periods\":[\"3/2015\"]}", GR4ChartData.class));
        gr4.setTotalChart(gson.fromJson("{\"periods\":[\"3/2015\"]}", GR4ChartData.class));

        // One GR4 row and two chart rows, one for each setter.
        assertEquals(1, GR4.loadAll(GR4.class).size());
        assertEquals(2, GR4ChartData.loadAll(GR4ChartData.class).size());
        // The total setter tags its chart with TYPE_TOTAL.
        assertEquals(GR4ChartData.TYPE_TOTAL, gr4.getTotalChart().getType());
    }

    @Test
    public void periodStringsAndChartLabels() {
        Construction c = gson.fromJson(construction(1, "A", 3, 2015, 0), Construction.class);
        assertEquals("Março / 2015", c.getPeriodString());
        assertEquals("Mar / 2015", c.getShortPeriodString());

        GR4ChartData chart = gson.fromJson("{\"periods\":[\"12/2014\",\"3/2015\"]}", GR4ChartData.class);
        // Chart labels use the month abbreviation and a two-digit year, so 12/2014 becomes Dez/14.
        assertArrayEquals(new String[]{"Dez/14", "Mar/15"}, chart.getShortPeriodStrings());
    }

    @Test
    public void etdIsDelayedOnlyAfterTheLastPeriodsMonth() {
        // Delayed only when the ETD's month comes after the last period's: April 2015 after 3/2015
        // is late, March 2015 is not, January 2016 after 12/2015 crosses the year, December 2015
        // before 1/2016 is not, and an empty ETD is not delayed.
        assertTrue(gr5("2015-04-30", "3/2015").etdIsDelayed());
        assertFalse(gr5("2015-03-31", "3/2015").etdIsDelayed());
        assertTrue(gr5("2016-01-31", "12/2015").etdIsDelayed());
        assertFalse(gr5("2015-12-31", "1/2016").etdIsDelayed());
        assertFalse(gr5("", "3/2015").etdIsDelayed());
    }

    /**
     * The first period is fixed at 1/2014; the assertions above show that only the last period
     * decides.
     */
    private GR5ChartData gr5(String etd, String lastPeriod) {
        return gson.fromJson("{\"etd\":\"" + etd + "\",\"periods\":[\"1/2014\",\"" + lastPeriod + "\"]}",
                GR5ChartData.class);
    }

    @Test
    public void credentialsAreStoredObscuredRestoredAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The converter takes the object under the user key of the response.
        User user = (User) new ResponseConverter("user").fromBody(new TypedByteArray("application/json",
                "{\"user\":{\"id\":11,\"name\":\"João Pereira\"}}".getBytes("UTF-8")), User.class);

        // Empty credentials count as signed out.
        user.setUserName("joao");
        user.setPassword("");
        UserStore.saveUser(user, context);
        // Clears the in-memory user so that the next read has to come from SharedPreferences.
        newProcess();
        assertFalse(Service.userIsSignedIn(context));

        user.setPassword("senha123");
        UserStore.saveUser(user, context);
        newProcess();
        User restored = Service.getStoredUser(context);
        assertEquals("João Pereira", restored.getName());
        assertEquals("joao", restored.getUserName());
        assertEquals("senha123", restored.getPassword());

        // The prefs file holds exactly two entries, and neither stored value contains the password
        // or the user name in plain text.
        Map<String, ?> file = context.getSharedPreferences(context.getString(R.string.store_prefs),
                Context.MODE_PRIVATE).getAll();
        assertEquals(2, file.size());
        for (Object stored : file.values()) {
            assertFalse(stored.toString().contains("senha123") || stored.toString().contains("joao"));
        }

        // After logout the whole prefs file is empty.
        Service.logout(context);
        assertFalse(Service.userIsSignedIn(context));
        assertTrue(context.getSharedPreferences(context.getString(R.string.store_prefs),
                Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void signInRefusesAnEmptyFieldBeforeAnyRequestAndAWrongPasswordWith401() throws Exception {
        // Starting the app without a stored user opens LoginActivity for a result; the test builds
        // that activity from the recorded intent.
        Intent intent = shadowOf(startApp().get()).getNextStartedActivityForResult().intent;
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.login_user_name, "joao");
        login.findViewById(R.id.login_button).performClick();

        assertEquals(login.getString(R.string.login_error_empty_fields), ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) view(login, R.id.login_password)).getError());
        // No request interceptor exists yet, which shows that the empty field stopped sign-in
        // before any request was made.
        assertNull(staticField(Service.class, "requestInterceptor").get(null));

        // Basic auth with a wrong password: the server answers 401 through getUser's failure.
        type(login, R.id.login_password, "errada");
        login.findViewById(R.id.login_button).performClick();
        // The button stays disabled while the request runs and is enabled again once the 401 reply
        // has been handled.
        assertFalse(view(login, R.id.login_button).isEnabled());
        waitFor(() -> view(login, R.id.login_button).isEnabled());

        assertEquals(login.getString(R.string.login_error_wrong_credentials), ShadowToast.getTextOfLatestToast());
        // The login screen stays open and no user is signed in.
        assertFalse(login.isFinishing());
        assertFalse(Service.userIsSignedIn(login));
    }

    /** A new process: the statics that hold the signed-in user start empty. */
    private static void newProcess() throws Exception {
        // The field names must match the declarations in Service and UserStore exactly; after a
        // rename this throws NoSuchFieldException.
        staticField(Service.class, "currentUser").set(null, null);
        staticField(Service.class, "requestInterceptor").set(null, null);
        staticField(UserStore.class, "sharedPrefs").set(null, null);
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared on that class itself, and setAccessible lets
        // private statics be read and written.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

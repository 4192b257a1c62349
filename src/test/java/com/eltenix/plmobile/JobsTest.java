/*
 * Robolectric tests that sign in through the inherited signIn or startApp helpers, drive
 * MainActivity and the activities it starts by menu clicks, list taps, back presses and
 * main-looper idling, and then check what the lists, dialogs and toasts show. Lists are compared
 * through rows, which turns each ListItem into "type:label", and single rows are drawn fresh by
 * rowView and read with text and progress. ReportsManager is a singleton shared across screens,
 * and its loads run off the main thread, so tests that start a load poll waitFor until isLoading
 * turns false before they assert.
 */
package com.eltenix.plmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.DelayedTask;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.models.ReportItem;
import com.eltenix.plapi.models.User;
import com.eltenix.plapi.secure.UserStore;
import com.eltenix.plapi.service.ResponseConverter;
import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.activities.GR4Activity;
import com.eltenix.plmobile.activities.LoginActivity;
import com.eltenix.plmobile.activities.MainActivity;
import com.eltenix.plmobile.activities.ReportDetailsActivity;
import com.eltenix.plmobile.fragments.ConstructionDetailFragment;
import com.eltenix.plmobile.fragments.ConstructionListFragment;
import com.eltenix.plmobile.fragments.ReportDetailsFragment;
import com.eltenix.plmobile.models.adapter.ListItem;
import com.eltenix.plmobile.utils.ReportsManager;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.mime.TypedByteArray;

/** Loading, the lists, the detail, report details, periods, about, logout, live refresh and back. */
public class JobsTest extends AppTestCase {

    @Test
    public void loadReportsRebuildsTheListsReloadsOnUpdateAndToastsOffline() throws Exception {
        // The expected list for this user is one client header (type 0), its construction (type
        // 2), and a type 1 row with no value that closes the section.
        MainActivity main = signIn("maria", "obra2015");
        ConstructionListFragment list = infographic(main);
        assertEquals(Arrays.asList("0:Incorporadora Vale Verde", "2:Condomínio Vale Verde", "1:null"), rows(list.getListAdapter()));

        // The old adapter is kept to show that a reload installs a new adapter rather than filling
        // the old one.
        ListAdapter before = list.getListAdapter();
        // Names are overwritten in the local table, so the second row can only read the real name
        // again if the reload rewrites the stored data.
        SQLiteUtils.execSql("UPDATE Constructions SET name = 'x'");
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_update_data));
        // The click starts the load at once, so isLoading is already true before any waiting.
        assertTrue(ReportsManager.getInstance().isLoading());
        waitFor(() -> !ReportsManager.getInstance().isLoading());
        assertNotSame(before, list.getListAdapter());
        assertEquals("2:Condomínio Vale Verde", rows(list.getListAdapter()).get(1));

        // With no active network the update click starts no load and only shows the offline toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.action_update_data);
        assertFalse(ReportsManager.getInstance().isLoading());
        assertEquals(main.getString(R.string.no_internet_conection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadRefusedWith401LogsOutAndOpensLogin() throws Exception {
        MainActivity main = signIn("maria", "obra2015");
        User user = Service.getStoredUser(main);
        // A changed stored password makes the next load with the stored credentials fail with HTTP
        // 401.
        user.setPassword("trocada");
        UserStore.saveUser(user, main);
        Field cached = Service.class.getDeclaredField("currentUser"); // a new process reads the store again
        cached.setAccessible(true);
        // The field is static, so the reflective set takes a null target.
        cached.set(null, null);
        new ConstructionListFragment(); // a retained list while no activity holds it

        MainActivity again = startApp().get(); // loads with the stored credentials
        waitFor(() -> !ReportsManager.getInstance().isLoading());

        // A 401 signs the user out, and getLastError still carries the HTTP response with its
        // status.
        assertFalse(Service.userIsSignedIn(again));
        assertEquals(401, ReportsManager.getInstance().getLastError().getResponse().getStatus());
        assertStartsLogin(again);
    }

    @Test
    public void aLoadFinishesAfterTheContextIsCleared() throws Exception {
        // The user is parsed by the app's ResponseConverter under the root key "user", as a server
        // body would be, and the credentials are then set by hand.
        User user = (User) new ResponseConverter("user").fromBody(new TypedByteArray("application/json",
                "{\"user\":{\"id\":12,\"name\":\"Maria Souza\"}}".getBytes("UTF-8")), User.class);
        user.setUserName("maria");
        user.setPassword("obra2015");
        // Saving and then reading the user back leaves Service holding it with no activity
        // running.
        UserStore.saveUser(user, RuntimeEnvironment.getApplication());
        Service.getStoredUser(RuntimeEnvironment.getApplication());
        final ReportsManager manager = ReportsManager.getInstance();
        manager.loadMonthlyReports();
        // The context is cleared while the load is still running, and the load must still finish
        // without an error and store all three monthly reports.
        manager.setContext(null);

        waitFor(() -> !manager.isLoading());
        assertNull(manager.getLastError());
        assertEquals(3, MonthlyReport.loadAll(MonthlyReport.class).size());
    }

    @Test
    public void constructionListHasOneSectionPerClientWithBars() throws Exception {
        // This user has two clients, so the list holds two sections, each opened by a type 0
        // header and closed by a type 1 row with no value.
        MainActivity main = signIn("joao", "senha123");
        ConstructionListFragment list = infographic(main);

        assertEquals(Arrays.asList("0:Construtora Horizonte", "2:Edifício Comercial Paulista",
                "2:Residencial Jardim das Flores", "1:null", "0:Incorporadora Vale Verde",
                "2:Condomínio Vale Verde", "1:null"), rows(list.getListAdapter()));
        // Position 1 is the first construction under the first client header.
        View row = rowView(list.getListView(), 1);
        // Both bars animate to their values, so progress finishes the animation before reading 18
        // estimated and 20 executed; the texts use two decimals.
        assertEquals(18, progress(row, R.id.row_construction_estimated));
        assertEquals(20, progress(row, R.id.row_construction_executed));
        assertEquals("18.00%", text(row, R.id.row_construction_estimated_text));
        assertEquals("20.00%", text(row, R.id.row_construction_executed_text));

        SQLiteUtils.execSql("DELETE FROM Constructions"); // a row whose construction is gone opens an empty detail
        // The list still has its row at position 1, but with no stored construction behind it the
        // opened detail has a null construction.
        assertNull(openDetail(main, 1).getConstruction());
    }

    @Test
    public void constructionDetailShowsBarsPaceDelayedTasksAndDivisions() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        // Position 2 in this user's list is Residencial Jardim das Flores.
        ConstructionDetailFragment detail = openDetail(main, 2);
        ListView details = detailList(detail);
        // Detail rows by type: 9 header, 7, 2 monthly, 3 accumulated, 8 pace with its day count, 0
        // section titles, 4 pie chart, 6 one per division, then two type 1 rows.
        assertEquals(Arrays.asList("9:Residencial Jardim das Flores", "7:null", "2:Residencial Jardim das Flores",
                "3:Residencial Jardim das Flores", "8:-9", "0:Atividades Atrasadas", "4:Residencial Jardim das Flores",
                "0:Divisões", "6:Torre A", "1:null", "1: "), rows(details.getAdapter()));

        View header = rowView(details, 0);
        assertEquals("Março / 2015", text(header, R.id.section_header_lb_title));
        // The header's image button is the one that opens the construction's photos.
        assertEquals(View.VISIBLE, header.findViewById(R.id.section_header_image_button).getVisibility());
        View monthly = rowView(details, 2);
        assertEquals("Mensal", text(monthly, R.id.row_construction_name));
        // Unlike the percentage bars, the monthly bar has a max of 15, and it ends at 9 once its
        // animation has run.
        assertEquals(15, ((ProgressBar) monthly.findViewById(R.id.row_construction_executed)).getMax());
        assertEquals(9, progress(monthly, R.id.row_construction_executed));
        View accumulated = rowView(details, 3);
        assertEquals("Acumulado", text(accumulated, R.id.row_construction_name));
        assertEquals("54.00%", text(accumulated, R.id.row_construction_executed_text));
        // A negative pace is shown as the number of days late, here -9.
        assertEquals("Dias de Atraso: -9", text(rowView(details, 4), R.id.row_construction_pace_text));

        // Row 6 is the type 4 chart row; its first data set holds three entries.
        View chart = rowView(details, 6);
        assertEquals(3, ((PieChart) chart.findViewById(R.id.construction_detail_chart)).getData().getDataSetByIndex(0).getEntryCount());
        // The legend button inserts one type 5 row per delayed task right after the chart, which
        // pushes "Divisões" from position 7 to 10; a second click removes them again.
        chart.findViewById(R.id.construction_detail_chart_legend_button).performClick();
        assertEquals(Arrays.asList("5:Alvenaria", "5:Instalações elétricas", "5:Impermeabilização", "0:Divisões"),
                rows(details.getAdapter()).subList(7, 11));
        assertEquals("50.00%", text(rowView(details, 7), R.id.row_delayed_task_value));
        chart.findViewById(R.id.construction_detail_chart_legend_button).performClick();
        assertEquals("0:Divisões", rows(details.getAdapter()).get(7));

        // With the legend closed, position 8 is the Torre A division row.
        details.performItemClick(null, 8, 8);
        shadowOf(Looper.getMainLooper()).idle();
        // A division opens in a container of its own, separate from the parent detail's container.
        ConstructionDetailFragment sub = (ConstructionDetailFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.sub_construction_detail_container);
        assertEquals("Torre A", sub.getConstruction().getName());
        // Torre A has its own pace of -6 in the same pace row position.
        assertEquals("8:-6", rows(detailList(sub).getAdapter()).get(4));
    }

    @Test
    public void moreDetailsOpensReportDetailsFormattedByType() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        openDetail(main, 2);
        // Once a detail is open, the menu shows the item that leads to the report details.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_more_details).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_more_details);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportDetailsActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the captured intent, so it reads the same extras MainActivity
        // put there.
        ReportDetailsActivity report = Robolectric.buildActivity(ReportDetailsActivity.class, intent).setup().get();
        ReportDetailsFragment fragment = (ReportDetailsFragment) report.getSupportFragmentManager()
                .findFragmentById(R.id.report_details_container);
        // Report rows: 0 section titles, 3 for the two money amounts, and 2 for the other values.
        assertEquals(Arrays.asList("0:Resumo Financeiro", "3:Orçamento previsto", "3:Custo realizado",
                "2:Desvio de custo", "2:Índice de custo (IDC)", "0:Cronograma", "2:Avanço físico previsto",
                "2:Avanço físico realizado", "2:Índice de prazo (IDP)", "2:Situação", "2:Responsável"),
                rows(fragment.getListAdapter()));
        ListView items = fragment.getListView();
        // Formatting follows the item type: money with thousands separators, deviation as a
        // percentage with two decimals, the index with four decimals, and the situation as text
        // with the day count.
        assertEquals("12,500,000", text(rowView(items, 1), R.id.row_report_detail_value));
        assertEquals("3.21%", text(rowView(items, 3), R.id.row_report_detail_value));
        assertEquals("1.0321", text(rowView(items, 4), R.id.row_report_detail_value));
        assertEquals("Atrasada: 9 dias", text(rowView(items, 9), R.id.row_report_detail_value));
    }

    @Test
    public void choosingAPeriodFillsTheListsAndTitlesTheMenu() throws Exception {
        MainActivity main = signIn("maria", "obra2015");
        ConstructionListFragment list = infographic(main);
        // The menu title shows the selected period with a short month name.
        assertEquals("Mar / 2015", shadowOf(main).getOptionsMenu().findItem(R.id.action_report_period).getTitle());

        shadowOf(main).clickMenuItem(R.id.action_report_period);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog lists the periods newest first with full month names.
        assertEquals("[Março / 2015, Fevereiro / 2015, Janeiro / 2015]", Arrays.toString(dialog.getItems()));
        // Item 1 is February, so it becomes the selected index and its values fill the list.
        dialog.clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ReportsManager.getInstance().getSelectedIndex());
        assertEquals("80.00%", text(rowView(list.getListView(), 1), R.id.row_construction_executed_text));
        assertEquals("Fev / 2015", shadowOf(main).getOptionsMenu().findItem(R.id.action_report_period).getTitle());
    }

    @Test
    public void aboutShowsTheUserAndVersion() throws Exception {
        MainActivity main = signIn("maria", "obra2015");
        shadowOf(main).clickMenuItem(R.id.action_about);
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is looked up by its tag in the activity's fragment manager.
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AboutDialogFragment");
        assertTrue(about.getDialog().isShowing());
        assertEquals("Usuário: Maria Souza", text(about.getView(), R.id.about_dialog_text_user_name));
        assertEquals("Versão: 2.2.0 (39)", text(about.getView(), R.id.about_dialog_text_version));
    }

    @Test
    public void logoutDeletesCredentialsAndDataAndOpensLogin() throws Exception {
        MainActivity main = signIn("maria", "obra2015");
        ConstructionListFragment list = infographic(main);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        // Logout first asks for confirmation, and only the positive button goes on.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Service.userIsSignedIn(main));
        // Confirming clears the stored preferences, the User and MonthlyReport tables, and the
        // open list's adapter, then starts login.
        assertTrue(main.getSharedPreferences(main.getString(R.string.store_prefs), Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(new Select().from(User.class).execute().isEmpty());
        assertTrue(new Select().from(MonthlyReport.class).execute().isEmpty());
        assertEquals(0, list.getListAdapter().getCount());
        assertStartsLogin(main);
    }

    @Test
    public void openDetailChartAndReportReloadTheirConstructionAfterALoad() throws Exception {
        MainActivity main = signIn("maria", "obra2015");
        // The local pace and TXT report values are overwritten so that the later reload visibly
        // puts back the server values.
        SQLiteUtils.execSql("UPDATE Constructions SET pace = 99");
        SQLiteUtils.execSql("UPDATE ReportItems SET value = 'Em dia' WHERE type = 'TXT'");
        ConstructionDetailFragment detail = openDetail(main, 1);
        assertEquals("8:99", rows(detailList(detail).getAdapter()).get(4));
        // Position 3 is the accumulated row, and tapping it starts GR4Activity for this
        // construction.
        detailList(detail).performItemClick(null, 3, 3);
        Intent chartIntent = shadowOf(main).getNextStartedActivity();
        GR4Activity chart = Robolectric.buildActivity(GR4Activity.class, chartIntent).setup().get();
        // A second chart activity from the same intent has its fragment detached, so the refresh
        // after the load also meets a chart fragment that has no view.
        GR4Activity hidden = Robolectric.buildActivity(GR4Activity.class, chartIntent).setup().get();
        FragmentManager hiddenFragments = hidden.getSupportFragmentManager();
        hiddenFragments.beginTransaction().detach(hiddenFragments.findFragmentById(R.id.fragment_gr4)).commitNow();
        // A positive pace is shown as days ahead.
        assertEquals("Dias de Adiantamento: 99", text(chart.getWindow().getDecorView(), R.id.gr4_construction_pace_text));
        shadowOf(main).clickMenuItem(R.id.action_more_details);
        ReportDetailsActivity report = Robolectric.buildActivity(ReportDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView items = ((ReportDetailsFragment) report.getSupportFragmentManager()
                .findFragmentById(R.id.report_details_container)).getListView();
        // Row 5 of this user's report is the TXT item, shown as the plain stored text.
        assertEquals("Em dia", text(rowView(items, 5), R.id.row_report_detail_value));

        // The reload runs while the detail, chart and report screens are all open, and each must
        // show the reloaded construction.
        shadowOf(main).clickMenuItem(R.id.action_update_data);
        waitFor(() -> !ReportsManager.getInstance().isLoading());

        // The server pace of 9 reaches the detail row, the chart text and the report's situation
        // text.
        assertEquals("8:9", rows(detailList(detail).getAdapter()).get(4));
        assertEquals("Dias de Adiantamento: 9", text(chart.getWindow().getDecorView(), R.id.gr4_construction_pace_text));
        assertEquals("Adiantada: 9 dias", text(rowView(items, 5), R.id.row_report_detail_value));
    }

    @Test
    public void backPopsDetailsElseHintsThenLeaves() throws Exception {
        MainActivity main = signIn("maria", "obra2015");
        FragmentManager fragments = main.getSupportFragmentManager();
        ConstructionDetailFragment detail = openDetail(main, 1);
        // With a detail on the back stack, back pops it and shows no toast.
        main.onBackPressed();
        assertFalse(detail.isAdded());
        assertNull(ShadowToast.getTextOfLatestToast());

        detail = openDetail(main, 1);
        ((ViewPager) view(main, R.id.vp_tabs)).setCurrentItem(2);
        // Switching to another tab drops the detail and leaves the back stack empty.
        assertEquals(0, fragments.getBackStackEntryCount());
        assertFalse(detail.isAdded());

        // With nothing to pop, the first back only shows the hint toast; the second finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Pressione voltar novamente para fechar o aplicativo.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Shows the INFOGRÁFICO tab and returns its list. */
    private static ConstructionListFragment infographic(MainActivity main) {
        ((ViewPager) view(main, R.id.vp_tabs)).setCurrentItem(1);
        // Idling lets the pager create the tab's fragment before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // An exact class match is used, so an instance of any subclass is not returned.
            if (f.getClass() == ConstructionListFragment.class) {
                return (ConstructionListFragment) f;
            }
        }
        throw new AssertionError("no list");
    }

    /** Taps a construction row of the INFOGRÁFICO list and returns the detail over it. */
    private static ConstructionDetailFragment openDetail(MainActivity main, int position) {
        ConstructionListFragment list = infographic(main);
        // The row is tapped with a null view and with the position used as the id.
        list.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (ConstructionDetailFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.construction_detail_container);
    }

    private static ListView detailList(Fragment detail) {
        // This works only after the fragment's view exists.
        return detail.getView().findViewById(R.id.construction_details_list);
    }

    /** Each row as "type:label", the label being the name of the row's construction or report item. */
    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item is cast to ListItem, so any other item type throws
            // ClassCastException.
            ListItem item = (ListItem) adapter.getItem(i);
            // Constructions, report items and delayed tasks show by name; any other value is
            // concatenated as is, so a null value reads "null".
            Object value = item.value instanceof Construction ? ((Construction) item.value).getName()
                    : item.value instanceof ReportItem ? ((ReportItem) item.value).getName()
                    : item.value instanceof DelayedTask ? ((DelayedTask) item.value).getName() : item.value;
            rows.add(item.type + ":" + value);
        }
        return rows;
    }

    private static View rowView(ListView list, int position) {
        // Passing no recycled view builds a new row from the adapter's current state, even for a
        // row that is off screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        // A missing id makes findViewById return null and this throws NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the bar's animation to its end and returns where it leaves the bar. */
    private static int progress(View row, int id) {
        ProgressBar bar = row.findViewById(id);
        Animation animation = bar.getAnimation();
        // The first call at time 0 starts the animation and the second call at its duration takes
        // it to its last step, after which the bar's progress is read.
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(animation.getDuration(), new Transformation());
        return bar.getProgress();
    }

    private static void assertStartsLogin(MainActivity main) {
        // Login is started for a result, and with no such start pending this throws
        // NullPointerException.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}

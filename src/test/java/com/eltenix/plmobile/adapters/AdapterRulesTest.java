/*
 * Checks the row lists that the section adapters build from the signed-in user's reports, and the
 * strings shown to the user. Each prepareSections result is reduced by types to a string of
 * row-type numbers, so one assertion fixes both order and count. Single rows are then checked for
 * their value, and adapters for which rows are enabled.
 */
package com.eltenix.plmobile.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;

import com.eltenix.plapi.models.Client;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.models.ReportItem;
import com.eltenix.plapi.service.ResponseConverter;
import com.eltenix.plmobile.AppTestCase;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.activities.MainActivity;
import com.eltenix.plmobile.dialogs.MonthlyReportsDialogFragment;
import com.eltenix.plmobile.models.adapter.ListItem;
import com.eltenix.plmobile.utils.ReportsManager;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Every test here runs with Portuguese (Brazil) resources and locale, and the expected labels and
 * number strings depend on it.
 */
@Config(qualifiers = "pt-rBR")
public class AdapterRulesTest extends AppTestCase {

    /** The row types of a section list, e.g. "0 2 1". */
    private static String types(List<ListItem> rows) {
        // Joins the numbers with single spaces and none before the first, so an empty list gives
        // an empty string.
        StringBuilder s = new StringBuilder();
        for (ListItem row : rows) {
            s.append(s.length() > 0 ? " " : "").append(row.type);
        }
        return s.toString();
    }

    /** joao's clients of the newest report (3/2015), by name. */
    private static List<Client> marchClients() throws Exception {
        signIn("joao", "senha123");
        return ReportsManager.getInstance().getMonthlyReports().get(0).getClients();
    }

    @Test
    public void clientsListHasOneSectionPerClientWithConstructionsByExecuted() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        List<ListItem> rows = ClientsListAdapter.prepareSections(
                ReportsManager.getInstance().getMonthlyReports().get(0).getClients());

        // Each client gives a type-0 row holding its name, one type-2 row per construction and a
        // closing type-1 row: Horizonte has two constructions, Vale Verde one.
        assertEquals("0 2 2 1 0 2 1", types(rows));
        assertEquals("Construtora Horizonte", rows.get(0).value);
        assertEquals("Edifício Comercial Paulista", ((Construction) rows.get(1).value).getName());
        assertEquals("Residencial Jardim das Flores", ((Construction) rows.get(2).value).getName());
        assertEquals("Incorporadora Vale Verde", rows.get(4).value);
        // An empty client list yields null, not an empty list.
        assertNull(ClientsListAdapter.prepareSections(new ArrayList<Client>()));

        ClientsListAdapter adapter = new ClientsListAdapter(main, rows, R.layout.row_construction_item);
        // Only construction rows are enabled: index 1 is type 2, while index 0 (type 0) and index
        // 3 (type 1) are not.
        assertTrue(adapter.isEnabled(1));
        assertFalse(adapter.isEnabled(0) || adapter.isEnabled(3));
    }

    @Test
    public void constructionDetailSectionsAndLegendToggle() throws Exception {
        List<Client> clients = marchClients();
        List<Construction> horizonte = clients.get(0).getConstructions();
        Construction paulista = horizonte.get(0);
        Construction jardim = horizonte.get(1);

        // Without delayed tasks or divisions: header, legend, two bars, pace and footer.
        List<ListItem> plain = ConstructionDetailsAdapter.prepareSections(paulista, true);
        assertEquals("9 7 2 3 8 1", types(plain));
        // Row 4 is the type-8 row, and its value must be the Integer 6.
        assertEquals(6, plain.get(4).value);

        // The two layouts differ only in three type-5 rows at index 7, after the type-4 row;
        // prepareSections with true leaves them out, with false puts them in.
        String hidden = "9 7 2 3 8 0 4 0 6 1 1";
        String shown = "9 7 2 3 8 0 4 5 5 5 0 6 1 1";
        List<ListItem> rows = ConstructionDetailsAdapter.prepareSections(jardim, true);
        assertEquals(hidden, types(rows));
        // In the hidden layout index 8 is the type-6 row, and it holds a Construction.
        assertEquals("Torre A", ((Construction) rows.get(8).value).getName());
        assertEquals(shown, types(ConstructionDetailsAdapter.prepareSections(jardim, false)));

        // As ConstructionDetailFragment builds it: the legend rows come and go after the chart row.
        ConstructionDetailsAdapter adapter = new ConstructionDetailsAdapter(ReportsManager.getInstance().getContext(),
                rows, SectionListAdapter.prepareSection(jardim.getDelayedTasks(), null, 5), null, true);
        // showLegend changes the very list passed to the adapter, so rows itself is asserted after
        // each call.
        adapter.showLegend(true);
        assertEquals(shown, types(rows));
        adapter.showLegend(false);
        assertEquals(hidden, types(rows));
        // With the rows hidden, the type-2 and type-3 rows and the type-6 row are enabled, while
        // the type-8 row at index 4 and the type-4 row at index 6 are not.
        assertTrue(adapter.isEnabled(2) && adapter.isEnabled(3) && adapter.isEnabled(8));
        assertFalse(adapter.isEnabled(4) || adapter.isEnabled(6));
    }

    @Test
    public void reportDetailSectionsUseTheCurrencyRowForCurOnly() throws Exception {
        List<Client> clients = marchClients();
        List<Construction> horizonte = clients.get(0).getConstructions();

        List<ListItem> rows = ReportDetailsAdapter.prepareSections(horizonte.get(1));
        // Two sections, each led by a type-0 title row: the first with two type-3 and two type-2
        // rows, the second with five type-2 rows.
        assertEquals("0 3 3 2 2 0 2 2 2 2 2", types(rows));
        assertEquals("Resumo Financeiro", rows.get(0).value);
        assertEquals("Cronograma", rows.get(5).value);
        // This construction yields an empty list, not null as ClientsListAdapter gives for no
        // clients.
        assertTrue(ReportDetailsAdapter.prepareSections(horizonte.get(0)).isEmpty());
    }

    @Test
    public void periodDialogLabelsFollowTheReportsOrder() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        List<MonthlyReport> reports = ReportsManager.getInstance().getMonthlyReports();

        ListAdapter labels = showPeriods(main, reports);
        // Labels keep the list's order, newest first, as month name / year; a null list gives an
        // empty adapter rather than a failure.
        assertEquals(3, labels.getCount());
        assertEquals("Março / 2015", labels.getItem(0));
        assertEquals("Fevereiro / 2015", labels.getItem(1));
        assertEquals("Janeiro / 2015", labels.getItem(2));
        assertEquals(0, showPeriods(main, null).getCount());
    }

    private static ListAdapter showPeriods(MainActivity main, List<MonthlyReport> reports) {
        MonthlyReportsDialogFragment dialog = new MonthlyReportsDialogFragment();
        dialog.setMonthlyReports(reports);
        dialog.show(main.getSupportFragmentManager(), null);
        // DialogFragment.show commits its transaction asynchronously, so the main looper must run
        // before the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
    }

    @Test
    public void reportItemValuesByType() {
        List<ReportItem> items = ResponseConverter.createDefaultResponseGson().fromJson("["
                + "{\"type\":\"CUR\",\"value\":\"5432100.50\",\"currency_code\":\"BRL\"},"
                + "{\"type\":\"CUR\",\"value\":\"1\"},"
                + "{\"type\":\"PER\",\"value\":\"0.0321\"},"
                + "{\"type\":\"NUM\",\"value\":\"9\"},"
                + "{\"type\":\"TXT\",\"value\":\"Atrasada: 9 dias\"},"
                + "{\"type\":\"TXT\",\"value\":\"\"}]", new TypeToken<List<ReportItem>>() {}.getType());

        // CUR with currency_code BRL formats as reais, with a non-breaking space after R$; CUR
        // without a code gives null.
        assertEquals("R$\u00a05.432.100,50", items.get(0).getValueDisplayString());
        assertNull(items.get(1).getValueDisplayString());
        // PER takes the value as a fraction, 0.0321 giving 3,21%; NUM 9 gets four decimals; TXT
        // comes back as sent, but an empty one shows 0.
        assertEquals("3,21%", items.get(2).getValueDisplayString());
        assertEquals("9,0000", items.get(3).getValueDisplayString());
        assertEquals("Atrasada: 9 dias", items.get(4).getValueDisplayString());
        assertEquals("0", items.get(5).getValueDisplayString());
    }

    @Test
    public void decimalAndPercentageFormatters() {
        // A formatter built with a count of decimals still shows 0 as 0,0; the boolean form gives
        // 1.234,5 for 1234.5 but an empty string for 0, as PLPercentageFormatter(0, true) does,
        // while PLPercentageFormatter() gives two decimals.
        assertEquals("3,50", new PLDecimalFormatter(2).getFormattedValue(3.5f));
        assertEquals("1.234,5", new PLDecimalFormatter(true).getFormattedValue(1234.5f));
        assertEquals("", new PLDecimalFormatter(true).getFormattedValue(0f));
        assertEquals("0,0", new PLDecimalFormatter(1).getFormattedValue(0f));

        assertEquals("12,50%", new PLPercentageFormatter().getFormattedValue(12.5f));
        assertEquals("7%", new PLPercentageFormatter(0, true).getFormattedValue(7f));
        assertEquals("", new PLPercentageFormatter(0, true).getFormattedValue(0f));
    }
}

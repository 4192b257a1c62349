/*
 * Drives the chart screens end to end. Each test signs in against the stub report server, then
 * either walks the UI to construction 101's detail list or rewrites chart rows in SQLite and opens
 * a chart activity directly from an intent. openDetail, position and chartIntent find rows and
 * build the extras the chart activities read, while assertValues, text and color compare chart
 * data, labels and colours with expected values. The expected numbers come from the stub server's
 * data; the SQL updates in the rule tests replace that data with edge cases such as negatives,
 * nulls, zero and exactly 1.
 */
package com.eltenix.plmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.util.SQLiteUtils;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plmobile.activities.GR4Activity;
import com.eltenix.plmobile.activities.GR5Activity;
import com.eltenix.plmobile.activities.MainActivity;
import com.eltenix.plmobile.activities.ReportDetailsActivity;
import com.eltenix.plmobile.adapters.ConstructionDetailsAdapter;
import com.eltenix.plmobile.fragments.ConstructionListFragment;
import com.eltenix.plmobile.models.adapter.ListItem;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The GR4 chart, the economic chart, the delayed-tasks pie of the detail, and the chart rules. */
public class ChartsTest extends AppTestCase {

    /**
     * The nine month labels of the stub data, Jul/14 to Mar/15, in the charts' short label format.
     */
    private static final List<String> PERIODS = Arrays.asList(
            "Jul/14", "Ago/14", "Set/14", "Out/14", "Nov/14", "Dez/14", "Jan/15", "Fev/15", "Mar/15");

    @Test
    public void monthlyBarRowOpensGR4WithBarsThenTotalLineAndPace() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        ListView rows = openDetail(main);
        // Finds the row by its type rather than by a fixed index, so a change in row order does
        // not break the test.
        int monthly = position(rows, ConstructionDetailsAdapter.OBJECT_TYPE_MONTH_BAR_MONTHLY);
        rows.performItemClick(null, monthly, rows.getAdapter().getItemId(monthly));

        // Robolectric records the started intent instead of launching GR4Activity, so the test
        // builds the activity from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GR4Activity.class.getName(), intent.getComponent().getClassName());
        GR4Activity gr4 = Robolectric.buildActivity(GR4Activity.class, intent).setup().get();
        BarChart bar = view(gr4, R.id.gr4_bar_chart);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Avanço Mensal", text(view(gr4, R.id.gr4_chart_type_text_view)));
        assertEquals(PERIODS, bar.getData().getXVals());
        assertEquals(2, bar.getData().getDataSetCount());
        // Two data sets with nine bars each, one bar per period.
        assertValues(bar.getData().getDataSetByIndex(0), 4, 5, 5, 6, 7, 7, 8, 8, 8);
        assertValues(bar.getData().getDataSetByIndex(1), 3, 5, 5, 5, 6, 8, 6, 7, 9);

        shadowOf(gr4).clickMenuItem(R.id.menu_gr4_chart_type_total);
        LineChart line = view(gr4, R.id.gr4_line_chart);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals("Avanço Acumulado", text(view(gr4, R.id.gr4_chart_type_text_view)));
        // Each total line accumulates the matching monthly bars: 4, 4+5=9, 9+5=14, 14+6=20 and so
        // on, and likewise 3, 3+5=8, 8+5=13 for the second set.
        assertValues(line.getData().getDataSetByIndex(0), 4, 9, 14, 20, 27, 34, 42, 50, 58);
        assertValues(line.getData().getDataSetByIndex(1), 3, 8, 13, 18, 24, 32, 38, 45, 54);
        assertEquals("Dias de Atraso: -9", text(view(gr4, R.id.gr4_construction_pace_text)));
    }

    @Test
    public void reportDetailsMenuOpensEconomicChartWithProjectionAndHeader() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        openDetail(main);
        shadowOf(main).clickMenuItem(R.id.action_more_details);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportDetailsActivity.class.getName(), intent.getComponent().getClassName());

        ReportDetailsActivity report = Robolectric.buildActivity(ReportDetailsActivity.class, intent).setup().get();
        // Idles the main looper so the options menu is built before its item is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(report).getOptionsMenu().findItem(R.id.action_show_economic_chart).isVisible());
        shadowOf(report).clickMenuItem(R.id.action_show_economic_chart);
        intent = shadowOf(report).getNextStartedActivity();
        assertEquals(GR5Activity.class.getName(), intent.getComponent().getClassName());

        GR5Activity gr5 = Robolectric.buildActivity(GR5Activity.class, intent).setup().get();
        BarChart bar = view(gr5, R.id.gr5_bar_chart);
        List<String> labels = new ArrayList<>(PERIODS);
        // GR5 adds one bar after the periods for the projection.
        labels.add("PROJ.");
        assertEquals(labels, bar.getData().getXVals());
        IDataSet<?> set = bar.getData().getDataSetByIndex(0);
        // The tenth value, 1.045, is the projection bar; the ninth, 1.0321, matches the current
        // index shown in the header.
        assertValues(set, 0.97f, 0.99f, 1.01f, 1.02f, 1.03f, 1.02f, 1.04f, 1.03f, 1.0321f, 1.045f);
        int red = color(R.color.pl_red);
        int blue = color(R.color.pl_blue);
        // Colour follows the value: 0.97 and 0.99 are blue and everything above 1 is red, matching
        // the rule test where exactly 1 is blue.
        assertEquals(Arrays.asList(blue, blue, red, red, red, red, red, red, red, red), set.getColors());

        TextView current = view(gr5, R.id.gr5_current_index_value_text_view);
        TextView etd = view(gr5, R.id.gr5_etd_value_text_view);
        assertEquals("1.0321", text(current));
        assertEquals(red, current.getCurrentTextColor());
        assertEquals("632", text(view(gr5, R.id.gr5_equivalent_value_text_view)));
        assertEquals("INCC-DI", text(view(gr5, R.id.gr5_index_name_text_view)));
        assertEquals("fevereiro-16", text(etd));
        // The ETD background is red here, while the on-time ETD in the rule test gets gray.
        assertEquals(red, ((ColorDrawable) etd.getBackground()).getColor());
    }

    @Test
    public void detailPieHasOneSlicePerDelayedTaskInChartColours() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        ListView rows = openDetail(main);
        // The row view is built straight from the adapter, so the pie exists without the list
        // having to lay the row out.
        View row = rows.getAdapter().getView(
                position(rows, ConstructionDetailsAdapter.OBJECT_TYPE_DELAYED_TASK_CHART), null, rows);
        PieChart pie = row.findViewById(R.id.construction_detail_chart);

        assertEquals(Arrays.asList("Alvenaria", "Instalações elétricas", "Impermeabilização"), pie.getData().getXVals());
        IDataSet<?> slices = pie.getData().getDataSetByIndex(0);
        // One slice per delayed task in the stub data, and slice i takes chart_colors[i].
        assertValues(slices, 6, 4, 2);
        int[] colours = main.getResources().getIntArray(R.array.chart_colors);
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], (int) slices.getColors().get(i));
        }
        // Highlighting slice 0 shows its share: 6 out of 6+4+2=12 is 50.00%.
        pie.highlightValue(new Highlight(0, 0), true);
        assertEquals("Alvenaria: 50.00%", text(row.findViewById(R.id.construction_detail_chart_selected_item)));
    }

    /** GR4 rules: bars clamp negatives and nulls to 0 and a tapped 0 bar drops its highlight;
     *  lines leave 0 and null points out (negatives stay); a pace of 0 reads as ahead. */
    @Test
    public void gr4ClampsBarsDropsZeroLinePointsAndReadsZeroPaceAsAhead() throws Exception {
        signIn("joao", "senha123");
        // Every GR4 series gets the four values -0.02, null, 0 and 0.05.
        SQLiteUtils.execSql("UPDATE GR4ChartSeries SET values_json=?", new Object[]{"[\"-0.02\",null,\"0\",\"0.05\"]"});
        // Pace 0 on every construction, to check how a zero pace is labelled.
        SQLiteUtils.execSql("UPDATE Constructions SET pace=?", new Object[]{0});

        Intent intent = chartIntent(GR4Activity.class, 101, 1);
        GR4Activity gr4 = Robolectric.buildActivity(GR4Activity.class, intent).setup().get();
        BarChart bar = view(gr4, R.id.gr4_bar_chart);
        // Bars clamp -0.02 and null to 0 and keep 0, and 0.05 is drawn as 5, so values are shown
        // as percentages.
        assertValues(bar.getData().getDataSetByIndex(0), 0, 0, 0, 5);
        bar.highlightValue(new Highlight(0, 0), true);
        // Tapping a zero bar leaves nothing highlighted.
        assertNull(bar.getHighlighted());
        bar.highlightValue(new Highlight(3, 0), true);
        assertEquals(3, bar.getHighlighted().getXIndex());
        assertEquals("5.00%", text(bar.getMarkerView().findViewById(R.id.tv_marker_content)));

        shadowOf(gr4).clickMenuItem(R.id.menu_gr4_chart_type_total);
        IDataSet<?> line = ((LineChart) view(gr4, R.id.gr4_line_chart)).getData().getDataSetByIndex(0);
        // Only -0.02, as -2 at x index 0, and 0.05 at x index 3 remain; the null and 0 points are
        // dropped but the others keep their x indexes.
        assertEquals(2, line.getEntryCount());
        assertEquals(-2f, line.getEntryForIndex(0).getVal(), 0.0001f);
        assertEquals(3, line.getEntryForIndex(1).getXIndex());
        assertEquals("Dias de Adiantamento: 0", text(view(gr4, R.id.gr4_construction_pace_text)));
    }

    /** GR5 rules: exactly 1 is blue (values, projection, header), above 1 red; negatives and nulls
     *  give 0 bars; an ETD in the last period's month is on time; no economic chart, no menu action. */
    @Test
    public void gr5ShowsExactlyOneBlueAndEtdInLastMonthOnTime() throws Exception {
        signIn("joao", "senha123");
        // Every GR5 series gets 1, 1.0001, -0.5 and null.
        SQLiteUtils.execSql("UPDATE GR5ChartSeries SET values_json=?", new Object[]{"[\"1\",\"1.0001\",\"-0.5\",null]"});
        // The ETD falls in the last period's month, and eid 1.0 shows up as the fifth bar below.
        SQLiteUtils.execSql("UPDATE GR5ChartData SET eid=?, current_index=?, etd=?", new Object[]{1.0, "1", "2015-03-31"});

        GR5Activity gr5 = Robolectric.buildActivity(GR5Activity.class, chartIntent(GR5Activity.class, 101, 3)).setup().get();
        IDataSet<?> set = ((BarChart) view(gr5, R.id.gr5_bar_chart)).getData().getDataSetByIndex(0);
        // -0.5 and null give 0 bars, and the fifth bar carries eid's 1.
        assertValues(set, 1, 1.0001f, 0, 0, 1);
        int red = color(R.color.pl_red);
        int blue = color(R.color.pl_blue);
        // Exactly 1 is blue and 1.0001 red; the 0 bars are blue as well.
        assertEquals(Arrays.asList(blue, red, blue, blue, blue), set.getColors());
        assertEquals(blue, ((TextView) view(gr5, R.id.gr5_current_index_value_text_view)).getCurrentTextColor());
        TextView etd = view(gr5, R.id.gr5_etd_value_text_view);
        assertEquals("março-15", text(etd));
        // An ETD of 2015-03-31 with the last period 3/2015 counts as on time and is shown on gray.
        assertEquals(color(R.color.pl_gray), ((ColorDrawable) etd.getBackground()).getColor());

        // Construction 1011's 3/2015 row has no economic chart, so the menu action stays hidden.
        Intent towerA = chartIntent(ReportDetailsActivity.class, 1011, 0);
        ReportDetailsActivity report = Robolectric.buildActivity(ReportDetailsActivity.class, towerA).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(report).getOptionsMenu().findItem(R.id.action_show_economic_chart).isVisible());
    }

    /** INFOGRÁFICO tab, tap on construction 101 (period 3/2015): the detail's list. */
    private static ListView openDetail(MainActivity main) {
        ((ViewPager) view(main, R.id.vp_tabs)).setCurrentItem(1);
        // Idles so the pager's fragment is created before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConstructionListFragment) {
                // Keeps the last ConstructionListFragment found among the manager's fragments.
                list = ((ConstructionListFragment) f).getListView();
            }
        }
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object value = ((ListItem) adapter.getItem(i)).value;
            // Clicks the first row whose value is construction 101 and stops there.
            if (value instanceof Construction && ((Construction) value).getRemoteId() == 101L) {
                list.performItemClick(null, i, adapter.getItemId(i));
                break;
            }
        }
        // Idles so that the detail fragment opened by the click is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.construction_detail_container);
        return detail.getView().findViewById(R.id.construction_details_list);
    }

    private static int position(ListView rows, int type) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((ListItem) rows.getAdapter().getItem(i)).type == type) {
                return i;
            }
        }
        // Fails the test instead of returning an index when no row has that type.
        throw new AssertionError("no row of type " + type);
    }

    /** The extras a chart screen reads, for the 3/2015 row of the given construction. */
    private static Intent chartIntent(Class<?> screen, long remoteId, int chartType) {
        // Matches on the remote id together with month 3 and year 2015, so the row for that period
        // is chosen.
        ContentValues key = new ContentValues(3);
        key.put("remote_id", remoteId);
        key.put("month", 3);
        key.put("year", 2015);
        Construction construction = Construction.selectFirst(Construction.class, key);
        // The chart activities get the local database id from the selected row, not the remote id.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("argument_construction_id", construction.getID())
                .putExtra("argument_chart_type", chartType);
    }

    /**
     * Checks the entry count, each value within 0.0001, and that entry i sits at x index i, so no
     * point was skipped.
     */
    private static void assertValues(IDataSet<?> set, float... values) {
        assertEquals(values.length, set.getEntryCount());
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], set.getEntryForIndex(i).getVal(), 0.0001f);
            assertEquals(i, set.getEntryForIndex(i).getXIndex());
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int color(int id) {
        // Resolves a colour resource to the int the charts' colours are compared with.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }
}

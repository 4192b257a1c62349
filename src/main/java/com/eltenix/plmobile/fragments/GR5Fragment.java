/*
 * Draws an economic index bar chart for one construction. It reuses the inherited GR4Fragment
 * fields (mConstruction, mSelectedChartType, mTwoPane, mArguments, uniqueConstructionData) but
 * overrides how arguments, chart data and chart settings are applied. updateArguments loads the
 * construction named in the bundle, records its remote id, month and year, and redraws through
 * updateChart when a view exists. fillBarChart turns each series into a bar data set with an extra
 * trailing projection bar, fills the header through configureHeaderView, then applies
 * setupCommonChartSettings. After that it overrides a few of those shared settings.
 */
package com.eltenix.plmobile.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.eltenix.androidchart.custom.CustomBarChartRenderer;
import com.eltenix.androidchart.custom.CustomChartYAxisRenderer;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.GR4;
import com.eltenix.plapi.models.GR5ChartData;
import com.eltenix.plapi.models.GR5ChartSeries;
import com.eltenix.plapi.utils.DateUtils;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.adapters.PLDecimalFormatter;
import com.eltenix.plmobile.utils.Constants;
import com.eltenix.plmobile.utils.views.ChartMarkerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GR5Fragment extends GR4Fragment {

    /**
     * Static instance creator.
     *
     * @param constructionId Construction id to use (if any).
     * @param selectedChartType Selected chart type (physical/financial..)
     * @return A non null instance of {@link GR5Fragment}.
     */
    public static GR5Fragment newInstance(final Long constructionId, final int selectedChartType,
                                          final boolean twoPane) {
        final Bundle args = new Bundle();

        // The id key is left out when there is no construction, so readers can detect that case
        // with containsKey. updateArguments reads the two-pane flag and chart type only inside
        // that check.
        if (constructionId != null) {
            args.putLong(Constants.ARG_CONSTRUCTION_ID, constructionId);
        }

        args.putBoolean(Constants.ARG_TWO_PANE, twoPane);
        args.putInt(Constants.ARG_CHART_TYPE, selectedChartType);

        final GR5Fragment fragment = new GR5Fragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gr5, container, false);
    }

    @Override
    protected void updateChart(View view) {
        // The title label is always looked up, but only the economic chart type draws anything;
        // any other type leaves both the chart and the title unchanged.
        TextView titleLabel = (TextView)view.findViewById(R.id.gr5_chart_title_text_view);

        if (mSelectedChartType == GR5ChartData.TYPE_ECONOMIC) {
            BarChart barChart = (BarChart)view.findViewById(R.id.gr5_bar_chart);
            fillBarChart(barChart, titleLabel, mConstruction, mSelectedChartType);
        }
    }

    /**
     * We don't implement this method, so nothing will be inflated.
     *
     *
     * @param menu The options menu in which you place your items.
     * @param inflater The inflater to be able to inflate menu items.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Do nothing
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void updateArguments(Bundle arguments) {
        if (arguments != null) {
            // The bundle is stored even when it carries no construction id, and in that case the
            // current construction, pane flag and chart type are kept.
            mArguments = arguments;

            if (arguments.containsKey(Constants.ARG_CONSTRUCTION_ID)) {
                final Long id = arguments.getLong(Constants.ARG_CONSTRUCTION_ID);
                // If no construction is found for the id, the previous mConstruction and
                // uniqueConstructionData stay in place, but the pane flag and chart type below are
                // still overwritten.
                final Construction construction = Construction.load(Construction.class, id);

                if (construction != null) {
                    mConstruction = construction;
                    // The capacity of 3 matches the three identifying values put next: remote id,
                    // month and year.
                    uniqueConstructionData = new ContentValues(3);
                    uniqueConstructionData.put("remote_id", mConstruction.getRemoteId());
                    uniqueConstructionData.put("month", mConstruction.getMonth());
                    uniqueConstructionData.put("year", mConstruction.getYear());
                }

                mTwoPane = arguments.getBoolean(Constants.ARG_TWO_PANE);
                mSelectedChartType = arguments.getInt(Constants.ARG_CHART_TYPE);
            }

            View view = getView();

            // Without a view (before onCreateView or after the view is destroyed), the new state
            // is only stored in fields and nothing is redrawn here.
            if (view != null) {
                updateChart(view);
            }
        }
    }

    /**
     * Initialize bar chart with its configuration.
     */
    @Override
    protected void fillBarChart(@NonNull BarChart barChart, TextView titleLabel,
                             Construction construction, int chartType) {
        // Returns before the chart is made visible, so with no construction or no GR4 report the
        // chart keeps its previous visibility.
        if (construction == null) {
            return;
        }

        GR4 report = construction.getGR4();

        if (report == null) {
            return;
        }

        // Visibility is set before the chart type is checked, so a non-economic type shows the
        // chart with nothing newly filled in.
        barChart.setVisibility(View.VISIBLE);

        GR5ChartData chart = null;

        if (chartType == GR5ChartData.TYPE_ECONOMIC) {
            chart = report.getEconomicChart();
        }

        if (chart != null) {
            configureHeaderView(chart);

            // Each series becomes one bar data set, and each value in it becomes one bar whose x
            // index is its position in the array.
            List<GR5ChartSeries> series = chart.getSeries();
            List<IBarDataSet> dataSets = new ArrayList<>(series.size());
            int index = 0;

            for (GR5ChartSeries serie : series) {
                List<BarEntry> entries = new ArrayList<>();
                String[] serieValues = serie.getValues();
                float value;
                ArrayList<Integer> colors = new ArrayList<>(serieValues.length + 1);

                // A null value is drawn as 0, and a non-numeric string makes Float.valueOf throw.
                // A negative value is clamped to 0. For example, "-0.2" becomes 0 and is colored
                // blue, "1.05" is colored red, and "1.0" stays blue because only values strictly
                // above 1 turn red.
                for (index = 0; index < serieValues.length; index++) {
                    if (serieValues[index] != null) {
                        value = Float.valueOf(serieValues[index]);
                    } else {
                        value = 0f;
                    }

                    if (value < 0) {
                        value = 0f;
                    }

                    int colorId = value > 1 ? R.color.pl_red : R.color.pl_blue;
                    colors.add(ContextCompat.getColor(getContext(), colorId));

                    BarEntry entry = new BarEntry(value, index);
                    entries.add(entry);
                }

                // The projection bar takes the next x index after the last value. With 6 values at
                // indices 0 to 5, it sits at index 6, lining up with the "PROJ." label added to
                // the periods. Unlike the series values, it is not clamped.
                BarEntry projEntry = new BarEntry(chart.getEid().floatValue(), serie.getValues().length);

                entries.add(projEntry);

                int colorId = chart.getEid() > 1 ? R.color.pl_red : R.color.pl_blue;
                // Adding this last color keeps the color list the same length as the entry list
                // (values plus one), which is why the list was sized that way.
                colors.add(ContextCompat.getColor(getContext(), colorId));

                BarDataSet dataSet = new BarDataSet(entries, serie.getLabel());
                dataSet.setColors(colors);
                dataSet.setDrawValues(serie.getShouldDrawValueLabels());
                // Value labels reuse the bar colors, so a label turns red exactly when its bar
                // does.
                dataSet.setValueTextColors(colors);
                dataSet.setValueTextSize(8f);
                dataSet.setBarSpacePercent(0f);

                // Uses the same formatter arguments as the marker view in
                // setupCommonChartSettings, so bar labels and tap markers show values the same
                // way.
                PLDecimalFormatter formatter = new PLDecimalFormatter(4, true);
                dataSet.setValueFormatter(formatter);

                dataSets.add(dataSet);
            }

            // The x labels are the chart's short periods plus "PROJ.". They line up with the bars
            // when each series has one value per period.
            ArrayList<String> periods = new ArrayList<>(Arrays.asList(chart.getShortPeriodStrings()));
            periods.add("PROJ.");

            BarData data = new BarData(periods, dataSets);

            barChart.setDrawValueAboveBar(true);

            titleLabel.setText(chart.getTitle());

            // Both y axes use the fixed range 0.6 to 1.4. The tick positions are written directly
            // into mEntries and mEntryCount, giving five ticks 0.2 apart with 1 in the middle.
            barChart.getAxisLeft().setStartAtZero(false);
            barChart.getAxisRight().setStartAtZero(false);

            barChart.getXAxis().setLabelRotationAngle(-90.0F);

            barChart.getAxisLeft().setAxisMinValue(0.6f);
            barChart.getAxisLeft().setAxisMaxValue(1.4f);
            barChart.getAxisLeft().mEntries = new float[]{0.6f, 0.8f, 1f, 1.2f, 1.4f};
            barChart.getAxisLeft().mEntryCount = 5;
            barChart.getAxisLeft().setZeroLineColor(ContextCompat.getColor(getContext(), R.color.pl_blue));
            barChart.getAxisLeft().setZeroLineWidth(1);

            barChart.getAxisRight().setAxisMinValue(0.6f);
            barChart.getAxisRight().setAxisMaxValue(1.4f);
            barChart.getAxisRight().mEntries = new float[]{0.6f, 0.8f, 1f, 1.2f, 1.4f};
            barChart.getAxisRight().mEntryCount = 5;
            barChart.getAxisRight().setZeroLineColor(ContextCompat.getColor(getContext(), R.color.pl_blue));
            barChart.getAxisRight().setZeroLineWidth(1);

            // The default left axis, right axis and bar renderers are replaced with custom ones,
            // each built from this chart's own viewport handler and transformers.
            barChart.setRendererRightYAxis(new CustomChartYAxisRenderer(barChart.getViewPortHandler(),
                    barChart.getAxisRight(), barChart.getTransformer(YAxis.AxisDependency.RIGHT), 1f));

            barChart.setRendererLeftYAxis(new CustomChartYAxisRenderer(barChart.getViewPortHandler(),
                    barChart.getAxisLeft(), barChart.getTransformer(YAxis.AxisDependency.LEFT), 1f));

            barChart.setRenderer(new CustomBarChartRenderer(barChart, barChart.getAnimator(),
                    barChart.getViewPortHandler(), 1f, false));

            // This call sets the data and the shared look. The two lines after it must stay after
            // it: they replace its grid background color with yellow and turn off the legend it
            // positioned.
            setupCommonChartSettings(barChart, data);

            barChart.setGridBackgroundColor(ContextCompat.getColor(getContext(), R.color.pl_chart_yellow_background));
            barChart.getLegend().setEnabled(false);
        }
    }

    /**
     * Sets field values in the chart header view.
     *
     * @param chart The chart object from the service with the data.
     */
    private void configureHeaderView(@NonNull GR5ChartData chart) {
        // Does nothing when the fragment has no view. The current and equivalent index strings
        // must parse as numbers, or Float.valueOf throws.
        View view = getView();

        if (view != null) {
            TextView current = (TextView) view.findViewById(R.id.gr5_current_index_value_text_view);
            TextView equivalentTitle = (TextView) view.findViewById(R.id.gr5_equivalent_title_text_view);
            TextView equivalentIndex = (TextView) view.findViewById(R.id.gr5_equivalent_value_text_view);
            TextView indexName = (TextView) view.findViewById(R.id.gr5_index_name_text_view);
            TextView etdLabel = (TextView) view.findViewById(R.id.gr5_etd_value_text_view);
            TextView currentArrow = (TextView) view.findViewById(R.id.gr5_current_index_arrow_text_view);
            TextView equivalentArrow = (TextView) view.findViewById(R.id.gr5_equivalent_arrow_text_view);

            PLDecimalFormatter formatter = new PLDecimalFormatter(4);
            current.setText(formatter.getFormattedValue(Float.valueOf(chart.getCurrentIndexString())));

            // The equivalent index is formatted with 0 instead of the 4 used for the current
            // index.
            formatter = new PLDecimalFormatter(0);
            equivalentIndex.setText(formatter.getFormattedValue(Float.valueOf(chart.getEquivalentIndexString())));

            indexName.setText(chart.getIndexName());

            Date ETD = chart.getETD();

            // When there is no ETD date, the label keeps whatever text and colors it had before.
            // Otherwise a delayed ETD shows white on red, and an on-time one shows blue on gray.
            if (ETD != null) {
                etdLabel.setText(DateUtils.toString(ETD, "MMMM-yy"));
                int textColorId = chart.etdIsDelayed() ? android.R.color.white : R.color.pl_blue;
                int idColor = chart.etdIsDelayed() ? R.color.pl_red : R.color.pl_gray;
                etdLabel.setTextColor(ContextCompat.getColor(getContext(), textColorId));
                etdLabel.setBackgroundColor(ContextCompat.getColor(getContext(), idColor));
            }

            // Uses the same strictly-above-1 rule as the bars. A current index of 1.0 colors all
            // five header views blue, and 1.02 colors them red.
            double currentValue = Double.valueOf(chart.getCurrentIndexString());

            int color = ContextCompat.getColor(getContext(), currentValue > 1 ? R.color.pl_red : R.color.pl_blue);

            current.setTextColor(color);
            currentArrow.setTextColor(color);
            equivalentTitle.setTextColor(color);
            equivalentArrow.setTextColor(color);
            equivalentIndex.setTextColor(color);
        }
    }

    /**
     * Sets common settings to the charts, such as touch interaction, manual scroll and zoom
     * as well as axis configurations like color, type of separation lines and label format.
     */
    @Override
    protected <T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> void setupCommonChartSettings(
            BarLineChartBase<T> chart, T data) {

        // The data is attached here, after fillBarChart has already configured the axes and
        // renderers.
        chart.setDragEnabled(true);
        chart.setClickable(true);
        chart.setData(data);
        chart.setHighlightPerTapEnabled(true);
        chart.setDescription(null);
        chart.setPinchZoom(true);
        chart.setScaleYEnabled(true);
        chart.setHorizontalScrollBarEnabled(true);
        chart.setNoDataText("Sem dados");
        chart.setNoDataTextDescription("Sem dados");

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(8f);

        // Left Y Axis Settings
        YAxis yAxis = chart.getAxisLeft();
        // Both y axes get a formatter built with 2, while bar labels and markers use the
        // 4-argument formatter.
        PLDecimalFormatter formatter = new PLDecimalFormatter(2);
        yAxis.setValueFormatter(formatter);

        // Right Y Axis settings
        yAxis = chart.getAxisRight();
        formatter = new PLDecimalFormatter(2);
        yAxis.setValueFormatter(formatter);

        chart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pl_gray));
        chart.setGridBackgroundColor(ContextCompat.getColor(getContext(), R.color.pl_chart_background));
        chart.setDrawGridBackground(true);

        // Animate along the X axis
        chart.animateX(500);

        ChartMarkerView markerView = new ChartMarkerView(
                getActivity(), R.layout.gr4_marker_view, new PLDecimalFormatter(4, true));
        chart.setMarkerView(markerView);

        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);

        // Tapping a bar whose value is 0 clears the highlight, so bars that were null or clamped
        // from negative values show no marker. Tapping empty space clears it as well.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                if (e.getVal() == 0) {
                    chart.highlightValue(null);
                }
            }

            @Override
            public void onNothingSelected() {
                chart.highlightValue(null);
            }

        });
    }
}

/*
 * Draws one construction's GR4 data as either a monthly bar chart or a total line chart. A
 * construction id arrives through the argument bundle (from newInstance, the host calling
 * updateArguments, or the options menu). updateArguments loads the row and records its remote_id,
 * month and year as a reload key. updateChart then shows one chart and hides the other, and
 * fillBarChart or fillLineChart turns each series' string values into percentage entries before
 * setupCommonChartSettings applies the shared styling. A local broadcast re-reads the construction
 * through the saved key and redraws it. On a fresh start in portrait, the activity is pushed to
 * landscape for three seconds.
 */
package com.eltenix.plmobile.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.GR4;
import com.eltenix.plapi.models.GR4ChartData;
import com.eltenix.plapi.models.GR4ChartSeries;
import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.adapters.PLPercentageFormatter;
import com.eltenix.plmobile.utils.Constants;
import com.eltenix.plmobile.utils.views.ChartMarkerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing the GR4 chart (monthly bar chart or total line chart)
 * of a single construction.
 */
public class GR4Fragment extends Fragment {

    /**
     * Construction being drawn. It stays null until updateArguments loads one, and both fill
     * methods return early while it is null.
     */
    protected Construction mConstruction;
    /**
     * Reload key holding remote_id, month and year. The receiver passes it to
     * Construction.selectFirst, and it is saved under "uniqueData". onCreate restores it after
     * calling updateArguments, so a restored key replaces the one updateArguments just built.
     */
    protected ContentValues uniqueConstructionData;

    /**
     * Compared only with GR4ChartData.TYPE_MONTHLY, so any other value selects the line/total
     * branch. It is assigned only when the bundle holds a construction id, and otherwise keeps its
     * default of zero.
     */
    protected int mSelectedChartType;
    /**
     * Assigned only inside the construction-id branch of updateArguments.
     */
    protected boolean mTwoPane;
    /**
     * Last bundle given to updateArguments. onOptionsItemSelected writes the new chart type into
     * this same object and passes it back in.
     */
    protected Bundle mArguments;
    /**
     * Captured in onCreateOptionsMenu. While it is null, setMenuItemChecked does nothing, so
     * redraws before the menu exists leave the check marks alone.
     */
    protected Menu mMenu;

    /**
     * Created at most once per instance, and only on the portrait path of onViewCreated. onDestroy
     * removes the pending runnable so it cannot touch the activity after teardown.
     */
    protected Handler handler;
    protected Runnable orientationRunnable;

    /**
     * Reloads the construction by remote_id, month and year rather than by local row id. The chart
     * is then redrawn on the UI thread, or by onViewCreated when no view exists. Nothing happens
     * until updateArguments has loaded a construction.
     */
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before any construction has been loaded are ignored.
            if(uniqueConstructionData != null)
            {
                Log.d(this.getClass().getSimpleName(), "Received update message: " + uniqueConstructionData.toString());
                mConstruction = Construction.selectFirst(Construction.class, uniqueConstructionData);
                // updateChart works on views, so the redraw is posted to the activity's UI thread.
                if (getView() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateChart(getView());
                    }
                });
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param constructionId ID for the construction to be displayed.
     * @param selectedChartType Chart type (1 for monthly, 2 for total).
     * @param twoPane Flag indicating if currently on two-pane mode.
     * @return A new instance of fragment GR4Fragment.
     */
    public static GR4Fragment newInstance(Long constructionId, int selectedChartType, boolean twoPane) {
        // The id is stored only when non-null. updateArguments reads the chart type and two-pane
        // flag only when an id is present, so a null id leaves both fields at their defaults.
        Bundle args = new Bundle();
        if(constructionId != null)
            args.putLong(Constants.ARG_CONSTRUCTION_ID, constructionId);
        args.putBoolean(Constants.ARG_TWO_PANE, twoPane);
        args.putInt(Constants.ARG_CHART_TYPE, selectedChartType);
        GR4Fragment fragment = new GR4Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor.
     */
    public GR4Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the loaded construction, the handler and the registered
        // receiver across the rotations this fragment triggers. onCreate and onDestroy therefore
        // run once per logical fragment rather than once per rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if(getArguments() != null)
            updateArguments(getArguments());

        if(savedInstanceState != null)
            uniqueConstructionData = savedInstanceState.getParcelable("uniqueData");

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the retained instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(Service.DID_UPDATE_DATA_NOTIFICATION));
    }

    @Override
    public void onDestroy() {

        // handler is null when the view was never created in portrait.
        if(handler != null)
            handler.removeCallbacks(orientationRunnable);
        // Hands orientation back to the sensor in case the delayed runnable was removed before it
        // ran; otherwise the activity would stay locked to landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gr4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments nothing is drawn. With arguments but no loaded construction, the fill
        // methods return early and the inflated charts are left untouched.
        if(getArguments() != null)
            updateChart(view);

        // A null savedInstanceState means first display rather than a restore after rotation.
        // Example: opened in portrait, the activity requests sensor landscape, then after 3000 ms
        // requests sensor orientation again so the user can rotate back.
        if(savedInstanceState == null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            if(handler == null) {
                // Force landscape briefly, then hand orientation back to the sensor.
                handler = new Handler(getContext().getMainLooper());
                orientationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                };
                handler.postDelayed(orientationRunnable, 3000);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting the key lets the receiver reload the construction even after the fragment is
        // recreated from saved state.
        outState.putParcelable("uniqueData", uniqueConstructionData);
    }

    /**
     * Expects the view to contain both chart views and the title label; the pace label is optional
     * and null-checked. Each call redraws from the current mConstruction and mSelectedChartType.
     */
    protected void updateChart(final View view)
    {
        TextView constructionPaceLabel = (TextView) view.findViewById(R.id.gr4_construction_pace_text);
        TextView titleLabel = (TextView) view.findViewById(R.id.gr4_chart_type_text_view);

        if(mSelectedChartType == GR4ChartData.TYPE_MONTHLY)
        {
            LineChart lineChart = (LineChart) view.findViewById(R.id.gr4_line_chart);
            // Hide the unused chart first. The fill method makes the chosen chart visible only
            // once a construction and its GR4 exist.
            lineChart.setVisibility(View.GONE);

            BarChart barChart = (BarChart) view.findViewById(R.id.gr4_bar_chart);
            fillBarChart(barChart, titleLabel ,mConstruction, mSelectedChartType);
            setMenuItemChecked(R.id.menu_gr4_chart_type_monthly);

            if(constructionPaceLabel != null)
                constructionPaceLabel.setVisibility(View.GONE);
        }
        else
        {
            BarChart barChart = (BarChart) view.findViewById(R.id.gr4_bar_chart);
            barChart.setVisibility(View.GONE);

            LineChart lineChart = (LineChart) view.findViewById(R.id.gr4_line_chart);

            fillLineChart(lineChart, titleLabel ,mConstruction, mSelectedChartType);

            setMenuItemChecked(R.id.menu_gr4_chart_type_total);

            if(constructionPaceLabel != null && mConstruction != null)
            {
                constructionPaceLabel.setVisibility(View.VISIBLE);
                int days = mConstruction.getPace();
                // Zero or positive pace uses the advance prefix and negative pace the delay
                // prefix; the sign is kept, so -3 shows "Dias de Atraso: -3".
                String chartLabelPrefix = (days >= 0) ? "Dias de Adiantamento: " : "Dias de Atraso: ";
                String constructionPaceString = chartLabelPrefix + String.valueOf(days);
                constructionPaceLabel.setText(constructionPaceString);
            }
        }
    }

    /**
     * Linear scan by item id. It only sets the matching item checked and never unchecks the other
     * items itself.
     */
    protected void setMenuItemChecked(int menuItemId)
    {
        if(mMenu != null)
        {
            for(int i =0; i<mMenu.size(); ++i)
            {
                MenuItem item = mMenu.getItem(i);
                if( item.getItemId() == menuItemId)
                    item.setChecked(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_gr4, menu);
        mMenu = menu;

        // A chart type that matches neither constant leaves no item checked here.
        switch (mSelectedChartType)
        {
            case GR4ChartData.TYPE_MONTHLY:
                setMenuItemChecked(R.id.menu_gr4_chart_type_monthly);
                break;
            case GR4ChartData.TYPE_TOTAL:
                setMenuItemChecked(R.id.menu_gr4_chart_type_total);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The item is checked before the bundle is examined, so without a bundle the check mark
        // moves but the chart stays unchanged.
        item.setChecked(true);

        if(mArguments != null)
        {
            if(id == R.id.menu_gr4_chart_type_monthly)
            {
                mArguments.putInt(Constants.ARG_CHART_TYPE, GR4ChartData.TYPE_MONTHLY);
            }
            else if(id == R.id.menu_gr4_chart_type_total)
            {
                mArguments.putInt(Constants.ARG_CHART_TYPE, GR4ChartData.TYPE_TOTAL);
            }
            // Reloads the construction from storage by id as well as applying the new type, then
            // redraws if a view exists. The type is applied only when the bundle holds a
            // construction id.
            updateArguments(mArguments);
        }

        // The result is whatever the base Fragment returns; this method does not report the item
        // as consumed itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A null bundle is ignored entirely. If the id does not load a row, the previous construction
     * and key stay in place, while the type and two-pane flag are still overwritten.
     */
    public void updateArguments(Bundle newArguments)
    {
        if(newArguments!= null)
        {
            mArguments = newArguments;
            if(newArguments.containsKey(Constants.ARG_CONSTRUCTION_ID)) {
                long constructionId = newArguments.getLong(Constants.ARG_CONSTRUCTION_ID);
                Construction construction = Construction.load(Construction.class, constructionId);
                if(construction != null)
                {
                    mConstruction = construction;
                    // Sized for the three fields that the receiver later passes to
                    // Construction.selectFirst.
                    uniqueConstructionData = new ContentValues(3);
                    uniqueConstructionData.put("remote_id",mConstruction.getRemoteId());
                    uniqueConstructionData.put("month",mConstruction.getMonth());
                    uniqueConstructionData.put("year",mConstruction.getYear());
                }

                mTwoPane = newArguments.getBoolean(Constants.ARG_TWO_PANE);
                mSelectedChartType = newArguments.getInt(Constants.ARG_CHART_TYPE);
            }

            if(getView() != null)
                updateChart(getView());
        }
    }

    /**
     * Returns early on a missing construction, GR4 or chart data. Because the chart is made
     * visible before the chart-data check, a null chart data leaves a visible chart with its
     * previous content.
     */
    protected void fillLineChart(@NonNull LineChart chart, TextView titleTextView, Construction construction, int type)
    {
        if(construction == null)
            return;

        GR4 gr4 = construction.getGR4();
        if(gr4 == null)
            return;

        chart.setVisibility(View.VISIBLE);

        GR4ChartData gr4ChartData;
        if(type == GR4ChartData.TYPE_MONTHLY)
            gr4ChartData = gr4.getMonthlyChart();
        else
            gr4ChartData = gr4.getTotalChart();

        if(gr4ChartData == null)
            return;

        List<GR4ChartSeries> chartSeries = gr4ChartData.getSeries();
        ArrayList<ILineDataSet> dataSets = new ArrayList<>(chartSeries.size());

        for(GR4ChartSeries serie : chartSeries)
        {
            ArrayList<Entry> entries = new ArrayList<>();
            String[] serieValue = serie.getValues();

            float valueFloat;
            // Values are fractions stored as strings and scaled to percent, e.g. "0.25" at index 4
            // becomes Entry(25.0, 4). A non-numeric string makes Float.valueOf throw
            // NumberFormatException out of this method.
            for (int i=0;i<serieValue.length;++i)
            {
                valueFloat = 0.0f;
                if(serieValue[i] != null)
                    valueFloat = Float.valueOf(serieValue[i])*100;
                // Null and zero points are dropped so the line shows a gap, while the index i
                // stays the x position so later points still line up with their period labels.
                // Negative values are kept.
                if(valueFloat != 0.0f)
                    entries.add(new Entry(valueFloat, i));
            }


            LineDataSet dataSet = new LineDataSet(entries, serie.getLabel());

            int color;
            // getColor is used only when a hex string is present; otherwise the series is drawn
            // black.
            if (serie.getColorHex() != null)
                color = serie.getColor();
            else
                color = Color.BLACK;

            dataSet.setColor(color);
            dataSet.setCircleColor(color);
            // Filling the circle hole with the line color draws solid dots.
            dataSet.setCircleColorHole(color);

            dataSet.setCircleRadius(2.0f);
            dataSet.setLineWidth(2.0f);

            dataSet.setDrawValues(serie.getShouldDrawValueLabels());
            dataSet.setValueTextColor(color);
            dataSet.setValueTextSize(8.0f);

            dataSets.add(dataSet);
        }


        String[] shortPeriodStrings = gr4ChartData.getShortPeriodStrings();

        // Entry x indices refer to positions in shortPeriodStrings, which become the x-axis
        // labels.
        LineData lineData = new LineData(shortPeriodStrings, dataSets);
        setupCommonChartSettings(chart, lineData);
        titleTextView.setText(gr4ChartData.getTitle());
    }

    /**
     * Follows the same early-return and visibility rules as fillLineChart, but every index gets a
     * bar.
     */
    protected void fillBarChart(@NonNull BarChart chart, TextView titleTextView, Construction construction, int type)
    {
        if(construction == null)
            return;

        GR4 gr4 = construction.getGR4();
        if(gr4 == null)
            return;

        chart.setVisibility(View.VISIBLE);

        GR4ChartData gr4ChartData;
        if(type == GR4ChartData.TYPE_MONTHLY)
            gr4ChartData = gr4.getMonthlyChart();
        else
            gr4ChartData = gr4.getTotalChart();

        if(gr4ChartData == null)
            return;

        List<GR4ChartSeries> chartSeries = gr4ChartData.getSeries();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>(chartSeries.size());

        for(GR4ChartSeries serie : chartSeries)
        {
            ArrayList<BarEntry> entries = new ArrayList<>();
            String[] serieValue = serie.getValues();

            float valueFloat;
            for (int i=0;i<serieValue.length;++i)
            {
                valueFloat = 0.0f;
                if(serieValue[i] != null)
                    valueFloat = Float.valueOf(serieValue[i])*100;
                // Negative percentages clamp to zero and null values become zero bars, e.g. "-0.1"
                // gives -10 then 0. This keeps each bar set aligned with the period labels.
                valueFloat = (valueFloat < 0) ? 0 : valueFloat;
                entries.add(new BarEntry(valueFloat, i));
            }


            BarDataSet dataSet = new BarDataSet(entries, serie.getLabel());

            int color;
            if (serie.getColorHex() != null)
                color = serie.getColor();
            else
                color = Color.BLACK;

            dataSet.setColor(color);
            dataSet.setDrawValues(serie.getShouldDrawValueLabels());
            dataSet.setValueTextColor(color);
            dataSet.setValueTextSize(8.0f);

            dataSets.add(dataSet);
        }


        String[] shortPeriodStrings = gr4ChartData.getShortPeriodStrings();

        // With several data sets, each period shows one bar per series.
        BarData chartData = new BarData(shortPeriodStrings, dataSets);

        chart.setDrawValueAboveBar(true);
        setupCommonChartSettings(chart, chartData);
        titleTextView.setText(gr4ChartData.getTitle());
    }

    /**
     * Generic over the bar/line data type so that one routine styles both charts. Value labels use
     * a two-decimal PLPercentageFormatter, and both y axes use a zero-decimal one.
     */
    protected <T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> void setupCommonChartSettings(BarLineChartBase<T> chart, T data)
    {
        chart.setDragEnabled(true);
        chart.setClickable(true);

        data.setValueFormatter(new PLPercentageFormatter(2, true));
        chart.setData(data);
        chart.setHighlightPerTapEnabled(true);
        // A null description removes the chart's default description text.
        chart.setDescription(null);

        chart.setPinchZoom(true);
        chart.setScaleYEnabled(true);
        chart.setHorizontalScrollBarEnabled(true);

        chart.setNoDataText("Sem dados");
        chart.setNoDataTextDescription("Sem dados");

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(8.0f);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setValueFormatter(new PLPercentageFormatter(0));
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setValueFormatter(new PLPercentageFormatter(0));

        chart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pl_gray));  //background color of the entire chart
        chart.setGridBackgroundColor(ContextCompat.getColor(getContext(), R.color.pl_chart_background)); //background color of the grid background inside the chart
        chart.setDrawGridBackground(true);

        // Runs on every updateChart call, so each menu switch or broadcast replays the 1000 ms
        // animation on both axes.
        chart.animateXY(1000,1000);

        // A new marker view is created and attached on each call.
        ChartMarkerView markerView = new ChartMarkerView(getActivity(), R.layout.gr4_marker_view);
        chart.setMarkerView(markerView);
        Legend legend = chart.getLegend();
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);

        // Zero values are not highlighted.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // Zero entries exist only in the bar chart (null or negative inputs clamped to
                // zero, or real zeros), so tapping them clears the highlight instead of showing
                // the marker.
                if(e.getVal() == 0.0f) {
                    chart.highlightValue(null);
                }
            }

            @Override
            public void onNothingSelected() {
                // Tapping empty space clears any existing highlight.
                chart.highlightValue(null);
            }
        });

    }

}

/*
 * Turns one construction into the rows of its detail screen, and draws each row according to its
 * type. prepareSections builds the rows in a fixed order: a period header with a photos button, a
 * bar legend, monthly and accumulated progress bars, a pace line, an optional delayed-task pie
 * chart with per-task legend rows, and a sub-constructions section. getView dispatches each row to
 * its builder. The chart builder calls fillChart, which rewrites the shared total that the legend
 * rows and the slice-selection caption divide by. showLegend inserts or removes legend rows in the
 * live list.
 */
package com.eltenix.plmobile.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.DelayedTask;
import com.eltenix.plapi.models.Photo;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.models.adapter.ListItem;
import com.eltenix.plmobile.utils.ProgressBarAnimation;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ConstructionDetailsAdapter extends SectionListAdapter {
    // Multiple Views
    public static final int OBJECT_TYPE_MONTH_BAR_MONTHLY = 2;
    public static final int OBJECT_TYPE_MONTH_BAR_ACCUMULATED = 3;
    private static final int OBJECT_TYPE_MONTH_BAR_LEGEND = 7;
    private static final int OBJECT_TYPE_PACE = 8;
    private static final int OBJECT_TYPE_BUTTON_HEADER = 9;

    public static final int OBJECT_TYPE_DELAYED_TASK_CHART = 4;
    public static final int OBJECT_TYPE_DELAYED_TASKS = 5;
    public static final int OBJECT_TYPE_SUB_CONSTRUCTIONS = 6;

    /**
     * Palette read from resources, shared by the pie slices and the legend-row swatches so that
     * both index the same array.
     */
    private int[] colors;
    /**
     * Set on both the legend toggle and the photos button, so it receives clicks from each.
     */
    private final View.OnClickListener onClickListener;
    /**
     * Legend rows supplied by the caller and held for showLegend to reinsert after the chart row.
     */
    private List<ListItem> delayedTasksLegend;
    /**
     * Read only when a chart row is inflated, to set the toggle's starting state; checked means
     * the legend is shown.
     */
    private boolean isDelayedTasksHidden;
    /**
     * Sum of the delayed-task values, rewritten by fillChart. It starts at 1.0, so until a chart
     * is filled the percentages show the raw values. Tasks valued 3 and 1 give a total of 4, and
     * the first then shows 75.00%.
     */
    private double total = 1.0;

    public ConstructionDetailsAdapter(Context context, List<ListItem> objects,
                                      List<ListItem> delayedTasksLegend,
                                      View.OnClickListener onClickListener,
                                      boolean isDelayedTasksHidden) {
        super(context, R.layout.grouped_section_header, R.id.section_header_lb_title, R.layout.section_footer, objects);

        this.delayedTasksLegend = delayedTasksLegend;
        this.onClickListener = onClickListener;
        this.isDelayedTasksHidden = isDelayedTasksHidden;
        colors = context.getResources().getIntArray(R.array.chart_colors);
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent, int type) {
        // Types outside the switch, such as title and footer rows, leave v null here.
        View v = null;
        switch (type) {
            case OBJECT_TYPE_DELAYED_TASK_CHART:
                v = getViewForDelayedTaskChart(position, convertView, parent, type);
                break;
            case OBJECT_TYPE_DELAYED_TASKS:
                v = getViewForDelayedTask(position, convertView, parent, type);
                break;
            case OBJECT_TYPE_SUB_CONSTRUCTIONS:
                v = getViewForConstruction(position, convertView, parent, type);
                break;
            case OBJECT_TYPE_MONTH_BAR_MONTHLY:
                v = getViewForMonthlyBar(position, convertView, parent, type);
                break;
            case OBJECT_TYPE_MONTH_BAR_ACCUMULATED:
                v = getViewForAccumulatedBar(position, convertView, parent, type);
                break;
            case OBJECT_TYPE_MONTH_BAR_LEGEND:
                v = getViewForBarsLegend(position, convertView, parent, type);
                break;
            case OBJECT_TYPE_PACE:
                v = getViewForPace(position, convertView, parent, type);
                break;
            case OBJECT_TYPE_BUTTON_HEADER:
                v = getViewForMonthButtonHeader(position, convertView, parent, type);
                break;
        }

        return v;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 8;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only sub-construction rows and the two month-bar rows respond to clicks.
        return list.get(position).type == OBJECT_TYPE_SUB_CONSTRUCTIONS || list.get(position).type == OBJECT_TYPE_MONTH_BAR_MONTHLY || list.get(position).type == OBJECT_TYPE_MONTH_BAR_ACCUMULATED;
    }

    private View getViewForDelayedTask(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_delayed_task_item, null);
        }

        ListItem item = getItem(position);
        DelayedTask task = (DelayedTask) item.value;
        if (task != null) {
            TextView textViewName = (TextView) v.findViewById(R.id.row_delayed_task_name);
            TextView textViewValue = (TextView) v.findViewById(R.id.row_delayed_task_value);
            View colorView = v.findViewById(R.id.row_delayed_task_color);
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(2);

            if (textViewName != null) {
                textViewName.setText(task.getName());
            }

            if (textViewValue != null) {
                textViewValue.setText(nf.format(task.getValue().doubleValue() / total));
            }

            if (colorView != null) {
                // delayed task rows start at position 7
                int index = (position - 7) % colors.length;
                colorView.setBackgroundColor(colors[index]);
            }
        }

        return v;
    }

    private View getViewForDelayedTaskChart(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_delayed_task_chart_item, null);

            // Everything below runs only when a new view is inflated; a recycled convertView is
            // returned without being bound again.
            final DelayedTasksChartHolder holder = new DelayedTasksChartHolder();
            holder.pieChart = (PieChart) v.findViewById(R.id.construction_detail_chart);
            holder.textViewSelectedItem = (TextView) v.findViewById(R.id.construction_detail_chart_selected_item);
            holder.legendButton = (ToggleButton) v.findViewById(R.id.construction_detail_chart_legend_button);
            holder.legendButton.setChecked(!isDelayedTasksHidden);
            holder.legendButton.setOnClickListener(onClickListener);
            v.setTag(holder);

            ListItem item = getItem(position);
            Construction construction = (Construction) item.value;
            if (construction != null) {
                // This hides the chart when there are no tasks, though prepareSections adds a
                // chart row only when tasks exist.
                if (construction.getDelayedTasks() == null || construction.getDelayedTasks().size() <= 0) {
                    holder.pieChart.setVisibility(View.GONE);
                } else {
                    holder.pieChart.setVisibility(View.VISIBLE);
                    holder.pieChart.setDrawHoleEnabled(false);
                    holder.pieChart.setDrawCenterText(false);
                    holder.pieChart.setDrawSliceText(false);
                    holder.pieChart.setRotationEnabled(false);
                    holder.pieChart.getLegend().setEnabled(false);
                    holder.pieChart.setDescription(null);
                    holder.pieChart.setUsePercentValues(true);

                    // Fills the chart before the listener is attached; total is read when a slice
                    // is tapped, so it reflects the chart filled last.
                    fillChart(holder.pieChart, construction);
                    holder.pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                            NumberFormat nf = NumberFormat.getPercentInstance();
                            nf.setMinimumFractionDigits(2);
                            // fillChart stores each task as its entry's data, and it is read back
                            // here to caption the tapped slice.
                            DelayedTask task = (DelayedTask) e.getData();
                            if (task != null) {
                                holder.textViewSelectedItem.setText(task.getName() + ": " + nf.format(task.getValue().doubleValue() / total));
                            } else {
                                holder.textViewSelectedItem.setText(null);
                            }
                        }

                        @Override
                        public void onNothingSelected() {
                            holder.textViewSelectedItem.setText(null);
                        }
                    });
                }
            }
        }

        return v;
    }

    private View getViewForBarsLegend(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;
        if (v == null) {
            // Static legend layout; nothing is bound to it.
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_construction_legend_item, null);
        }

        return v;
    }

    private View getViewForAccumulatedBar(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_construction_item, null);
        }

        ListItem item = getItem(position);
        Construction construction = (Construction) item.value;
        if (construction != null) {
            TextView textViewName = (TextView) v.findViewById(R.id.row_construction_name);
            ProgressBar progressBarEstimated = (ProgressBar) v.findViewById(R.id.row_construction_estimated);
            ProgressBar progressBarExecuted = (ProgressBar) v.findViewById(R.id.row_construction_executed);
            TextView textViewEstimated = (TextView) v.findViewById(R.id.row_construction_estimated_text);
            TextView textViewExecuted = (TextView) v.findViewById(R.id.row_construction_executed_text);
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(2);

            if (textViewName != null) {
                textViewName.setText("Acumulado");
            }

            if (progressBarEstimated != null) {
                // Scaled the same way as the sub-construction rows, with 0.5 becoming 50, against
                // the bar's own maximum.
                int value = Double.valueOf(construction.getEstimated() * 100).intValue();
                ProgressBarAnimation anim = new ProgressBarAnimation(progressBarEstimated, 0, value);
                anim.setDuration(300);
                progressBarEstimated.startAnimation(anim);

                textViewEstimated.setText(nf.format(construction.getEstimated()));
            }

            if (progressBarExecuted != null) {
                int value = Double.valueOf(construction.getExecuted() * 100).intValue();
                ProgressBarAnimation anim = new ProgressBarAnimation(progressBarExecuted, 0, value);
                anim.setDuration(300);
                progressBarExecuted.startAnimation(anim);

                textViewExecuted.setText(nf.format(construction.getExecuted()));
            }
        }

        return v;
    }

    private View getViewForMonthlyBar(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_construction_item, null);
        }

        ListItem item = getItem(position);
        Construction construction = (Construction) item.value;
        if (construction != null) {
            TextView textViewName = (TextView) v.findViewById(R.id.row_construction_name);
            ProgressBar progressBarEstimated = (ProgressBar) v.findViewById(R.id.row_construction_estimated);
            ProgressBar progressBarExecuted = (ProgressBar) v.findViewById(R.id.row_construction_executed);
            TextView textViewEstimated = (TextView) v.findViewById(R.id.row_construction_estimated_text);
            TextView textViewExecuted = (TextView) v.findViewById(R.id.row_construction_executed_text);
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(2);

            if (textViewName != null) {
                textViewName.setText("Mensal");
            }

            if (progressBarEstimated != null) {
                // Both monthly bars are capped at 15. A monthly value of 0.12 becomes 12 and fills
                // 12/15 of the bar, while the caption reads 12.00%.
                progressBarEstimated.setMax(15);
                int value = Double.valueOf(construction.getMonthlyEstimated() * 100).intValue();
                ProgressBarAnimation anim = new ProgressBarAnimation(progressBarEstimated, 0, value);
                anim.setDuration(300);
                progressBarEstimated.startAnimation(anim);

                textViewEstimated.setText(nf.format(construction.getMonthlyEstimated()));
            }

            if (progressBarExecuted != null) {
                progressBarExecuted.setMax(15);
                int value = Double.valueOf(construction.getMonthlyExecuted() * 100).intValue();
                ProgressBarAnimation anim = new ProgressBarAnimation(progressBarExecuted, 0, value);
                anim.setDuration(300);
                progressBarExecuted.startAnimation(anim);

                textViewExecuted.setText(nf.format(construction.getMonthlyExecuted()));
            }
        }

        return v;
    }

    private View getViewForConstruction(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_construction_item, null);
        }

        ListItem item = getItem(position);
        Construction construction = (Construction) item.value;
        if (construction != null) {
            TextView textViewName = (TextView) v.findViewById(R.id.row_construction_name);
            ProgressBar progressBarEstimated = (ProgressBar) v.findViewById(R.id.row_construction_estimated);
            ProgressBar progressBarExecuted = (ProgressBar) v.findViewById(R.id.row_construction_executed);
            TextView textViewEstimated = (TextView) v.findViewById(R.id.row_construction_estimated_text);
            TextView textViewExecuted = (TextView) v.findViewById(R.id.row_construction_executed_text);
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(2);

            if (textViewName != null) {
                textViewName.setText(construction.getName());
            }

            if (progressBarEstimated != null) {
                // Truncated to whole points, so 0.999 gives 99.
                int value = Double.valueOf(construction.getEstimated() * 100).intValue();
                ProgressBarAnimation anim = new ProgressBarAnimation(progressBarEstimated, 0, value);
                anim.setDuration(300);
                progressBarEstimated.startAnimation(anim);

                textViewEstimated.setText(nf.format(construction.getEstimated()));
            }

            if (progressBarExecuted != null) {
                int value = Double.valueOf(construction.getExecuted() * 100).intValue();
                ProgressBarAnimation anim = new ProgressBarAnimation(progressBarExecuted, 0, value);
                anim.setDuration(300);
                progressBarExecuted.startAnimation(anim);

                textViewExecuted.setText(nf.format(construction.getExecuted()));
            }
        }

        return v;
    }

    private View getViewForPace(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_construction_pace_item, null);
        }

        // The row value is the pace that prepareSections stored, unboxed from Integer.
        int pace = (Integer) list.get(position).value;
        TextView textView = (TextView) v.findViewById(R.id.row_construction_pace_text);

        // Zero or a positive pace picks the first label. A negative pace such as -3 picks the
        // second label and prints with its sign, ending in -3.
        String paceString = (pace >= 0 ? "Dias de Adiantamento: " : "Dias de Atraso: ") + pace;
        textView.setText(paceString);
        return v;
    }

    private View getViewForMonthButtonHeader(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.grouped_section_header_w_button, null);
        }

        Construction construction = (Construction) list.get(position).value;
        TextView textView = (TextView) v.findViewById(R.id.section_header_lb_title);
        ImageButton imageButton = (ImageButton) v.findViewById(R.id.section_header_image_button);
        textView.setText(construction.getPeriodString());

        List<Photo> photos;
        // A sub-construction shows its parent's photos, so its button depends on whether the
        // parent has any.
        if (construction.isSubConstruction()) {
            photos = construction.parentConstruction.getPhotos();
        } else {
            photos = construction.getPhotos();
        }

        // The button is shown and wired only when there is at least one photo; otherwise it is
        // removed from the layout.
        if (photos != null && photos.size() > 0) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(onClickListener);
        } else {
            imageButton.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Returns null for a null construction. Otherwise the order is fixed: button header, bar
     * legend, monthly bar, accumulated bar and pace. Then come a title, the chart and, unless
     * hidden, one row per task, all only when tasks exist. A sub-constructions section follows if
     * there are any, and a footer closes the list.
     */
    public static List<ListItem> prepareSections(Construction construction, boolean hideDelayedTasksLegend) {
        List<ListItem> sections = null;

        if (construction != null) {
            sections = new ArrayList<>(3);

            ListItem monthBarsSectionTitle = new ListItem(OBJECT_TYPE_BUTTON_HEADER, construction);
            sections.add(monthBarsSectionTitle);
            ListItem legendBarsItem = new ListItem(OBJECT_TYPE_MONTH_BAR_LEGEND, null);
            sections.add(legendBarsItem);
            ListItem monthBarItem = new ListItem(OBJECT_TYPE_MONTH_BAR_MONTHLY, construction);
            ListItem monthBarAccumulatedItem = new ListItem(OBJECT_TYPE_MONTH_BAR_ACCUMULATED, construction);
            sections.add(monthBarItem);
            sections.add(monthBarAccumulatedItem);
            ListItem paceItem = new ListItem(OBJECT_TYPE_PACE, construction.getPace());
            sections.add(paceItem);

            List<DelayedTask> tasks = construction.getDelayedTasks();
            if (tasks != null && tasks.size() > 0) {
                // type 0 is a section title
                ListItem delayedTaskSectionItem = new ListItem(0, "Atividades Atrasadas");
                sections.add(delayedTaskSectionItem);
                ListItem delayedTaskChartItem = new ListItem(OBJECT_TYPE_DELAYED_TASK_CHART, construction);
                sections.add(delayedTaskChartItem);

                // Legend rows left out here can be added later through showLegend, which uses the
                // adapter's stored legend list.
                if (!hideDelayedTasksLegend) {
                    sections.addAll(prepareSection(tasks, null, OBJECT_TYPE_DELAYED_TASKS));
                }
            }

            List<Construction> subConstructions = construction.getSubConstructions();
            if (subConstructions != null && subConstructions.size() > 0) {
                sections.addAll(prepareSection(subConstructions, "Divisões", OBJECT_TYPE_SUB_CONSTRUCTIONS));
            }

            // type 1 is a section footer
            ListItem footer = new ListItem(1, " ");
            sections.add(footer);
        }

        return sections;
    }

    /**
     * With true, inserts the stored legend rows right after the first chart row; it does nothing
     * if there is no chart row, and each true call inserts them again. With false, removes every
     * delayed-task row. The list view is refreshed in both cases.
     */
    public void showLegend(boolean show) {
        if (show) {
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                ListItem item = list.get(i);
                if (item.type == OBJECT_TYPE_DELAYED_TASK_CHART) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                list.addAll(index + 1, delayedTasksLegend);
            }
        } else {
            // Matches are collected first so the loop's indices stay valid; removeAll then drops
            // them by equality.
            List<ListItem> itemsToRemove = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ListItem item = list.get(i);
                if (item.type == OBJECT_TYPE_DELAYED_TASKS) {
                    itemsToRemove.add(item);
                }
            }

            list.removeAll(itemsToRemove);
        }

        notifyDataSetChanged();
    }

    /**
     * Fill chart with given data set
     *
     * @param pieChart    Chart that will be filled
     * @param construction Construction that contains data
     */
    private void fillChart(PieChart pieChart, Construction construction) {
        // Builds one entry per task, with its index as the x value and the task as attached data,
        // labels each with the task name, and sums the values into total. The chart displays
        // percentages because the chart builder enables usePercentValues.
        if (construction != null) {
            List<DelayedTask> delayedTasks = construction.getDelayedTasks();
            if (delayedTasks != null) {
                // Reset before summing so total covers only this construction's tasks;
                // getViewForDelayedTask and the selection caption divide by it.
                total = 0.0;

                ArrayList<Entry> entries = new ArrayList<>(delayedTasks.size());
                ArrayList<String> labels = new ArrayList<>(delayedTasks.size());
                for (int i = 0; i < delayedTasks.size(); i++) {
                    DelayedTask task = delayedTasks.get(i);

                    entries.add(new Entry(task.getValue().floatValue(), i, task));
                    total += task.getValue().floatValue();
                    labels.add(task.getName());
                }

                PieDataSet pieDataSet = new PieDataSet(entries, "Atividades Atrasadas");
                // The same palette as the legend swatches, so a slice and the task row at the same
                // index get the same colour.
                pieDataSet.setColors(colors);

                PieData data = new PieData(labels, pieDataSet);
                data.setValueFormatter(new PLPercentageFormatter());
                data.setValueTextSize(10f);
                data.setValueTextColor(getContext().getResources().getColor(R.color.chart_text_color));
                data.setValueTypeface(Typeface.DEFAULT_BOLD);

                pieChart.setData(data);
                // Slices animate in over 500 ms each time the chart is filled.
                pieChart.animateY(500);
            }
        }
    }

    /**
     * Caches the chart row's views in the row's tag; the selection listener also captures the
     * holder to update the caption.
     */
    class DelayedTasksChartHolder {
        public PieChart pieChart;
        public TextView textViewSelectedItem;
        public ToggleButton legendButton;
    }

}

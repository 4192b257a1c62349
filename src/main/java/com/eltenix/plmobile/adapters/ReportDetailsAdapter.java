/*
 * Lists the items of a construction's report, grouped by detail section, as plain value rows and
 * currency rows. prepareSections flattens the construction's details into list items.
 * SectionListAdapter draws the headers, and rows of types 2 and 3 come to the getView here. Both
 * kinds of row colour their texts with the item's own colour, or black when it has none. Currency
 * rows also reformat the value as a whole number.
 */
package com.eltenix.plmobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.ReportDetail;
import com.eltenix.plapi.models.ReportItem;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.models.adapter.ListItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportDetailsAdapter extends SectionListAdapter {
    /**
     * Types 0 and 1 stay reserved for the base header and footer rows.
     */
    private static final int OBJECT_TYPE_VALUE = 2;
    private static final int OBJECT_TYPE_CURRENCY = 3;

    public ReportDetailsAdapter(Context context, List<ListItem> objects) {
        super(context, R.layout.grouped_section_header, R.id.section_header_lb_title, R.layout.section_footer, objects);
    }

    /**
     * Every row is for display only, so no row can be tapped or highlighted.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }

    /**
     * Two row types are added to the header and footer types, giving four; type 3 is the highest
     * used.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 2;
    }

    //Solo se llama para elementos que no son cabecera ni pie de sección
    @Override
    protected View getView(int position, View convertView, ViewGroup parent, int type) {
        // Any other type returns convertView unchanged, and that can be null.
        switch (type) {
           case OBJECT_TYPE_VALUE:
                convertView = getViewForReportItem(position, convertView, parent, type);
		    break;
            case OBJECT_TYPE_CURRENCY:
                convertView = getViewForReportItemCurrency(position, convertView, parent, type);
                break;
        }
        return convertView;
    }

    private View getViewForReportItem(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;

        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_report_detail_item, null);
        }

        ListItem item = getItem(position);
        ReportItem reportItem = (ReportItem)item.value;
        if (reportItem != null) {
            TextView textViewName = (TextView) v.findViewById(R.id.row_report_detail_name);
            TextView textViewValue = (TextView) v.findViewById(R.id.row_report_detail_value);
            int color;
            // getColor is only called when a hex string exists; otherwise the colour is black.
            if (reportItem.getColorHex() != null) {
                color = reportItem.getColor();
            } else {
                color = Color.BLACK;
            }

            if (textViewName != null) {
                textViewName.setText(reportItem.getName());
                textViewName.setTextColor(color);
            }

            if (textViewValue != null) {
                textViewValue.setText(reportItem.getValueDisplayString());
                textViewValue.setTextColor(color);
            }
        }

        return v;
    }

    /**
     * Binds the same name and colour as getViewForReportItem, but uses a layout with a currency
     * symbol, which also takes the row colour.
     */
    private View getViewForReportItemCurrency(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;

        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_report_detail_currency_item, null);
        }

        ListItem item = getItem(position);
        ReportItem reportItem = (ReportItem)item.value;
        if (reportItem != null) {
            TextView textViewName = (TextView) v.findViewById(R.id.row_report_detail_name);
            TextView textViewValue = (TextView) v.findViewById(R.id.row_report_detail_value);
            TextView textViewCurrencySymbol = (TextView) v.findViewById(R.id.row_report_detail_currency);
            int color;
            if (reportItem.getColorHex() != null) {
                color = reportItem.getColor();
            } else {
                color = Color.BLACK;
            }

            if (textViewName != null) {
                textViewName.setText(reportItem.getName());
                textViewName.setTextColor(color);
            }

            if (textViewValue != null) {
                // Zero fraction digits round the value to a whole number with grouping, so
                // "1234567.6" shows as 1,234,568 in an English locale.
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMinimumFractionDigits(0);
                nf.setMaximumFractionDigits(0);
                // A null or empty value is shown as 0. Any other string must parse as a number, or
                // Double.valueOf throws NumberFormatException.
                String valueDisplayString = nf.format(Double.valueOf((reportItem.getValue() != null && !reportItem.getValue().isEmpty()) ? reportItem.getValue() : "0"));
                textViewValue.setText(valueDisplayString);
                textViewValue.setTextColor(color);
            }

            if (textViewCurrencySymbol != null) {
                textViewCurrencySymbol.setTextColor(color);
            }
        }

        return v;
    }

    /**
     * Each detail with at least one item gives a header row when it has a name, then one row per
     * item. A detail with no items is skipped along with its name. No footer rows are added.
     * construction must not be null, and null details give an empty list. For example, detail A
     * with two items and detail B with none give header A, item, item.
     */
    public static List<ListItem> prepareSections(Construction construction) {
        List<ReportDetail> details = construction.getDetails();

        List<ListItem> sections = new ArrayList<>();
        if (details != null) {
            List<ListItem> section;
            for (ReportDetail d : details) {
                List<ReportItem> reportItems = d.getItems();
                if (reportItems != null && reportItems.size() > 0) {
                    section = new ArrayList<>();
                    if (d.getName() != null) {
                        // 0: cabecera de sección
                        section.add(new ListItem(0, d.getName()));
                    }
                    for (ReportItem reportItem : reportItems) {
                        // The currency type selects the currency row, and any other type selects
                        // the plain value row. getType must not return null.
                        int type = reportItem.getType().equals(ReportItem.TYPE_CURRENCY) ? OBJECT_TYPE_CURRENCY : OBJECT_TYPE_VALUE;
                        section.add(new ListItem(type, reportItem));
                    }
                    // Each section is built on its own, then appended to the full list.
                    sections.addAll(section);
                }
            }
        }
        return sections;
    }
}

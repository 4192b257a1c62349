package com.eltenix.plmobile.utils.views;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.adapters.PLPercentageFormatter;

/**
 * Marker shown over a chart's highlighted value: the value, formatted, in the layout's
 * tv_marker_content text view (gr4_marker_view). Without a formatter the value is taken as a
 * percent, as in the GR4 charts (12.5 shows as "12.50%").
 */
public class ChartMarkerView extends MarkerView {

    private final TextView mContentTextView;
    private final ValueFormatter mFormatter;

    public ChartMarkerView(Context context, int layoutResource) {
        this(context, layoutResource, new PLPercentageFormatter());
    }

    public ChartMarkerView(Context context, int layoutResource, ValueFormatter formatter) {
        super(context, layoutResource);
        mFormatter = formatter;
        mContentTextView = (TextView) findViewById(R.id.tv_marker_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int dataSetIndex = (highlight != null) ? highlight.getDataSetIndex() : 0;
        mContentTextView.setText(mFormatter.getFormattedValue(e.getVal(), e, dataSetIndex, null));
    }
}

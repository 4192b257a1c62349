/*
 * Shows each construction as a row with its name and two progress bars, one for the estimated
 * share of the work and one for the executed share. Each row is inflated once and then reused
 * through convertView.
 */
package com.eltenix.plmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plmobile.R;

import java.util.List;

public class ConstructionsListAdapter extends ArrayAdapter<Construction> {

    public ConstructionsListAdapter(Context context, List<Construction> objects) {
        super(context, R.layout.row_construction_item, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Every row uses the same layout, so any recycled view can be refilled as it is.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_construction_item, null);
        }

        Construction construction = getItem(position);
        if (construction != null) {
            TextView textViewName = (TextView) v.findViewById(R.id.row_construction_name);
            ProgressBar progressBarEstimated = (ProgressBar) v.findViewById(R.id.row_construction_estimated);
            ProgressBar progressBarExecuted = (ProgressBar) v.findViewById(R.id.row_construction_executed);

            // Each view is checked for null, so a row layout that lacks one of these ids still
            // shows the rest.
            if (textViewName != null) {
                textViewName.setText(construction.getName());
            }

            if (progressBarEstimated != null) {
                // The fraction is scaled to whole percent and the cast truncates it: 0.427 gives
                // 42, and 0.999 gives 99.
                progressBarEstimated.setProgress((int) (construction.getEstimated() * 100));
            }

            if (progressBarExecuted != null) {
                progressBarExecuted.setProgress((int) (construction.getExecuted() * 100));
            }
        }

        return v;
    }
}

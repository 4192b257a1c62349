/*
 * Shows a sectioned list built by prepareSections: each client's constructions form a section
 * titled with the client's name. Construction rows (type 2) are the only clickable rows. They are
 * filled from a caller-supplied layout with the construction's name and with two animated progress
 * bars and percent captions for its estimated and executed values. Header and footer layouts are
 * handed to SectionListAdapter.
 */
package com.eltenix.plmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltenix.plapi.models.Client;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.models.adapter.ListItem;
import com.eltenix.plmobile.utils.ProgressBarAnimation;

import java.text.NumberFormat;
import java.util.List;

public class ClientsListAdapter extends SectionListAdapter {
    /**
     * Layout inflated for construction rows; getViewForConstruction looks up the row_construction
     * ids in it and skips the name and bar views when they are absent.
     */
    private final int rowLayoutId;

    public ClientsListAdapter(Context context, List<ListItem> objects, int rowLayoutId) {
        super(context, R.layout.section_header, R.id.section_header_lb_title, R.layout.section_footer, objects);
        this.rowLayoutId = rowLayoutId;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Adds one view type to those of SectionListAdapter, used for construction rows.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // type 2 is a construction row
        return list.get(position).type == 2;
    }

    @Override
    protected View getView(int position, View convertView, ViewGroup parent, int type) {
        // Only type 2 is built here; any other type returns convertView exactly as it came in.
        switch (type) {
            case 2:
                convertView = getViewForConstruction(position, convertView, parent, type);
                break;
        }

        return convertView;
    }

    private View getViewForConstruction(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(rowLayoutId, null);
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
                // Fractions become whole percentage points by truncation. An estimated value of
                // 0.4567 gives 45, the bar animates from 0 to 45 over 300 ms, and the caption
                // reads 45.67%.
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

    /**
     * Concatenates every client's section in client order, using the first client's prepared list
     * as the accumulator for the rest; an empty client list returns null, not an empty list.
     */
    public static List<ListItem> prepareSections(List<Client> clients) {
        List<ListItem> sections = null;
        for (Client c : clients) {
            if (sections == null) {
                sections = prepareSection(c.getConstructions(), c.getName());
            } else {
                sections.addAll(prepareSection(c.getConstructions(), c.getName()));
            }
        }

        return sections;
    }

}

/*
 * Base adapter for lists that mix section headers, section footers and rows defined by subclasses,
 * all held as ListItem objects with a numeric type. getView draws headers and footers itself and
 * passes every other type to the abstract four-argument getView. The item type also serves as the
 * ListView view type, so a subclass must raise getViewTypeCount to cover each type it adds.
 * prepareSection builds a titled section in the shape this adapter expects.
 */
package com.eltenix.plmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.eltenix.plmobile.models.adapter.ListItem;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionListAdapter extends ArrayAdapter<ListItem> implements PinnedSectionListView.PinnedSectionListAdapter{
    /**
     * Static, so all instances share one inflater, replaced by whichever adapter was constructed
     * last.
     */
    protected static LayoutInflater inflater = null;
    private int headerLayoutResId;
    private int headerTextViewTitleResId;
    private int footerLayoutResId;
    /**
     * The same list given to ArrayAdapter, read directly by position to get header titles.
     */
    protected List<ListItem> list;

    /**
     * Stored in a header view's tag, so a recycled header skips findViewById.
     */
    class SectionViewHolder {
        TextView lbTitle;
    }

    public SectionListAdapter(Context context, int resourceHeader,
                              int textViewResourceId, int resourceFooter, List<ListItem> objects) {
        super(context, resourceHeader,
                textViewResourceId, objects);

        headerLayoutResId = resourceHeader;
        headerTextViewTitleResId = textViewResourceId;
        footerLayoutResId = resourceFooter;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        //Tipo 0: cabecera de sección, tipo 1: pie de sección; el resto lo construye la subclase
        if (getItem(position).type == 0) {
            v = getViewSetHolderSectionHeader(convertView);

            // The tag is present because the view type equals the item type, so only header views
            // are recycled into header positions.
            SectionViewHolder holder = (SectionViewHolder) v.getTag();

            ListItem listItem = list.get(position);
            // A null value leaves the recycled header's previous title in place.
            if (listItem.value != null && listItem.value.toString() != null) {
                holder.lbTitle.setText(listItem.value.toString());
            }
        }
        else if (getItem(position).type == 1) {
            v = getViewSetHolderSectionFooter(convertView);
        }
        else {
            v = getView(position, convertView, parent, getItem(position).type);
        }

        return v;
    }

    protected abstract View getView(int position, View convertView, ViewGroup parent, int type);

    /**
     * Counts only headers and footers; subclasses add their own types on top.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    /**
     * Only headers stick to the top of PinnedSectionListView while it scrolls.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    private View getViewSetHolderSectionHeader(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(headerLayoutResId, null);

            SectionViewHolder holder = new SectionViewHolder();
            holder.lbTitle = (TextView) convertView
                    .findViewById(headerTextViewTitleResId);

            convertView.setTag(holder);
        }
        return convertView;
    }

    private View getViewSetHolderSectionFooter(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(footerLayoutResId, null);
        }
        return convertView;
    }


    /**
     * Uses 2 as the object type, the first type after header and footer.
     */
    public static List<ListItem> prepareSection(List<?> objects, String sectionTitle) {
        return prepareSection(objects, sectionTitle, 2);
    }

    public static List<ListItem> prepareSection(List<?> objects, String sectionTitle, int objectType) {
        // Adds two slots for the header and footer. For example, three objects titled "Fotos" give
        // five items: header, three rows, footer. A null title gives only the rows. objects must
        // not be null.
        int sectionCount = sectionTitle == null ? 0 : 2;
        List<ListItem> list = new ArrayList<ListItem>(objects.size() + sectionCount);
        if (sectionTitle != null) {
            list.add(new ListItem(0, sectionTitle));
        }
        for (Object o : objects) {
            list.add(new ListItem(objectType, o));
        }

        if (sectionTitle != null) {
            list.add(new ListItem(1, null));
        }

        return list;
    }
}

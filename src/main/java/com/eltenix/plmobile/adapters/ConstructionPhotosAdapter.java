/*
 * Builds a sectioned list of reporting periods. Each period shows as a title row, and one chosen
 * period also shows a horizontal photo carousel below its title. prepareSections turns the period
 * list into list items. The inherited getView passes rows of types 2 and 3 to the getView here,
 * and each carousel row gets a new PhotosCoverFlowAdapter on its ViewPager. A tap in the carousel
 * first moves the pager to the tapped page; only a tap on the page already in front reaches the
 * listener given to the constructor, when that listener is not null.
 */
package com.eltenix.plmobile.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.hongchae.coverflow.lib.CoverFlowContainer;
import com.eltenix.plapi.utils.DAO.PeriodPhotos;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.models.adapter.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Row types 2 and 3 follow the header and footer types 0 and 1 that SectionListAdapter handles
 * itself.
 */
public class ConstructionPhotosAdapter extends SectionListAdapter {
    private static final int OBJECT_TYPE_PERIOD_TITLE = 2;
    private static final int OBJECT_TYPE_PERIOD_PHOTOS = 3;

    private final PhotosCoverFlowAdapter.OnPageClickListener mOnPageClickListener;

    public ConstructionPhotosAdapter(Context context, List<ListItem> objects,
                                     PhotosCoverFlowAdapter.OnPageClickListener onPageClickListener) {
        super(context, R.layout.grouped_section_header, R.id.section_header_lb_title, R.layout.section_footer, objects);
        mOnPageClickListener = onPageClickListener;
    }


    /**
     * No row type is pinned, so section headers scroll away with the list in this adapter.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return false;
    }

    /**
     * Two types are added to the base header and footer types, so title rows and carousel rows are
     * recycled apart; the count becomes 4, and the highest type used, 3, stays below it.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 2;
    }

    /**
     * Only period title rows respond to taps; carousel, header and footer rows are disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return list.get(position).type == OBJECT_TYPE_PERIOD_TITLE;
    }

    //Solo se llama para elementos que no son cabecera ni pie de sección
    @Override
    protected View getView(int position, View convertView, ViewGroup parent, int type) {
        View v = null;
        // Any other type leaves v null.
        switch (type) {
            case OBJECT_TYPE_PERIOD_TITLE:
                v = getViewForPeriodTitle(position, convertView, parent, type);
                break;
            case OBJECT_TYPE_PERIOD_PHOTOS:
                v = getViewForPeriodPhotos(position, convertView, parent, type);
                break;
        }
        return v;
    }

    private View getViewForPeriodPhotos(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;
        CarouselPhotosHolder holder;

        boolean newView = false;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_photos_carousel_item, null);
            holder = new CarouselPhotosHolder();
            holder.carousel = (CoverFlowContainer) v.findViewById(R.id.carousel_container);
            v.setTag(holder);
            newView = true;
        } else {
            holder = (CarouselPhotosHolder) v.getTag();
        }

        ListItem item = getItem(position);
        PeriodPhotos periodPhotos = (PeriodPhotos) item.value;

        // Declared final so the click listener and the delayed runnable below both act on this
        // row's own pager.
        final ViewPager pager= holder.carousel.getViewPager();
        final PagerAdapter adapter =
                new PhotosCoverFlowAdapter(getContext(), periodPhotos.getPhotos(),
                        new PhotosCoverFlowAdapter.OnPageClickListener() {
                            @Override
                            public void onPageClick(View view, int position) {
                                // A tap on a side page brings that page to the front; the outer
                                // listener only sees a tap on the page that is already current.
                                if (pager.getCurrentItem() != position) {
                                    pager.setCurrentItem(position);
                                } else if (mOnPageClickListener != null) {
                                    mOnPageClickListener.onPageClick(view, position);
                                }                            }
                        });
        // The limit equals the photo count, so with 7 photos all 7 pages stay alive. Together with
        // setClipChildren(false), which stops the pager clipping its children to its bounds, the
        // side pages stay drawn next to the current one.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setClipChildren(false);
        pager.setAdapter(adapter);

        // Only a freshly inflated row is centred. After 200 ms the pager moves to the middle page:
        // 5 photos go to index 2, and 4 photos also go to index 2.
        if (newView) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() { public void run() {
                pager.setCurrentItem(adapter.getCount() / 2);
            }}, 200);
        }

        return v;
    }

    private View getViewForPeriodTitle(int position, View convertView, ViewGroup parent, int type) {
        View v = convertView;

        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, null);
        }

        ListItem item = getItem(position);
        PeriodPhotos periodPhotos = (PeriodPhotos) item.value;
        // The title text is the period string of the period's monthly report.
        if (periodPhotos != null) {
            TextView textViewName = (TextView) v;
            textViewName.setText(periodPhotos.getMonthlyReport().getPeriodString());
        }

        return v;
    }

    /**
     * Each period yields a title row, and the period at selectedIndex is also followed by a
     * carousel row. For example, three periods with selectedIndex 1 give title0, title1, photos1,
     * title2. An index outside the list adds no carousel row. A null or empty list returns null,
     * not an empty list. No header or footer rows are added.
     */
    public static List<ListItem> prepareSections(List<PeriodPhotos> periodPhotos, int selectedIndex) {

        List<ListItem> sections = null;
        if (periodPhotos != null && periodPhotos.size() > 0) {
            sections = new ArrayList<>(periodPhotos.size());
            for (int i = 0; i < periodPhotos.size(); i++) {
                PeriodPhotos p = periodPhotos.get(i);
                ListItem item = new ListItem(OBJECT_TYPE_PERIOD_TITLE, p);
                sections.add(item);

                if (i == selectedIndex) {
                    ListItem carouselItem = new ListItem(OBJECT_TYPE_PERIOD_PHOTOS, p);
                    sections.add(carouselItem);
                }
            }
        }
        return sections;
    }

    /**
     * Stored in the row's tag, so a recycled carousel row finds its container without another
     * lookup.
     */
    class CarouselPhotosHolder {
        public CoverFlowContainer carousel;
    }
}

/*
 * Shows a construction's photos grouped by report period and opens a photo browser when a photo is
 * tapped. onViewCreated loads the construction by id, records its remote id, month and year,
 * groups the photos of ReportsManager's monthly reports by period, picks the initial period from
 * the month and year arguments, and then configureView builds the sectioned list. A local
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, reloads the
 * construction from those three values and rebuilds the list 200 ms after each update notice.
 * mSelectedIndex is shared by list clicks, the month and year setters and the photo tap handler,
 * which all use it to index mPeriodPhotos.
 */
package com.eltenix.plmobile.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.models.Photo;
import com.eltenix.plapi.service.Service;
import com.eltenix.plapi.utils.DAO.PeriodPhotos;
import com.eltenix.plapi.utils.DataHelper;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.activities.PhotoBrowserActivity;
import com.eltenix.plmobile.adapters.ConstructionPhotosAdapter;
import com.eltenix.plmobile.adapters.PhotosCoverFlowAdapter;
import com.eltenix.plmobile.models.adapter.ListItem;
import com.eltenix.plmobile.utils.ReportsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment para mostrar informação relativa a fotos de uma dada obra
 */
public class PhotosActivityFragment extends ListFragment {
    public static final String ARG_CONSTRUCTION_ID = "argument_construction";
    public static final String ARG_SELECTED_REPORT_MONTH = "argument_selected_report_month";
    public static final String ARG_SELECTED_REPORT_YEAR = "argument_selected_report_year";

    /**
     * A value of -1 means no month or year is chosen; updatedSelectedIndex never matches a
     * negative value.
     */
    private int mSelectedMonth = -1;
    private int mSelectedYear = -1;

    private Construction mConstruction;
    private List<PeriodPhotos> mPeriodPhotos;
    private int mSelectedIndex;
    /**
     * Stays null until a construction is loaded, and the receiver ignores broadcasts until then.
     */
    private ContentValues uniqueConstructionData;

    // Receives the messages sent by LocalBroadcastManager
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (uniqueConstructionData != null) {
                // The Handler is created on the thread that runs onReceive, so the delayed reload
                // runs on that same thread.
                final Handler handler = new Handler();

                // Execute operation 200ms after receiving data
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(getClass().getSimpleName(), "Received update message: " + uniqueConstructionData.toString());

                        // Reload construction to reflect updated data
                        mConstruction = Construction.selectFirst(Construction.class, uniqueConstructionData);

                        ReportsManager manager = ReportsManager.getInstance();
                        List<MonthlyReport> allReports = manager.getMonthlyReports();
                        mPeriodPhotos = DataHelper.getAllPhotosGroupedByPeriod(allReports, mConstruction);

                        configureView();
                    }
                }, 200);
            }
        }
    };

    /**
     * Static instance creator.
     *
     * @param constructionId Construction id to use (if any).
     * @param initialSelectedMonth Selected month to be shown in fragment.
     * @return A non null instance of {@link PhotosActivityFragment}.
     */
    public static PhotosActivityFragment newInstance(final Long constructionId,
                                                     final int initialSelectedMonth,
                                                     final int initialSelectedYear) {
        final Bundle args = new Bundle();
        // constructionId must be non-null here, because it is unboxed into the bundle.
        args.putLong(ARG_CONSTRUCTION_ID, constructionId);
        args.putInt(ARG_SELECTED_REPORT_MONTH, initialSelectedMonth);
        args.putInt(ARG_SELECTED_REPORT_YEAR, initialSelectedYear);

        PhotosActivityFragment fragment = new PhotosActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Updates any changes to construction objects or other settings.
     */
    private void configureView() {

        // Any exception, for example a detached fragment making getActivity() return null, is
        // logged and swallowed, and the list is left as it was.
        try {
            if (mConstruction != null && mPeriodPhotos != null) {
                AppCompatActivity activity = (AppCompatActivity)getActivity();
                ActionBar actionBar = activity.getSupportActionBar();

                if (actionBar != null) {
                    actionBar.setTitle(mConstruction.getName());
                    actionBar.setSubtitle(getString(R.string.photos_activity_subtitle));
                }

                List<ListItem> items = ConstructionPhotosAdapter.prepareSections(mPeriodPhotos, mSelectedIndex);

                if (items != null) {
                    ConstructionPhotosAdapter adapter = new ConstructionPhotosAdapter(
                            getActivity(),
                            items,
                            new PhotosCoverFlowAdapter.OnPageClickListener() {
                                @Override
                                public void onPageClick(View view, int position) {
                                    Intent photoIntentActivity = new Intent(getActivity(), PhotoBrowserActivity.class);
                                    Bundle bundle = new Bundle();

                                    bundle.putLong(ARG_CONSTRUCTION_ID, mConstruction.getID());

                                    ArrayList<Long> allPhotoIds = new ArrayList<>(mPeriodPhotos.size());

                                    // The tapped position indexes the photos of the currently
                                    // selected period. getAllPhotoIds then fills allPhotoIds with
                                    // the ids from every period and returns where the tapped photo
                                    // falls in that full list, so the browser can page across all
                                    // periods.
                                    Photo selectedPhoto = mPeriodPhotos.get(mSelectedIndex).getPhotos().get(position);

                                    int selectedIndex = DataHelper.getAllPhotoIds(mPeriodPhotos, selectedPhoto, allPhotoIds);

                                    bundle.putInt(PhotoBrowserActivity.ARG_SELECTED_INDEX, selectedIndex);

                                    // The ids are copied into a primitive long array so they can
                                    // go into the bundle with putLongArray.
                                    long[] allPhotoIdsArray = new long[allPhotoIds.size()];

                                    for (int i = 0; i < allPhotoIds.size(); i++) {
                                        allPhotoIdsArray[i] = allPhotoIds.get(i);
                                    }

                                    bundle.putLongArray(PhotoBrowserActivity.ARG_ALL_PHOTO_IDS, allPhotoIdsArray);

                                    photoIntentActivity.putExtras(bundle);

                                    startActivity(photoIntentActivity);
                                }
                            });

                    setListAdapter(adapter);
                    // The list is scrolled to one past the selected index; onListItemClick undoes
                    // this same offset of one.
                    getListView().setSelection(mSelectedIndex + 1);
                }
            } else {
                // With no construction or no photo groups, the selection is reset to the first
                // period and the adapter is removed.
                getActivity().setTitle("Selecione uma obra");

                mPeriodPhotos = null;
                mSelectedIndex = 0;

                setListAdapter(null);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(),"configureView()", e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields across recreation. onViewCreated with a saved
        // state then skips the index recomputation, so the retained selection survives.
        setRetainInstance(true);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(Service.DID_UPDATE_DATA_NOTIFICATION));
    }

    @Override
    public void onDestroy( ) {
        // The action bar title and subtitle set in configureView are put back to the app name
        // before the fragment goes away.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
            actionBar.setSubtitle(null);
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If no construction is found for the id, configureView still runs and shows the "select a
        // construction" state.
        if (getArguments() != null) {
            long id = getArguments().getLong(ARG_CONSTRUCTION_ID);
            Construction construction = Construction.load(Construction.class, id);

            if (construction != null) {
                mConstruction = construction;
                uniqueConstructionData = new ContentValues(3);
                uniqueConstructionData.put("remote_id", mConstruction.getRemoteId());
                uniqueConstructionData.put("month", mConstruction.getMonth());
                uniqueConstructionData.put("year", mConstruction.getYear());

                ReportsManager manager = ReportsManager.getInstance();
                List<MonthlyReport> allReports = manager.getMonthlyReports();
                mPeriodPhotos = DataHelper.getAllPhotosGroupedByPeriod(allReports, mConstruction);

                if (savedInstanceState == null) {
                    mSelectedMonth = getArguments().getInt(ARG_SELECTED_REPORT_MONTH);
                    mSelectedYear = getArguments().getInt(ARG_SELECTED_REPORT_YEAR);

                    updatedSelectedIndex();
                }
            }

            configureView();
        }
    }

    /**
     * A linear search for the period whose report matches the selected month and year. When
     * nothing matches, the index runs up to the list size and is reset to 0. For example, with
     * three periods and no match it reaches 3 and becomes 0. A null list or a negative month or
     * year also gives 0.
     */
    private void updatedSelectedIndex() {
        int index = 0;

        if (mPeriodPhotos != null) {
            for (PeriodPhotos photos : mPeriodPhotos) {
                if (photos != null
                        && photos.getMonthlyReport() != null
                        && mSelectedMonth >= 0
                        && mSelectedYear >= 0
                        && photos.getMonthlyReport().getMonth() == mSelectedMonth
                        && photos.getMonthlyReport().getYear() == mSelectedYear) {
                    break;
                }

                index += 1;
            }
        }

        if (mPeriodPhotos == null || index >= mPeriodPhotos.size()) {
            index = 0;
        }

        mSelectedIndex = index;
    }

    /**
     * The index is recomputed at once but the list is not rebuilt. When both setters are called,
     * the first search runs with the old value of the other field.
     */
    public void setSelectedMonth(int selectedMonth) {
        mSelectedMonth = selectedMonth;

        updatedSelectedIndex();
    }

    public void setSelectedYear(int selectedYear) {
        mSelectedYear = selectedYear;

        updatedSelectedIndex();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Positions after the selected index are shifted down by one, mirroring
        // setSelection(mSelectedIndex + 1). With mSelectedIndex 2, tapping position 5 selects 4,
        // tapping 3 selects 2, and tapping 1 selects 1.
        int offset = position > mSelectedIndex ? -1 : 0;
        position += offset;

        mSelectedIndex = position;

        configureView();
    }
}

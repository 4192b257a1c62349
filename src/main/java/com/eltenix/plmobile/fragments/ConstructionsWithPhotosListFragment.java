package com.eltenix.plmobile.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.activities.LoginActivity;
import com.eltenix.plmobile.adapters.ClientsListAdapter;
import com.eltenix.plmobile.models.adapter.ListItem;
import com.eltenix.plmobile.utils.FragmentNavigationController;
import com.eltenix.plmobile.utils.ReportsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of Constructions. Selecting an item
 * shows the photos of that construction for the selected monthly report
 * in a {@link PhotosActivityFragment}.
 */
@SuppressWarnings("unused")
public class ConstructionsWithPhotosListFragment extends ListFragment {

    /**
     * Separate from the flag in ConstructionListFragment, so each list class starts its own first
     * download.
     */
    private static boolean isLoaded = false;

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * progress bar that is being displayed while list is being loaded
     */
    protected ProgressBar loadingProgressBar;

    /**
     * notifies us that we have started loading monthly reports
     */
    private BroadcastReceiver mDidStartLoadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProgress(true);
        }
    };

    /**
     * notifies us that report data has been cleared and we can reload list
     */
    private BroadcastReceiver mDidClearDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
        }
    };

    /**
     * notifies us that we have finished loading monthly reports
     */
    private BroadcastReceiver mDidFinishLoadingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is hidden on success or failure; the list is rebuilt only when the
            // manager reports no error.
            showProgress(false);
            ReportsManager manager = ReportsManager.getInstance();
            if (manager.getLastError() == null) {
                reloadData();
            }
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ConstructionsWithPhotosListFragment() {
        // register receivers
        ReportsManager reportsManager = ReportsManager.getInstance();
        // Registered in the constructor and removed only in onDestroy. With
        // setRetainInstance(true) the receivers survive configuration changes and fire even while
        // no view exists.
        LocalBroadcastManager.getInstance(reportsManager.getContext()).registerReceiver(mDidStartLoadingReceiver, new IntentFilter(ReportsManager.DID_START_LOADING_NOTIFICATION));
        LocalBroadcastManager.getInstance(reportsManager.getContext()).registerReceiver(mDidFinishLoadingReceiver, new IntentFilter(ReportsManager.DID_FINISH_LOADING_NOTIFICATION));
        LocalBroadcastManager.getInstance(reportsManager.getContext()).registerReceiver(mDidClearDataReceiver, new IntentFilter(ReportsManager.DID_CLEAR_DATA_NOTIFICATION));
    }

    public static ConstructionsWithPhotosListFragment newInstance(Context ctx) {
        ConstructionsWithPhotosListFragment constructionListFragment = new ConstructionsWithPhotosListFragment();
        // Runs before attach, so reloadData sets no adapter and only the download starts; the list
        // fills on the next reload.
        constructionListFragment.loadInitialData(ctx);
        return constructionListFragment;
    }

    protected void loadInitialData(Context ctx) {
        // update UI
        reloadData();

        // if user is signed in, load the data
        if (!isLoaded) {
            // Get the data.
            if (Service.userIsSignedIn(ctx)) {
                // do this only if user is signed in
                loadMonthlyReports();
                // Set only once the request is issued, so a call made while signed out retries
                // later.
                isLoaded = true;
            }
        }
    }

    /**
     * Same as the construction list but with the name-only row layout. No adapter is set while
     * detached.
     */
    private void reloadData() {
        ReportsManager repManager = ReportsManager.getInstance();
        MonthlyReport selectedReport = repManager.getSelectedMonthlyReport();
        if (selectedReport != null) {
            List<ListItem> items = ClientsListAdapter.prepareSections(selectedReport.getClients());

            Context ctx = getActivity();
            // A null result from prepareSections leaves the current adapter in place.
            if (ctx != null && items != null)
                setListAdapter(new ClientsListAdapter(getActivity(), items, R.layout.row_construction_name_item));
        }
        else {
            // empty list
            Context ctx = getActivity();
            if (ctx != null)
                setListAdapter(new ClientsListAdapter(getActivity(), new ArrayList<ListItem>(), R.layout.row_construction_name_item));
        }
    }

    private void loadMonthlyReports() {
        ReportsManager manager = ReportsManager.getInstance();
        manager.loadMonthlyReports();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the instance and its receivers across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_construction_list_w_photos, container, false);

        // progressBar
        loadingProgressBar = (ProgressBar)view.findViewById(R.id.construction_list_progress_bar);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        // check if user was logged in
        if (!Service.userIsSignedIn(getActivity())) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            // Not signed in, so no download is started here.
            startActivityForResult(loginIntent, 153);
        }
        else {
            // user was already signed in
            if (savedInstanceState != null) {
                // just reload UI
                reloadData();
            }
            else {
                // With saved state only the UI is rebuilt; a fresh start may also begin the
                // download.
                loadInitialData(getActivity());
            }
        }

        ReportsManager repManager = ReportsManager.getInstance();
        // Picks up a load that began while no view existed, when the start broadcast found no
        // progress bar.
        showProgress(repManager.isLoading());
    }

    public void selectMonthlyReport(int idx) {
        // check to see if we need to reload the data
        ReportsManager repManager = ReportsManager.getInstance();
        List<MonthlyReport> reports = repManager.getMonthlyReports();
        // idx is only bounds-checked; the report shown is whatever ReportsManager has selected.
        if (reports != null && idx < reports.size())
        {
            reloadData();
        }
    }

    @Override
    public void onDestroy() {
        // unregister receivers
        ReportsManager repManager = ReportsManager.getInstance();
        // Mirrors the constructor registrations on the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(repManager.getContext()).unregisterReceiver(mDidStartLoadingReceiver);
        LocalBroadcastManager.getInstance(repManager.getContext()).unregisterReceiver(mDidFinishLoadingReceiver);
        LocalBroadcastManager.getInstance(repManager.getContext()).unregisterReceiver(mDidClearDataReceiver);

        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // get list item at the clicked position
        ListItem item = (ListItem)getListAdapter().getItem(position);

        // get construction for listItem
        Construction construction = (Construction) item.value;
        // Photos are tied to a construction and to the report's month and year, so nothing opens
        // while no report is selected.
        ReportsManager repManager = ReportsManager.getInstance();
        MonthlyReport selectedReport = repManager.getSelectedMonthlyReport();

        // show photos of the construction for the selected report
        if (selectedReport != null) {
            PhotosActivityFragment detailFragment = PhotosActivityFragment.newInstance(construction.getID(), selectedReport.getMonth(), selectedReport.getYear());
            // popAll before push keeps a single photos fragment in the container.
            FragmentNavigationController.getInstance().popAll();
            FragmentNavigationController.getInstance().push(R.id.construction_photos_container, detailFragment);
        }
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // Unchecks the previous row before mActivatedPosition is overwritten below.
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * Shows or hides the loading progress bar.
     */
    private void showProgress(final boolean show) {
        ProgressBar progress = loadingProgressBar;

        try {
            if (progress != null) {
                // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
                // for very easy animations. If available, use these APIs to fade-in
                // the progress spinner.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    // getResources throws when detached; the catch then sets the visibility
                    // without animating.
                    int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

                    // Made visible before the alpha animation so a fade-in shows; onAnimationEnd
                    // reapplies the final state.
                    progress.setVisibility(show ? View.VISIBLE : View.GONE);
                    progress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
                }
                else {
                    progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
            loadingProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

}

package com.eltenix.plmobile.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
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

import retrofit.RetrofitError;

/**
 * A list fragment representing a list of Constructions. This fragment
 * also supports tablet devices by allowing list items to be given an
 * 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a {@link com.eltenix.plmobile.fragments.ConstructionDetailFragment}.
 */
@SuppressWarnings("unused")
public class ConstructionListFragment extends ListFragment {

    /**
     * Shared by every instance of this class, so the monthly reports are requested only once per
     * process until logoutUser clears it, not once per fragment.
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
     * Read on every reloadData, so a change through setRowLayoutId shows only after the next
     * reload builds a new adapter.
     */
    protected int rowLayoutId = R.layout.row_construction_item;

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
            // While no view exists loadingProgressBar is null and this does nothing; onViewCreated
            // catches up from the manager's loading state.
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
            // The spinner is hidden whether the load succeeded or failed.
            showProgress(false);
            ReportsManager manager = ReportsManager.getInstance();
            // The list is rebuilt only on success; on failure the current adapter stays as it is.
            if (manager.getLastError() == null) {
                reloadData();
            }
            else {
                RetrofitError error = manager.getLastError();
                // A failure without an HTTP response never leads to logout; only status 401 or 403
                // does, and other errors are ignored here.
                if (error.getResponse() != null) {
                    if (error.getResponse().getStatus() == 401 || error.getResponse().getStatus() == 403) {
                        // unauthorized!
                        // force login
                        logoutUser();
                    }
                }
            }
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ConstructionListFragment() {
        // register receivers
        ReportsManager reportsManager = ReportsManager.getInstance();
        // Registered in the constructor and removed only in onDestroy. With
        // setRetainInstance(true) this runs once per instance, and the receivers stay live across
        // configuration changes, even while no view exists.
        LocalBroadcastManager.getInstance(reportsManager.getContext()).registerReceiver(mDidStartLoadingReceiver, new IntentFilter(ReportsManager.DID_START_LOADING_NOTIFICATION));
        LocalBroadcastManager.getInstance(reportsManager.getContext()).registerReceiver(mDidFinishLoadingReceiver, new IntentFilter(ReportsManager.DID_FINISH_LOADING_NOTIFICATION));
        LocalBroadcastManager.getInstance(reportsManager.getContext()).registerReceiver(mDidClearDataReceiver, new IntentFilter(ReportsManager.DID_CLEAR_DATA_NOTIFICATION));
    }

    public static ConstructionListFragment newInstance(Context ctx) {
        ConstructionListFragment constructionListFragment = new ConstructionListFragment();
        // Runs before the fragment is attached, so getActivity() is null and reloadData sets no
        // adapter yet; only the download is started. The list is filled when onViewCreated or a
        // finish broadcast reloads it.
        constructionListFragment.loadInitialData(ctx);
        return constructionListFragment;
    }

    /**
     * Rebuilds the list first. A download starts only if the user is signed in and none was
     * started since launch or since the last logout.
     */
    protected void loadInitialData(Context ctx) {
        // update UI
        reloadData();

        // if user is signed in, load the data
        if (!isLoaded) {
            // Get the data.
            if (Service.userIsSignedIn(ctx)) {
                // do this only if user is signed in
                loadMonthlyReports();
                // Set only once the request is issued, so a call made while signed out can retry
                // later.
                isLoaded = true;
            }
        }
    }

    /**
     * Builds the adapter from the selected monthly report, or an empty one when none is selected.
     * Does nothing while detached, because the adapter needs the activity as its context.
     */
    private void reloadData() {
        ReportsManager repManager = ReportsManager.getInstance();

        MonthlyReport selectedReport = repManager.getSelectedMonthlyReport();
        if (selectedReport != null) {
            // If prepareSections returns null, the existing adapter is kept rather than cleared.
            List<ListItem> items = ClientsListAdapter.prepareSections(selectedReport.getClients());

            Context ctx = getActivity();
            if (ctx != null && items != null)
                setListAdapter(new ClientsListAdapter(getActivity(), items, rowLayoutId));
        }
        else {
            // empty list
            Context ctx = getActivity();
            if (ctx != null)
                setListAdapter(new ClientsListAdapter(getActivity(), new ArrayList<ListItem>(), rowLayoutId));
        }
    }

    private void loadMonthlyReports() {
        ReportsManager manager = ReportsManager.getInstance();
        manager.loadMonthlyReports();
    }

    /**
     * The index is only bounds-checked; the report shown is the one ReportsManager has selected.
     * With no reports loaded, or idx at or past the end, nothing is redrawn.
     */
    public void selectMonthlyReport(int idx) {
        // check to see if we need to reload the data
        ReportsManager repManager = ReportsManager.getInstance();
        List<MonthlyReport> reports = repManager.getMonthlyReports();
        if (reports != null && idx < reports.size())
        {
            reloadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance and its receivers across configuration changes; onDestroy then runs
        // only when the fragment is really removed.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_construction_list, container, false);

        // progressBar
        loadingProgressBar = (ProgressBar)view.findViewById(R.id.construction_list_progress_bar);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check if user has logged in during this run
        if (requestCode == 153) {
            // Request code 153 is the one used for LoginActivity in onViewCreated and logoutUser.
            // RESULT_OK means the user signed in, so the download starts directly without checking
            // isLoaded.
            if (resultCode == Activity.RESULT_OK) {
                // load monthly reports
                loadMonthlyReports();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // The key exists only if onSaveInstanceState saw an activated position.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        // check if user was logged in
        if (!Service.userIsSignedIn(getActivity())) {
            // Not signed in, so nothing is loaded now; loading starts from onActivityResult once
            // login returns RESULT_OK.
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(loginIntent, 153);
        }
        else {
            // user was already signed in
            if (savedInstanceState != null) {
                // just reload UI
                reloadData();
            }
            else {
                // On a fresh start the list is rebuilt and the download started if not yet done.
                // With saved state only the UI is rebuilt, with no new request.
                loadInitialData(getActivity());
            }
        }

        ReportsManager repManager = ReportsManager.getInstance();
        // The spinner may have missed a start broadcast that arrived while no view existed, so its
        // state is taken from the manager.
        showProgress(repManager.isLoading());
    }

    @Override
    public void onDestroy() {
        // unregister receivers
        ReportsManager repManager = ReportsManager.getInstance();
        // Must mirror the constructor registrations on the same LocalBroadcastManager, which is
        // obtained from the same context.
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

        // show ConstructionDetailFragment
        ConstructionDetailFragment detailFragment = ConstructionDetailFragment.newInstance(construction != null ? construction.getID() : null, false);
        // An item whose value is null still opens the detail fragment, with a null ID. popAll
        // before push keeps one detail fragment in the container.
        FragmentNavigationController.getInstance().popAll();
        FragmentNavigationController.getInstance().push(R.id.construction_detail_container, detailFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written for INVALID_POSITION, which is why the restore in onViewCreated
        // checks containsKey.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // Unchecks the previously activated row, so mActivatedPosition must still hold the old
            // value here; it is overwritten only below.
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
                    // getResources throws when the fragment is not attached; the catch below then
                    // sets the visibility without animating.
                    int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

                    // Visibility is set before the alpha animation so a fade-in can be seen;
                    // onAnimationEnd applies the same final state once the fade ends.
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
            // Fallback without animation for any failure above.
            loadingProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void logoutUser() {
        // logout
        Service.logout(getActivity());
        // Cleared so that the next loadInitialData requests reports again for the new sign-in.
        isLoaded = false;

        // open LoginActivity; while detached, onViewCreated opens it once attached again
        if (isAdded()) {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            // Uses the same request code 153 that onActivityResult checks before reloading.
            startActivityForResult(loginIntent, 153);
        }
    }

    public int getRowLayoutId() {
        return rowLayoutId;
    }

    public void setRowLayoutId(int rowLayoutId) {
        this.rowLayoutId = rowLayoutId;
    }
}

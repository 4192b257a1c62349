/*
 * Main tabbed screen. It sets up the tab pager, keeps the period, update and logout menu items in
 * step with the shared ReportsManager, and reacts to local login and loading broadcasts. The
 * selected report index and report list live in ReportsManager. reloadData pushes them into the
 * list fragments and the period menu title, and runs after loading finishes and after a new period
 * is picked. Changing tabs, choosing a period and logging out all clear the fragment back stack.
 * The back key closes the app only on a second press within five seconds.
 */
package com.eltenix.plmobile.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.models.User;
import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.adapters.TabsAdapter;
import com.eltenix.plmobile.application.PLApplication;
import com.eltenix.plmobile.dialogs.AboutDialogFragment;
import com.eltenix.plmobile.dialogs.MonthlyReportsDialogFragment;
import com.eltenix.plmobile.fragments.ConstructionDetailFragment;
import com.eltenix.plmobile.fragments.ConstructionListFragment;
import com.eltenix.plmobile.fragments.ConstructionsWithPhotosListFragment;
import com.eltenix.plmobile.fragments.HomeFragment;
import com.eltenix.plmobile.fragments.ReportDetailsFragment;
import com.eltenix.plmobile.utils.FragmentNavigationController;
import com.eltenix.plmobile.utils.GCMManager;
import com.eltenix.plmobile.utils.ReportsManager;
import com.eltenix.plmobile.utils.views.SlidingTabLayout;

import java.util.List;

public class MainActivity extends AppCompatActivity implements HomeFragment.Callbacks
{
    public static final String TAG = "MainActivity";

    /**
     * Fragment tags used by clearDetailsFragments to find detail panes to remove.
     */
    private final static String CONSTRUCTION_DETAILS_TAG = ConstructionDetailFragment.class.getName();
    private final static String REPORT_DETAILS_TAG = ReportDetailsFragment.class.getName();
    private final static String SUB_CONSTRUCTION_TAG = "SUBCONSTRUCTION_DETAILS";

    public final static String SERVER_NOTIFICATION_MSG_KEY = "server_notification_message";
    public final static String SERVER_NOTIFICATION_TYPE_KEY = "server_notification_type";

    /**
     * Passed to the tabs adapter and checked in reloadData before clearing detail panes.
     */
    private boolean mTwoPane;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private TabsAdapter mTabsAdapter;
    /**
     * Null until onCreateOptionsMenu runs, so menu updates made before then are skipped.
     */
    private Menu menu;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0.
     */
    private long lastPress;

    /**
     * On login, tags the analytics tracker with the stored user's remote ID, sends a login event
     * and registers for push. Any exception from these steps is logged and not rethrown.
     */
    private BroadcastReceiver mDidLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Tracker t = PLApplication.getTracker();
                t.set("&uid", Service.getStoredUser(ReportsManager.getInstance().getContext()).getRemoteId().toString());
                t.send(new HitBuilders.EventBuilder().setCategory("user").setAction("login").build());
                GCMManager.registerForPush(MainActivity.this);
            }
            catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Tracker", e);
            }
        }
    };
    private BroadcastReceiver mDidStartLoadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setMenuIsLoading(true);
        }
    };
    /**
     * When loading ends, re-enables the menu and refreshes the views from the newly held reports.
     */
    private BroadcastReceiver mDidFinishLoadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setMenuIsLoading(false);
            reloadData();
        }
    };

    /**
     * Disables logout and data update while reports load, so neither can start mid-load. This does
     * nothing until the menu exists.
     */
    private void setMenuIsLoading(boolean isLoading) {
        if(menu != null) {
            if(isLoading) {
                menu.findItem(R.id.action_logout).setEnabled(false);
                menu.findItem(R.id.action_update_data).setEnabled(false);
            }
            else {
                menu.findItem(R.id.action_logout).setEnabled(true);
                menu.findItem(R.id.action_update_data).setEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentNavigationController.getInstance().init(this);

        mViewPager = (ViewPager) findViewById(R.id.vp_tabs);
        // The adapter gets the pager itself along with the fragment manager.
        mTabsAdapter = new TabsAdapter(getSupportFragmentManager(), this, mViewPager, mTwoPane);
        mViewPager.setAdapter(mTabsAdapter);

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setHorizontalFadingEdgeEnabled(true);
        mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.pl_blue));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.pl_red));
        mSlidingTabLayout.setCustomTabView(R.layout.tab_view, R.id.tv_tab);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Only page selection matters; scroll callbacks are left empty.
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so detail
                // screens opened on one tab do not remain when another tab is shown.
                supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mSlidingTabLayout.setOnPageChangeListener(listener);

        // The three receivers are registered with the application context's local broadcast
        // manager and removed in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mDidLoginReceiver,
                new IntentFilter(LoginActivity.DID_LOGIN_NOTIFICATION));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mDidStartLoadingReceiver,
                new IntentFilter(ReportsManager.DID_START_LOADING_NOTIFICATION));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mDidFinishLoadingReceiver,
                new IntentFilter(ReportsManager.DID_FINISH_LOADING_NOTIFICATION));
        // The menu is usually not created yet, so onCreateOptionsMenu applies the loading state
        // again.
        setMenuIsLoading(ReportsManager.getInstance().isLoading());

        // Push registration runs only on a fresh start for a signed-in user. Otherwise the login
        // receiver triggers it.
        if (savedInstanceState == null) {

            if (Service.userIsSignedIn(this)) {
                GCMManager.registerForPush(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mDidLoginReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mDidStartLoadingReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mDidFinishLoadingReceiver);
    }

    /**
     * Takes the selected index and report list from ReportsManager. If the index is in range, both
     * list fragments select that report and the period menu item shows its short period. Otherwise
     * the title shows the empty placeholder and two-pane detail panes are cleared. Example: with 3
     * reports, index 2 selects the third report, while index 3 takes the else branch.
     */
    public void reloadData() {

        int currentReport = ReportsManager.getInstance().getSelectedIndex();
        List<MonthlyReport> monthlyReports = ReportsManager.getInstance().getMonthlyReports();

        if(monthlyReports != null && currentReport < monthlyReports.size()) {

            // Either fragment may not exist yet, so each is updated only if present.
            ConstructionListFragment listFragment = mTabsAdapter.getListFragment();
            if (listFragment != null) {
                listFragment.selectMonthlyReport(currentReport);
            }

            ConstructionsWithPhotosListFragment listFragmentPhotos = mTabsAdapter.getListFragmentPhotos();
            if (listFragmentPhotos != null) {
                listFragmentPhotos.selectMonthlyReport(currentReport);
            }

            if (menu != null) {

                MenuItem btPeriods = menu.findItem(R.id.action_report_period);
                MonthlyReport m = monthlyReports.get(currentReport);
                btPeriods.setTitle(m.getShortPeriodString());
            }
        }
        else {

            if (menu != null) {
                MenuItem item = menu.findItem(R.id.action_report_period);
                item.setTitle(R.string.action_report_period_empty);
            }

            if (mTwoPane) {
                clearDetailsFragments();
            }
        }
    }

    /**
     * Removes the construction, report and sub-construction detail fragments in a single
     * transaction. The transaction is committed even when none of them is found.
     */
    private void clearDetailsFragments() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragmentConstruction = getSupportFragmentManager().findFragmentByTag(CONSTRUCTION_DETAILS_TAG);
        if (fragmentConstruction != null) {
            transaction.remove(fragmentConstruction);
        }

        Fragment fragmentReportDetails = getSupportFragmentManager().findFragmentByTag(REPORT_DETAILS_TAG);
        if (fragmentReportDetails != null) {
            transaction.remove(fragmentReportDetails);
        }

        Fragment fragmentSubConstruction = getSupportFragmentManager().findFragmentByTag(SUB_CONSTRUCTION_TAG);
        if (fragmentSubConstruction != null) {
            transaction.remove(fragmentSubConstruction);
        }

        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.construction_list_actions, menu);
        // Kept for later enable, disable and title updates from the receivers and reloadData.
        this.menu = menu;
        setMenuIsLoading(ReportsManager.getInstance().isLoading());

        // Shows the current period as soon as the menu appears, if a report is already selected.
        MonthlyReport selectedReport = ReportsManager.getInstance().getSelectedMonthlyReport();
        if (selectedReport != null)
        {
            MenuItem btPeriods = this.menu.findItem(R.id.action_report_period);
            btPeriods.setTitle(selectedReport.getShortPeriodString());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu click is sent as an analytics event labelled with the item's title. A tracker
        // failure is only logged, so the click is still handled.
        try {
            Tracker t = PLApplication.getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_button_category))
                    .setAction(getString(R.string.analytics_action_click))
                    .setLabel(String.valueOf(item.getTitle()))
                    .build());
        }
        catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Tracker", e);
        }

        boolean handledMessage;
        final ConstructionListFragment listFragment = mTabsAdapter.getListFragment();

        switch (item.getItemId()) {

            case R.id.action_more_details:

                // Returning false leaves this item unconsumed, so the framework passes it on to
                // fragment menu handlers.
                handledMessage = false;
                break;

            case R.id.action_report_period:

                List<MonthlyReport> monthlyReports = ReportsManager.getInstance().getMonthlyReports();
                MonthlyReportsDialogFragment dialogFragment = new MonthlyReportsDialogFragment();
                // The dialog opens on the current selection. Confirming a period stores it, pops
                // all navigation and reloads.
                dialogFragment.setSelectedPosition(ReportsManager.getInstance().getSelectedIndex());
                dialogFragment.setMonthlyReports(monthlyReports);
                dialogFragment.setListener(new MonthlyReportsDialogFragment.OnClickOptionsListener() {

                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog, int selectedItemPosition) {
                        ReportsManager.getInstance().setSelectedIndex(selectedItemPosition);
                        FragmentNavigationController.getInstance().popAll();
                        reloadData();
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {

                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "PERIODS");

                handledMessage = true;
                break;

            case R.id.action_update_data:

                // Only starts a load. The menu and views are updated by the loading receivers when
                // their notifications arrive.
                ReportsManager.getInstance().loadMonthlyReports();
                handledMessage = true;
                break;

            case R.id.action_logout:
                final User user = Service.getStoredUser(MainActivity.this);

                View dialogTitleSubtitle = getLayoutInflater().inflate(R.layout.dialog_title_subtitle, null);
                TextView title = (TextView)dialogTitleSubtitle.findViewById(R.id.dialog_title_text);
                TextView subtitle = (TextView)dialogTitleSubtitle.findViewById(R.id.dialog_subtitle_text);
                title.setText(user.getName());
                // The dialog title shows the user's name and the app version.
                subtitle.setText("Versão: " + PLApplication.getAppVersionString());

                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setCustomTitle(dialogTitleSubtitle)
                        .setMessage(R.string.alert_logout_message)
                        .setPositiveButton(R.string.alert_logout_button_title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Logout happens only if the list fragment exists. After it,
                                // navigation is cleared and the first tab is shown. The dialog is
                                // dismissed either way.
                                if (listFragment != null) {

                                    listFragment.logoutUser();
                                    FragmentNavigationController.getInstance().popAll();
                                    mViewPager.setCurrentItem(0);
                                }

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                dialog.show();

                handledMessage = true;
                break;

            case R.id.action_about:
                AboutDialogFragment aboutDialogFragment = AboutDialogFragment.newInstance(Service.getStoredUser(this).getName());
                aboutDialogFragment.show(getSupportFragmentManager(), AboutDialogFragment.class.getSimpleName());
                handledMessage = true;
                break;

            default:
                // Unknown items go to the default handling.
                handledMessage = super.onOptionsItemSelected(item);
        }

        return handledMessage;
    }

    @Override
    public void showGraphs()
    {
        // Switching the page also fires onPageSelected, which clears the back stack.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void showPhotos()
    {
        mViewPager.setCurrentItem(2);
    }

    @Override
    public void onBackPressed() {

        // With an empty back stack, the first press shows a hint and only a second press within
        // 5000 ms closes the app. Example: with lastPress 0, a press at time T shows the hint and
        // stores T. A press at T+3000 closes the app, while one at T+6000 shows the hint again.
        // With entries on the stack, back pops as usual.
        long time = System.currentTimeMillis();

        if (getSupportFragmentManager().getBackStackEntryCount() == 0 &&
            time - lastPress > 5000) {

            Toast.makeText(getBaseContext(), "Pressione voltar novamente para fechar o aplicativo.", Toast.LENGTH_LONG).show();
            lastPress = time;
        } else {
            super.onBackPressed();
        }
    }
}

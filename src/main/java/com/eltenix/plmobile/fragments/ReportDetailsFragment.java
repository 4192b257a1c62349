/*
 * Shows one construction's report details as a list, using the id passed in its arguments, and
 * keeps the list current while the fragment lives. onViewCreated loads the construction and
 * records its remote id, month and year. configureView then fills the adapter and the two-pane
 * title. A local receiver, registered in onCreate and unregistered in onDestroy, re-selects the
 * construction by those recorded values whenever the service reports updated data, then rebuilds
 * the view. In portrait on first creation the screen is briefly forced to landscape, and the
 * options menu offers the economic chart when the construction's GR4 has one.
 */
package com.eltenix.plmobile.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.GR4;
import com.eltenix.plapi.models.GR5ChartData;
import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.activities.GR5Activity;
import com.eltenix.plmobile.adapters.ReportDetailsAdapter;
import com.eltenix.plmobile.models.adapter.ListItem;
import com.eltenix.plmobile.utils.Constants;

import java.util.List;

public class ReportDetailsFragment extends ListFragment
{
  /**
   * Set from the arguments in onViewCreated and replaced by each update broadcast; it can become
   * null when the update query matches no record.
   */
  private Construction construction;
  /**
   * Remote id, month and year of the shown construction, used as the query for
   * Construction.selectFirst on updates and saved in the state bundle under the key uniqueData.
   */
  private ContentValues uniqueConstructionData;
  private boolean mTwoPane;
  private TextView textViewTitle;
  /**
   * Created at most once by askOrientation, so only one orientation reset is ever scheduled;
   * onDestroy cancels it.
   */
  private Handler handler;
  private Runnable orientationRunnable;
  
  /**
   * Returns a new instance of this fragment for the given construction.
   */
  public static ReportDetailsFragment newInstance(Long constructionId, boolean twoPanes)
  {
    ReportDetailsFragment fragment = new ReportDetailsFragment();
    Bundle args = new Bundle();
    // The constructionId parameter is unboxed here, so it must not be null.
    args.putLong(Constants.ARG_CONSTRUCTION_ID, constructionId);
    args.putBoolean(Constants.ARG_TWO_PANE, twoPanes);
    fragment.setArguments(args);
    return fragment;
  }
  
  private void configureView()
  {
    // With no construction the current adapter is left in place, but the title is still updated
    // below, which hides it.
    if (construction != null)
    {
      List<ListItem> items = ReportDetailsAdapter.prepareSections(construction);
      ReportDetailsAdapter adapter = new ReportDetailsAdapter(getActivity(), items);
      setListAdapter(adapter);
    }
    
    showSelectedConstructionTitle(construction);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.fragment_report_details_list, container, false);
   
    // Construction title views
    textViewTitle = (TextView) rootView.findViewById(R.id.construction_detail_title);

    return rootView;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    
    setHasOptionsMenu(true);
    
    if (getArguments() != null)
    {
      long constructionId = getArguments().getLong(Constants.ARG_CONSTRUCTION_ID);
      // An id that matches no record leaves construction and uniqueConstructionData unchanged, so
      // earlier values survive.
      Construction loadedConstruction = Construction.load(Construction.class, constructionId);
      mTwoPane = getArguments().getBoolean(Constants.ARG_TWO_PANE);
      
      if (loadedConstruction != null)
      {
        construction = loadedConstruction;
      
        // unique data
        uniqueConstructionData = new ContentValues(3);
        uniqueConstructionData.put("remote_id", construction.getRemoteId());
        uniqueConstructionData.put("month", construction.getMonth());
        uniqueConstructionData.put("year", construction.getYear());
      }
    }
    
    // set orientation
    if (savedInstanceState == null)
    {
      // Runs only on a fresh creation in portrait, so a view recreated from saved state does not
      // force landscape again.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
      {
        askOrientation();
      }
    }
    
    configureView();
  }
  
  /**
   * Forces sensor landscape and schedules a return to sensor orientation on the main looper after
   * 3000 ms. A later call while the handler exists forces landscape again but schedules no new
   * reset.
   */
  private void askOrientation()
  {
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    
    // after 3 seconds let the sensor decide the orientation again
    if (handler == null)
    {
      handler = new Handler(getContext().getMainLooper());
      orientationRunnable = new Runnable()
      {
        @Override
        public void run()
        {
          getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
      };
      handler.postDelayed(orientationRunnable, 3000);
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    
    // Read back under the same key in onCreate.
    outState.putParcelable("uniqueData", uniqueConstructionData);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // A retained instance survives configuration changes. onCreate and onDestroy, and with them
    // the receiver registration, therefore run once per fragment rather than once per rotation.
    setRetainInstance(true);
    
    if (savedInstanceState != null)
    {
      uniqueConstructionData = savedInstanceState.getParcelable("uniqueData");
    }
    
    // Paired with the unregister in onDestroy; update broadcasts are received only between these
    // two calls.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(Service.DID_UPDATE_DATA_NOTIFICATION));
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    
    inflater.inflate(R.menu.report_details_gr5_actions, menu);
    
    MenuItem showEconomicChartAction = menu.findItem(R.id.action_show_economic_chart);
    // The economic chart item is shown only when a GR4 with an economic chart exists; a missing
    // construction or GR4 hides it.
    GR4 gr4 = construction != null ? construction.getGR4() : null;
    
    if (gr4 != null && gr4.getEconomicChart() != null)
    {
      showEconomicChartAction.setVisible(true);
    }
    
    else
    {
      showEconomicChartAction.setVisible(false);
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handle item selection
    switch (item.getItemId())
    {
      case R.id.action_show_economic_chart:
        // With no construction or no GR4 this case falls through to default, so the superclass
        // handles the item.
        if (construction != null && construction.getGR4() != null)
        {
          Long constructionId = construction.getID();
          int chartType = GR5ChartData.TYPE_ECONOMIC;
          // GR5Activity receives the local construction id, the economic chart type and the
          // two-pane flag as extras.
          Intent intent = new Intent(getActivity(), GR5Activity.class);
          
          intent.putExtra(Constants.ARG_CONSTRUCTION_ID, constructionId);
          intent.putExtra(Constants.ARG_CHART_TYPE, chartType);
          intent.putExtra(Constants.ARG_TWO_PANE, mTwoPane);
          startActivity(intent);
          
          return true;
        }
        
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  
  @Override
  public void onDestroy()
  {
    if (handler != null)
    {
      // Cancels any pending reset, then restores sensor orientation directly, so leaving within
      // the 3000 ms does not keep landscape locked.
      handler.removeCallbacks(orientationRunnable);
    }
    
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    super.onDestroy();
  }
  
  private void showSelectedConstructionTitle(Construction construction)
  {
    // The title appears only in two-pane mode for a named construction. A sub-construction with a
    // named parent shows two lines: parent A with child B gives A, a line break, then B.
    if (mTwoPane && construction != null && textViewTitle != null && construction.getName() != null)
    {
      textViewTitle.setVisibility(View.VISIBLE);
      
      if (construction.isSubConstruction() && construction.parentConstruction.getName() != null)
      {
        textViewTitle.setText(construction.parentConstruction.getName() + "\n" + construction.getName());
      }
      
      else
      {
        textViewTitle.setText(construction.getName());
      }
    }
    
    else if (textViewTitle != null)
    {
      // In every other case the text is cleared and the view is removed from the layout.
      textViewTitle.setText("");
      textViewTitle.setVisibility(View.GONE);
    }
  }
  
  /**
   * Ignores broadcasts until uniqueConstructionData is set. It re-reads the construction from
   * storage and rebuilds the list and title on the UI thread, skipping the rebuild when the
   * fragment has no activity.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (uniqueConstructionData != null)
      {
        Log.d(getClass().getSimpleName(), "Received update message: " + uniqueConstructionData.toString());
        // If no record matches, construction becomes null; configureView then keeps the old
        // adapter and hides the title.
        construction = Construction.selectFirst(Construction.class, uniqueConstructionData);

        if (getActivity() != null) getActivity().runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            configureView();
          }
        });
      }
    }
  };
}

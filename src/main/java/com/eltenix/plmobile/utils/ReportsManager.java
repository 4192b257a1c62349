/*
 * Process-wide cache of monthly reports, with a loading flag, the last load error and a selected
 * index. setContext must be called before loading or reading, and it also binds a receiver that
 * clears the cache on logout. loadMonthlyReports fetches monthly reports and then GR4 charts,
 * announcing start and finish through local broadcasts. The finish broadcast is sent after both
 * success and failure, so listeners then read getLastError and getMonthlyReports.
 * getMonthlyReports falls back to stored reports whenever nothing is cached.
 */
package com.eltenix.plmobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.eltenix.plapi.models.GR4;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.R;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportsManager
{
  /**
   * Local broadcast actions. Finish follows both success and failure, so a null getLastError is
   * what marks success.
   */
  public static final String DID_START_LOADING_NOTIFICATION = "reports_downloader_did_start_loading_notification";
  public static final String DID_FINISH_LOADING_NOTIFICATION = "reports_downloader_did_finish_loading_notification";
  public static final String DID_CLEAR_DATA_NOTIFICATION = "reports_downloader_did_clear_data_notification";
  private static ReportsManager mInstance = null;
  
  private Context mContext;
  private List<MonthlyReport> mMonthlyReports;
  private boolean mIsLoading;
  private RetrofitError mLastError;
  /**
   * Index into the report list; reset to 0 on logout and not checked when set.
   */
  private int mSelectedIndex;
  
  private ReportsManager()
  {}

  public static synchronized ReportsManager getInstance()
  {
    if (mInstance == null)
    {
      mInstance = new ReportsManager();
    }
    return mInstance;
  }

  public Context getContext()
  {
    return mContext;
  }

  /**
   * Moves the logout receiver from the previous context to the new one, so only one registration
   * is active; passing null only unregisters.
   */
  public void setContext(Context context)
  {
    if (mContext != null)
    {
      LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDidLogoutReceiver);
    }
    
    this.mContext = context;
    
    if (mContext != null)
    {
      LocalBroadcastManager.getInstance(mContext).registerReceiver(mDidLogoutReceiver,
          new IntentFilter(Service.DID_LOGOUT_AND_DELETE_DATA_NOTIFICATION));
    }
  }

  /**
   * On logout, drops the cached list so the next read goes to storage, resets the selection, and
   * notifies listeners with DID_CLEAR_DATA_NOTIFICATION.
   */
  private BroadcastReceiver mDidLogoutReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ReportsManager.this.mMonthlyReports = null;
      ReportsManager.this.mSelectedIndex = 0;
      
      LocalBroadcastManager.getInstance(ReportsManager.this.mContext).
      sendBroadcast(new Intent(ReportsManager.DID_CLEAR_DATA_NOTIFICATION));
    }
  };
  
  public void loadMonthlyReports()
  {
    if (this.mContext == null)
    {
      throw new AssertionError("Make sure to set a context before trying to use this method.");
    }
    
    // While a load runs, further calls do nothing; the flag is cleared only by the final success
    // callback or by reportFailedResponse.
    if (!mIsLoading)
    {
      if (Service.isOnline(this.mContext))
      {
        mIsLoading = true;
        
        Intent intent = new Intent(ReportsManager.DID_START_LOADING_NOTIFICATION);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        
        Log.d(getClass().getSimpleName(), "Loading reports started");
        
        // The callbacks keep this context, so a later setContext does not reach a running load.
        final Context context = this.mContext.getApplicationContext();
        Service.getMonthlyReports(context, new Callback<List<MonthlyReport>>()
        {
          @Override
          public void success(final List<MonthlyReport> receivedMonthlyReports, Response response)
          {
            // Reports are kept only if the GR4 chart request also succeeds; a GR4 failure discards
            // the received reports and leaves the previous cache.
            Service.getGR4Charts(context, new Callback<List<GR4>>()
            {
              @Override
              public void success(List<GR4> gr4s, Response response)
              {
                mIsLoading = false;
                 
                // A null list (a response without reports) makes getMonthlyReports read storage.
                Log.d(getClass().getSimpleName(), "success: " + (receivedMonthlyReports != null ? receivedMonthlyReports.size() : 0));
                
                mMonthlyReports = receivedMonthlyReports;
                mLastError = null;
                
                Intent intent = new Intent(ReportsManager.DID_FINISH_LOADING_NOTIFICATION);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
              }
              
              @Override
              public void failure(RetrofitError error)
              {
                reportFailedResponse(context, error);
              }
            });
          }
          
          @Override
          public void failure(RetrofitError error)
          {
            reportFailedResponse(context, error);
          }
        });
      }
      
      else
      {
        // When offline, no broadcast is sent and mIsLoading stays false.
        Toast.makeText(mContext, R.string.no_internet_conection, Toast.LENGTH_LONG).show();
      }
    }
  }
  
  public List<MonthlyReport> getMonthlyReports()
  {
    if (this.mContext == null)
    {
      throw new AssertionError("Make sure to set a context before trying to use this method.");
    }
    
    // A null cache triggers a storage read on each call until a list is stored; right after
    // logout, for example, the first call reloads from storage.
    if (mMonthlyReports == null)
    {
      mMonthlyReports = Service.getStoredMonthlyReports(mContext);
    }
    
    return mMonthlyReports;
  }
  
  /**
   * Shared failure path for both requests. It clears the loading flag, keeps the error for
   * getLastError and still sends the finish broadcast, leaving the cached reports unchanged.
   */
  private void reportFailedResponse(Context context, RetrofitError error)
  {
    mIsLoading = false;
    
    Log.e(getClass().getSimpleName(), "failure", error);
    Toast.makeText(context, "Error mMonthlyReports: " + error.getMessage(), Toast.LENGTH_LONG).show();
    mLastError = error;
    
    Intent intent = new Intent(ReportsManager.DID_FINISH_LOADING_NOTIFICATION);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public RetrofitError getLastError()
  {
    return mLastError;
  }

  public boolean isLoading()
  {
    return mIsLoading;
  }
  
  public int getSelectedIndex()
  {
    return mSelectedIndex;
  }

  public void setSelectedIndex(int mSelectedIndex)
  {
    this.mSelectedIndex = mSelectedIndex;
  }
  
  public MonthlyReport getSelectedMonthlyReport()
  {
    MonthlyReport selectedReport = null;
    
    List<MonthlyReport> monthlyReports = getMonthlyReports();
    
    // An index past the end yields null: with 3 reports, index 3 returns null and index 1 returns
    // the second report.
    if (monthlyReports != null && mSelectedIndex < monthlyReports.size())
    {
      selectedReport = monthlyReports.get(mSelectedIndex);
    }
    
    return selectedReport;
  }
}

package com.eltenix.plmobile.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.eltenix.plmobile.application.PLApplication;

import java.io.IOException;

/**
 * Gets the GCM registration id of this install. An id saved for the current app version is
 * restored; otherwise a new one is registered on a background thread, saved, and handed to the
 * listener on the main thread.
 */
public class GCMRegister
{
  private static final String TAG = GCMRegister.class.getSimpleName();

  private static final String PREFS_NAME = "gcm_register";
  private static final String PROPERTY_REG_ID = "registration_id";
  private static final String PROPERTY_APP_VERSION = "app_version";

  private final Context context;
  private final String senderId;
  private GCMRegisterListener listener;

  public GCMRegister(Activity activity, String senderId)
  {
    this.context = activity.getApplicationContext();
    this.senderId = senderId;
  }

  public void setListener(GCMRegisterListener listener)
  {
    this.listener = listener;
  }

  public void connect()
  {
    String registrationId = getSavedRegistrationId();
    if (registrationId != null)
    {
      if (listener != null)
      {
        listener.onRestoredSavedRegistrationId(registrationId);
      }
    }
    else
    {
      registerInBackground();
    }
  }

  /**
   * The saved id counts only for the app version it was registered with, so a new version
   * registers again.
   */
  private String getSavedRegistrationId()
  {
    SharedPreferences prefs = getPreferences();
    String registrationId = prefs.getString(PROPERTY_REG_ID, null);
    if (registrationId == null || registrationId.isEmpty())
    {
      return null;
    }
    String savedVersion = prefs.getString(PROPERTY_APP_VERSION, null);
    if (!PLApplication.getAppVersionString().equals(savedVersion))
    {
      Log.i(TAG, "App version changed.");
      return null;
    }
    return registrationId;
  }

  private void saveRegistrationId(String registrationId)
  {
    getPreferences().edit()
        .putString(PROPERTY_REG_ID, registrationId)
        .putString(PROPERTY_APP_VERSION, PLApplication.getAppVersionString())
        .apply();
  }

  private SharedPreferences getPreferences()
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * register() blocks, so it runs in doInBackground. A failure is logged and the listener is not
   * called.
   */
  private void registerInBackground()
  {
    new AsyncTask<Void, Void, String>()
    {
      @Override
      protected String doInBackground(Void... params)
      {
        try
        {
          GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
          String registrationId = gcm.register(senderId);
          saveRegistrationId(registrationId);
          return registrationId;
        }
        catch (IOException e)
        {
          Log.e(TAG, "GCM registration failed", e);
          return null;
        }
      }

      @Override
      protected void onPostExecute(String registrationId)
      {
        if (registrationId != null && listener != null)
        {
          listener.onReceivedNewRegistrationId(registrationId);
        }
      }
    }.execute();
  }

  public interface GCMRegisterListener
  {
    void onReceivedNewRegistrationId(String newRegistrationId);

    void onRestoredSavedRegistrationId(String registrationId);
  }
}

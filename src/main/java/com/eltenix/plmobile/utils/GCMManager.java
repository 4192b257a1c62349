/*
 * Registers the device for push messages with the sender id from resources and reports the
 * resulting registration id to the server. registerForPush gives GCMRegister a listener and
 * connects. Whether the id is new or restored from storage, the listener sends it through
 * Service.updateCurrentUser.
 */
package com.eltenix.plmobile.utils;

import android.app.Activity;
import android.util.Log;

import com.eltenix.plapi.models.User;
import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.notifications.GCMRegister;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GCMManager
{
  private static void sendGCMRegistrationIdToServer(String registrationId)
  {
    // The result is only logged under the PUSH tag; nothing here retries a failed send.
    Service.updateCurrentUser(registrationId, new Callback<User>()
    {
      @Override
      public void success(User user, Response response)
      {
        Log.d("PUSH", "sent token to server");
      }

      @Override
      public void failure(RetrofitError error)
      {
        Log.d("PUSH", "failed to send token to server", error);
      }
    });
  }

  public static void registerForPush(Activity activity)
  {
    GCMRegister gcmRegister = new GCMRegister(activity, activity.getString(R.string.gcms_sender_id));
    gcmRegister.setListener(new AppGCMRegisterListener());
    gcmRegister.connect();
  }

  static class AppGCMRegisterListener implements GCMRegister.GCMRegisterListener
  {
    @Override
    public void onReceivedNewRegistrationId(String newRegistrationId)
    {
      sendGCMRegistrationIdToServer(newRegistrationId);
    }

    @Override
    public void onRestoredSavedRegistrationId(String registrationId)
    {
      sendGCMRegistrationIdToServer(registrationId);
    }
  }
}

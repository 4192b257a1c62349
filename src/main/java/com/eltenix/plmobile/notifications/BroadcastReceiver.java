package com.eltenix.plmobile.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM broadcasts and hands them to AppIntentService while holding a wake lock.
 * AppIntentService releases it with completeWakefulIntent when it is done.
 */
public class BroadcastReceiver extends WakefulBroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // The received intent, extras included, is redirected to the service explicitly.
    ComponentName comp = new ComponentName(context.getPackageName(), AppIntentService.class.getName());
    startWakefulService(context, intent.setComponent(comp));
  }
}

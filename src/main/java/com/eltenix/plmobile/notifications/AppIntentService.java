/*
 * Handles incoming cloud messages delivered to this intent service, one intent at a time, on a
 * worker thread. onHandleIntent reads the message type: send errors are logged, deleted notices
 * are ignored, and regular messages become a status-bar notification plus a local broadcast whose
 * action is the message's type extra. The notification opens MainActivity with the type and text.
 * The wake lock held for the intent is released at the end for every message type.
 */
package com.eltenix.plmobile.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.activities.MainActivity;

public class AppIntentService extends IntentService
{
  private static final String TAG = AppIntentService.class.getSimpleName();

  public AppIntentService()
  {
    super("AppIntentService");
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
    String messageType = gcm.getMessageType(intent);

    // Intents without extras skip all handling but still reach the wake-lock release below.
    if (!extras.isEmpty())
    {  // has effect of unparcelling Bundle
      /**
       * Filter messages based on message type.
       */
      if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
      {
        Log.i(TAG, "Message error: " + extras.toString());
      }
      else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
      {
        // deleted messages are ignored
      }
      else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
      {
        String type = extras.getString("type");
        // Sound is on by default. When a sound extra is present, only the exact string true keeps
        // it on, so false or any other value mutes the notification.
        boolean playSound = true;
        if (intent.hasExtra("sound"))
        {
          playSound = extras.getString("sound").equals("true");
        }

        showNotification(extras.getString("message"), type, playSound);
        Log.i(TAG, "Received: " + extras.toString());
        // In-app receivers subscribe by the type string; a message of type X reaches listeners
        // registered for action X.
        broadcastLocalNotification(intent, type);
      }
    }
    // Release the wake lock provided by the receiver.
    BroadcastReceiver.completeWakefulIntent(intent);
  }

  private void showNotification(String msg, String type, boolean playSound)
  {
    NotificationManager mNotificationManager  = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    Intent mainIntent = new Intent(this, MainActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new one, and
    // hands it these extras.
    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    if (type != null)
    {
      mainIntent.putExtra(MainActivity.SERVER_NOTIFICATION_TYPE_KEY, type);
    }
    if (msg != null)
    {
      mainIntent.putExtra(MainActivity.SERVER_NOTIFICATION_MSG_KEY, msg);
    }

    // The time-based request code keeps each notification's PendingIntent separate, so one
    // message's extras do not overwrite another's; ONE_SHOT lets it fire once.
    PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), mainIntent, PendingIntent.FLAG_ONE_SHOT);

    String title = getString(R.string.app_name);
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder   mBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(title)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
        .setContentText(msg)
        .setAutoCancel(true);

    if (playSound) mBuilder.setSound(soundUri);
    mBuilder.setContentIntent(contentIntent);

    // A time-based id, with the type as tag, gives each message its own notification instead of
    // replacing the previous one.
    int NOTIFICATION_ID = (int) System.currentTimeMillis();
    mNotificationManager.notify(type, NOTIFICATION_ID, mBuilder.build());
  }

  private void broadcastLocalNotification(Intent receivedIntent, String type)
  {
    Intent notificationIntent = new Intent(type);
    // Copies every extra of the received message onto the local broadcast.
    notificationIntent.putExtras(receivedIntent);
    LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
  }

}

/*
 * Tests the app's GCM path against the test server. One test checks that sign-in sends the
 * registration id and saves it locally, and that a later cold start sends the saved id again after
 * another device replaced it. The other delivers a GCM message as a system broadcast and checks
 * the notification and local broadcast that follow.
 */
package com.eltenix.plmobile.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.eltenix.plapi.models.User;
import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.AppTestCase;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.activities.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushTest extends AppTestCase {
    private static final String MESSAGE = "Relatório de março disponível";

    /** Play services keep the registration id of the running process; a new process loses it. */
    private static void newGcmProcess() throws Exception {
        // Nulling the private static sInstance by reflection makes the next GoogleCloudMessaging
        // lookup build a new object, as a restarted process would.
        Field instance = GoogleCloudMessaging.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void signInSendsTheRegistrationIdAndALaterStartSendsTheSavedIdAgain() throws Exception {
        newGcmProcess();
        MainActivity main = signIn("joao", "senha123");
        // Passes once the server's token for joao equals the registration_id saved in the
        // gcm_register preferences, so the id was both sent and stored.
        waitFor(() -> server.getDeviceToken("joao") != null && server.getDeviceToken("joao").equals(
                main.getSharedPreferences("gcm_register", Context.MODE_PRIVATE).getString("registration_id", null)));
        String token = server.getDeviceToken("joao");

        // Another device of the same user sends its token meanwhile.
        Service.updateCurrentUser("outro-aparelho", new Callback<User>() {
            @Override
            public void success(User user, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor(() -> "outro-aparelho".equals(server.getDeviceToken("joao")));

        // Ending the process, resetting GCM and rerunning Application.onCreate before startApp
        // imitate a cold start.
        endProcess();
        newGcmProcess();
        RuntimeEnvironment.getApplication().onCreate();
        startApp();
        waitFor(() -> token.equals(server.getDeviceToken("joao")));
    }

    @Test
    public void gcmMessageRaisesANotificationOpeningMainAndALocalBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> local = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter("report"));

        // Without a sound extra the notification carries a sound; with sound set to false it has
        // none.
        Notification notification = receive(app, null);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(MESSAGE, shadowOf(notification).getContentText());
        assertNotNull(notification.sound);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MESSAGE, open.getStringExtra(MainActivity.SERVER_NOTIFICATION_MSG_KEY));
        assertEquals("report", open.getStringExtra(MainActivity.SERVER_NOTIFICATION_TYPE_KEY));
        assertEquals(1, local.size());
        assertEquals(MESSAGE, local.get(0).getStringExtra("message"));

        assertNull(receive(app, "false").sound);
    }

    /** Delivers a GCM message as the system does and runs the service the receiver starts. */
    private static Notification receive(Application app, String sound) {
        // The extras imitate the server's payload; MESSAGE and the report type must reach both the
        // notification intent and the local broadcast.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", MESSAGE).putExtra("type", "report");
        if (sound != null) {
            gcm.putExtra("sound", sound);
        }
        app.sendBroadcast(gcm);
        // Idling the looper runs the GCM receiver, which must start AppIntentService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppIntentService.class.getName(), started.getComponent().getClassName());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications makes the size check count only the one this message
        // raises.
        manager.cancelAll();
        // onHandleIntent is called directly, so the work runs on this thread; the looper is then
        // idled to deliver anything the service posted to the main thread.
        Robolectric.buildIntentService(AppIntentService.class, started).create().get().onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }
}

package com.eltenix.plmobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.eltenix.plapi.secure.UserStore;
import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.activities.LoginActivity;
import com.eltenix.plmobile.activities.MainActivity;
import com.eltenix.plmobile.fragments.ConstructionListFragment;
import com.eltenix.plmobile.utils.ReportsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import reportserver.ApiServer;

/**
 * Runs the app from its start (the manifest's PLApplication and MainActivity) against the stub
 * report server, started once per sandbox on a free port before Service reads its address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static ApiServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(0, new File("stubs/server/reportserver/data.json"));
            System.setProperty("plapi.base_url", server.getBaseUrl());
        }
    }

    /** The app keeps its state in statics; a new process starts without it. */
    @After
    public void endProcess() throws Exception {
        setStatic(Service.class, "currentUser", null);
        setStatic(Service.class, "requestInterceptor", null);
        setStatic(UserStore.class, "sharedPrefs", null);
        setStatic(ConstructionListFragment.class, "isLoaded", false);
        setStatic(ReportsManager.class, "mInstance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity, as the app starts. */
    protected static ActivityController<MainActivity> startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Signs in through the LoginActivity that the start opens and hands its result back. */
    protected static MainActivity signIn(String userName, String password) throws Exception {
        final MainActivity main = startApp().get();
        Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        type(login, R.id.login_user_name, userName);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> login.isFinishing());
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        waitFor(() -> !ReportsManager.getInstance().isLoading());
        return main;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}

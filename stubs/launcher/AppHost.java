// Host for the README's start command (stands in for the phone): starts the stub report server and the
// manifest's launcher activity under Robolectric, pointed at that server, and prints what the screen shows.
// Run with: mvn test -Dtest=AppHost [-Dport=8088]

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltenix.plmobile.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import reportserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // The port comes from the system property "port" (8088 when unset), and the data file path
        // is relative, so the command must run from the project root.
        ApiServer server = ApiServer.start(Integer.getInteger("port", 8088),
                new File("stubs/server/reportserver/data.json"));
        // Set before MainActivity is built, so anything that reads "plapi.base_url" while the
        // activity starts already sees this server's address.
        System.setProperty("plapi.base_url", server.getBaseUrl());
        System.out.println("Report server: " + server.getBaseUrl());

        // setup() takes the activity through create, start and resume, so the first screen is laid
        // out before it is printed.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main);
        // Only the first activity MainActivity asked to start is followed, one hop deep, and null
        // means it stayed on its own screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            // The intent's component names the class to load, and the same intent is passed on so
            // the new activity gets its extras.
            Class<?> type = Class.forName(next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity top = Robolectric.buildActivity((Class<Activity>) type, next).setup().get();
            show(top);
        }
        server.stop();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Depth first; a view that is GONE or INVISIBLE is skipped with its whole subtree, and each
     * ViewGroup level adds one space of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText()
                    + "\"" + (((TextView) view).getHint() != null ? " (" + ((TextView) view).getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof TextView ? "" : " "));
            }
        }
    }
}

/*
 * Drives app start through the AppTestCase helpers: started signed out, MainActivity shows a
 * three-page tab pager and opens LoginActivity for a result, and signing in leaves the user signed
 * in with the user's monthly reports loaded into ReportsManager.
 */
package com.eltenix.plmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.activities.LoginActivity;
import com.eltenix.plmobile.activities.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void startSignedOutShowsTabsAndOpensLogin() {
        MainActivity main = startApp().get();

        ViewPager pager = view(main, R.id.vp_tabs);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("INFOGRÁFICO", pager.getAdapter().getPageTitle(1));
        // getNextStartedActivityForResult sees only activities started for a result, so a plain
        // startActivity of LoginActivity would leave it null and fail here.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(!Service.userIsSignedIn(main));
    }

    @Test
    public void signInLoadsTheUsersReports() throws Exception {
        MainActivity main = signIn("maria", "obra2015");

        assertTrue(Service.userIsSignedIn(main));
        assertEquals(3, com.eltenix.plmobile.utils.ReportsManager.getInstance().getMonthlyReports().size());
    }
}

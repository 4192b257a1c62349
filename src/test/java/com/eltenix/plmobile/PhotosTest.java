/*
 * Robolectric tests of the home tab strip, of the FOTOS tab and construction detail that open a
 * construction's photos grouped by period, of PhotoBrowserActivity, and of DataHelper's grouping
 * and id listing. The photos list shows one title row per monthly report, newest first, with a
 * single carousel row just under the selected period, so row positions after the carousel move
 * down by one. Helpers draw the rows to text, lay the list out and advance the main looper so the
 * carousel can centre, and read photo titles from the carousel's pages.
 */
package com.eltenix.plmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.utils.DAO.PeriodPhotos;
import com.eltenix.plapi.utils.DataHelper;
import com.eltenix.plmobile.activities.MainActivity;
import com.eltenix.plmobile.activities.PhotoBrowserActivity;
import com.eltenix.plmobile.fragments.ConstructionDetailFragment;
import com.eltenix.plmobile.fragments.ConstructionListFragment;
import com.eltenix.plmobile.fragments.ConstructionsWithPhotosListFragment;
import com.eltenix.plmobile.fragments.PhotosActivityFragment;
import com.eltenix.plmobile.models.adapter.ListItem;
import com.eltenix.plmobile.utils.ReportsManager;
import com.github.hongchae.coverflow.lib.CoverFlowContainer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab, a construction's photos and the photo browser. */
public class PhotosTest extends AppTestCase {

    /**
     * The construction whose photos most of these tests open.
     */
    private static final String FLORES = "Residencial Jardim das Flores";

    @Test
    public void homeButtonsSwitchTabsUnderTheStrip() {
        // The app is started without signing in, which is enough for the tab strip and home
        // buttons.
        MainActivity main = startApp().get();
        ViewPager tabs = view(main, R.id.vp_tabs);
        // The strip's first child holds one view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(main, R.id.sliding_tabs)).getChildAt(0);

        assertEquals(3, strip.getChildCount());
        assertEquals("FOTOS", ((TextView) strip.getChildAt(2).findViewById(R.id.tv_tab)).getText().toString());
        // The first tab starts out selected.
        assertTrue(strip.getChildAt(0).isSelected());

        View photosButton = view(main, R.id.home_button_photos);
        // The home buttons move the pager, and the strip's selection follows the current page.
        main.findViewById(R.id.home_button_graphs).performClick();
        assertEquals(1, tabs.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected() && !strip.getChildAt(0).isSelected());
        photosButton.performClick();
        assertEquals(2, tabs.getCurrentItem());

        // Tapping a tab in the strip also moves the pager.
        strip.getChildAt(0).performClick();
        assertEquals(0, tabs.getCurrentItem());
    }

    @Test
    public void fotosTabOpensConstructionPhotosByPeriod() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        PhotosActivityFragment photos = openPhotos(main);
        ListView rows = photos.getListView();

        // The action bar title takes the opened construction's name.
        assertEquals(FLORES, main.getSupportActionBar().getTitle());
        // Newest period first, selected (the chosen report, March) with its carousel under it.
        assertEquals("Março / 2015|carousel|Fevereiro / 2015|Janeiro / 2015", rows(rows));
        // March's three photo titles, in carousel order.
        assertEquals("Estrutura - 5º pavimento, Fachada norte, Alvenaria - 3º pavimento", photos(carousel(rows)));

        // Position 2 is February, because the carousel row sits at position 1; tapping it moves
        // the carousel under February.
        rows.performItemClick(null, 2, 2);
        idle();
        assertEquals("Março / 2015|Fevereiro / 2015|carousel|Janeiro / 2015", rows(rows));
        assertEquals("Estrutura - 1º pavimento, Fundação - bloco B", photos(carousel(rows)));
    }

    @Test
    public void detailHeaderButtonOpensPhotos() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        FragmentManager fm = main.getSupportFragmentManager();
        ((ViewPager) view(main, R.id.vp_tabs)).setCurrentItem(1);
        idle();
        // Position 2 in the INFOGRÁFICO list is Residencial Jardim das Flores.
        fragment(main, ConstructionListFragment.class).getListView().performItemClick(null, 2, 2);
        idle();
        ConstructionDetailFragment detail = (ConstructionDetailFragment) fm.findFragmentById(R.id.construction_detail_container);
        tapPhotosButton(detail);
        PhotosActivityFragment photos = (PhotosActivityFragment) fm.findFragmentById(R.id.construction_photos_container);
        // The photos fragment goes into a container inside the detail's own view, not over the
        // whole screen.
        assertSame(detail.getView().findViewById(R.id.construction_photos_container), photos.getView().getParent());
        assertEquals("Março / 2015|carousel|Fevereiro / 2015|Janeiro / 2015", rows(photos.getListView()));

        // A sub-construction (Torre A) shows its parent's photos, over its own detail.
        main.onBackPressed();
        idle();
        ((ListView) detail.getView().findViewById(R.id.construction_details_list)).performItemClick(null, 8, 8);
        idle();
        ConstructionDetailFragment sub = (ConstructionDetailFragment) fm.findFragmentById(R.id.sub_construction_detail_container);
        tapPhotosButton(sub);
        // A sub-construction uses its own photos container within its detail.
        photos = (PhotosActivityFragment) fm.findFragmentById(R.id.sub_construction_photos_container);
        assertSame(sub.getView().findViewById(R.id.sub_construction_photos_container), photos.getView().getParent());
        assertEquals(FLORES, main.getSupportActionBar().getTitle());
        assertEquals("Março / 2015|carousel|Fevereiro / 2015|Janeiro / 2015", rows(photos.getListView()));
    }

    private static void tapPhotosButton(ConstructionDetailFragment detail) {
        ListView rows = detail.getView().findViewById(R.id.construction_details_list);
        // populateItems lays the rows out as children, so the header's button can be found and
        // clicked.
        shadowOf(rows).populateItems();
        rows.findViewById(R.id.section_header_image_button).performClick();
        idle();
    }

    @Test
    public void centredPhotoOpensBrowserAmongAllPhotos() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        ListView rows = openPhotos(main).getListView();
        // February has two photos, and after it is chosen the carousel centres on item 1,
        // "Fundação - bloco B".
        rows.performItemClick(null, 2, 2);
        idle();
        ViewPager carousel = carousel(rows);
        assertEquals(1, carousel.getCurrentItem());

        // Tapping the centred page starts the browser.
        page(carousel, "Fundação - bloco B").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, intent).setup().get();
        ViewPager pager = view(browser, R.id.photo_browser_pager);

        // March's three photos, then February's two, then January's two.
        assertEquals(7, pager.getAdapter().getCount());
        // Index 4 is March's three photos plus one into February.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(FLORES, browser.getSupportActionBar().getTitle());
        assertEquals("Fundação - bloco B", browser.getSupportActionBar().getSubtitle());
        // Index 5 is January's first photo, so the subtitle follows the page.
        pager.setCurrentItem(5);
        assertEquals("Fundação - bloco A", browser.getSupportActionBar().getSubtitle());
    }

    /** Period rows shift by the carousel row under the selected one; a side photo is centred, not opened. */
    @Test
    public void periodRowsAndSidePhotos() throws Exception {
        MainActivity main = signIn("joao", "senha123");
        ListView rows = openPhotos(main).getListView();

        ViewPager carousel = carousel(rows);
        // "Alvenaria - 3º pavimento" is March's third page, so tapping it only centres item 2 and
        // starts no activity.
        page(carousel, "Alvenaria - 3º pavimento").performClick();
        assertEquals(2, carousel.getCurrentItem());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Position 3 is January while the carousel is at 1, and choosing it moves the carousel to
        // the end.
        rows.performItemClick(null, 3, 3);
        idle();
        assertEquals("Março / 2015|Fevereiro / 2015|Janeiro / 2015|carousel", rows(rows));
        rows.performItemClick(null, 0, 0);
        idle();
        assertEquals("Março / 2015|carousel|Fevereiro / 2015|Janeiro / 2015", rows(rows));
    }

    @Test
    public void photosGroupedByPeriodAndIdsAcrossPeriods() throws Exception {
        signIn("joao", "senha123");
        List<MonthlyReport> reports = ReportsManager.getInstance().getMonthlyReports();
        // The first construction of the first client in the newest report.
        Construction paulista = reports.get(0).getClients().get(0).getConstructions().get(0);
        assertEquals("Edifício Comercial Paulista", paulista.getName());

        // Only the reports that hold the construction, in the reports' order (newest first).
        List<PeriodPhotos> periods = DataHelper.getAllPhotosGroupedByPeriod(reports, paulista);
        // This construction appears only in the March and February reports.
        assertEquals(2, periods.size());
        assertEquals(3, periods.get(0).getMonthlyReport().getMonth());
        assertEquals(2, periods.get(1).getMonthlyReport().getMonth());

        // A construction matches by remote id and by name ignoring case.
        Construction flores = new Construction();
        // With remote id 101 and another name nothing matches; with the upper-cased name all three
        // periods match.
        flores.setRemoteId(101L);
        flores.setName("Outra obra");
        assertEquals(0, DataHelper.getAllPhotosGroupedByPeriod(reports, flores).size());
        flores.setName(FLORES.toUpperCase());
        periods = DataHelper.getAllPhotosGroupedByPeriod(reports, flores);
        assertEquals(3, periods.size());

        // Ids are appended period by period; the result counts from the first appended id.
        ArrayList<Long> ids = new ArrayList<>(Arrays.asList(-1L));
        // The target is February's second photo: March's three ids and then one more give 4, and
        // all seven ids are appended after the starting one, giving a size of 8.
        assertEquals(4, DataHelper.getAllPhotoIds(periods, periods.get(1).getPhotos().get(1), ids));
        assertEquals(8, ids.size());
        assertEquals(periods.get(2).getPhotos().get(1).getID(), ids.get(7));
        // With a null target the result is 0.
        assertEquals(0, DataHelper.getAllPhotoIds(periods, null, new ArrayList<Long>()));
    }

    /** Opens the FOTOS tab and taps Residencial Jardim das Flores. */
    private static PhotosActivityFragment openPhotos(MainActivity main) {
        ((ViewPager) view(main, R.id.vp_tabs)).setCurrentItem(2);
        idle();
        // The list fragment is found by type among the activity's fragments.
        ListView list = fragment(main, ConstructionsWithPhotosListFragment.class).getListView();
        // Drops the sign-in screens that the signed-out start asked for.
        shadowOf(main).clearNextStartedActivities();
        // Position 2 of the photos list must be Residencial Jardim das Flores before it is tapped.
        assertEquals(FLORES, ((Construction) ((ListItem) list.getItemAtPosition(2)).value).getName());
        list.performItemClick(null, 2, 2);
        idle();
        // The photos fragment is read from its own container in the activity.
        return (PhotosActivityFragment) main.getSupportFragmentManager().findFragmentById(R.id.construction_photos_container);
    }

    /** The rows as drawn: a period title's text, or "carousel". */
    private static String rows(ListView rows) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is drawn fresh; any row that is not a TextView counts as the carousel.
            View row = rows.getAdapter().getView(i, null, rows);
            text.append(i > 0 ? "|" : "").append(row instanceof TextView ? ((TextView) row).getText() : "carousel");
        }
        return text.toString();
    }

    /** Lays the rows out and lets the carousel centre itself (200 ms). */
    private static ViewPager carousel(ListView rows) {
        shadowOf(rows).populateItems();
        // Idling for 300 ms covers the carousel's 200 ms centring with time to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The first CoverFlowContainer found depth-first is used.
        return find(rows, CoverFlowContainer.class).getViewPager();
    }

    private static String photos(ViewPager carousel) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < carousel.getAdapter().getCount(); i++) {
            // Each page is instantiated into a throwaway FrameLayout, so the titles of pages that
            // are not attached are read as well.
            View page = (View) carousel.getAdapter().instantiateItem(new FrameLayout(carousel.getContext()), i);
            names.append(i > 0 ? ", " : "").append(((TextView) page.findViewById(R.id.carousel_photo_title)).getText());
        }
        return names.toString();
    }

    private static View page(ViewPager carousel, String name) {
        // Only pages attached to the carousel are searched, and the search throws if none has the
        // title.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View page = carousel.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.carousel_photo_title)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the type, or null when there is none.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Searches depth-first, starting with the root itself, and returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

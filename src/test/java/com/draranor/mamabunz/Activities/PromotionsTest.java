/*
 * Checks both promotion screens against the backend and against small servers that give one fixed
 * answer. The tests cover offers reaching the list, images being requested through Glide,
 * pull-to-refresh replacing rather than adding rows, rows expanding, and a language switch and the
 * cache serving the right data. Offline or empty answers must show their own layouts. count
 * returns -1 when no adapter is set, which tells "no list yet" apart from "an empty list". The
 * empty-answer test points Config.V2PostURL at its own servers and stops each one in finally.
 */
package com.draranor.mamabunz.Activities;

import static com.draranor.mamabunz.Activities.OurBrandsTest.rows;
import static com.draranor.mamabunz.Activities.OurBrandsTest.shows;
import static com.draranor.mamabunz.Activities.OurBrandsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draranor.mamabunz.Model.TitleCreator;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;
import com.draranor.mamabunz.Utils.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** BrandsPromotions (posted getalloffers) and Promotions (GET getalloffers, expandable rows). */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    /** The address Glide was asked to load into the image view. */
    static String imageRequest(View row, int id) {
        // Glide leaves a tag on the target view, and its text includes "model=" followed by the
        // requested address. String.valueOf turns a missing tag into "null", so the contains
        // checks fail instead of throwing.
        return String.valueOf(((ImageView) row.findViewById(id)).getTag(R.id.glide_custom_view_target_tag));
    }

    private static RecyclerView list(android.app.Activity screen) {
        return screen.findViewById(R.id.recylcerView);
    }

    private static int count(RecyclerView list) {
        // Returns -1 when no adapter is set, because that state means something different from an
        // adapter with zero items.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void brandsPromotionsFromDashboardShowOffersAndRefresh() {
        BrandsPromotions screen = Robolectric.buildActivity(BrandsPromotions.class,
                OurBrandsTest.dashboardTile(R.id.viewallPromoLabel, BrandsPromotions.class)).setup().get();
        // The offers arrive asynchronously; the rows are read only once all three are in the
        // adapter.
        assertTrue(TestSupport.waitUntil(() -> count(list(screen)) == 3));
        List<View> rows = rows(list(screen));
        assertEquals("Double points on every burger this week", text(rows.get(0), R.id.bannerText));
        assertEquals("Stone Oven", text(rows.get(0), R.id.partnerName));
        assertTrue(imageRequest(rows.get(0), R.id.bannerImg).contains("model=http://127.0.0.1:8091/img/offer_double_points.png"));
        assertEquals("Green Bowl", text(rows.get(2), R.id.partnerName));
        assertEquals(View.GONE, screen.findViewById(R.id.noPromotionsLayout).getVisibility());

        // a pull to refresh reloads the same three offers, not three more
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        // Right after the pull the list is emptied to 0. Once refreshing stops it holds three
        // again, not six.
        OurBrandsTest.pull(swipe);
        assertEquals(0, count(list(screen)));
        assertTrue(TestSupport.waitUntil(() -> !swipe.isRefreshing()));
        assertEquals(3, count(list(screen)));
    }

    @Test
    public void promotionsFromProfileExpandToTheirImage() {
        MyProfile profile = Robolectric.buildActivity(MyProfile.class,
                OurBrandsTest.dashboardTile(R.id.showProfileIV, MyProfile.class)).setup().get();
        // The profile's promotions text opens Promotions. That intent is reused below for every
        // further build.
        profile.findViewById(R.id.profilePromotionsTV).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(Promotions.class.getName(), next.getComponent().getClassName());

        Promotions screen = Robolectric.buildActivity(Promotions.class, next).setup().get();
        assertEquals(screen.getString(R.string.Promotions), screen.getSupportActionBar().getTitle().toString());
        assertTrue(TestSupport.waitUntil(() -> count(list(screen)) == 3));
        List<View> rows = rows(list(screen));
        assertEquals("Double points on every burger this week", text(rows.get(0), R.id.promotionTitle));
        assertEquals("20% off grain bowls after 4 pm", text(rows.get(2), R.id.promotionTitle));
        assertTrue(imageRequest(rows.get(2), R.id.brandlogo).contains("model=http://127.0.0.1:8091/img/logo_green_bowl.png"));

        // a tap opens the promotion onto its image, a second tap closes it
        rows.get(1).performClick();
        // Expanding adds one row, the image, after the tapped row, so the count goes from 3 to 4.
        assertEquals(4, count(list(screen)));
        list(screen).requestLayout(); // a fixed-size list grows only when measured afresh
        rows = rows(list(screen));
        // Position 2 is now the image row inserted under the tapped second promotion.
        assertTrue(imageRequest(rows.get(2), R.id.promotionImage).contains("model=http://127.0.0.1:8091/img/offer_free_fries.png"));
        // A second tap on the same row removes the image row again, bringing the count back to 3.
        rows.get(1).performClick();
        assertEquals(3, count(list(screen)));
        // After collapsing, reciepttext is expected to be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.reciepttext).getVisibility());

        // another language brings that language's titles, not the first answer's again
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("Locale", "ar").commit();
        // A new activity from the same intent after "Locale" is set to Arabic. It must show the
        // Arabic titles, not the English answer again.
        Promotions arabic = Robolectric.buildActivity(Promotions.class, next).setup().get();
        assertTrue(TestSupport.waitUntil(() -> count(list(arabic)) == 3));
        assertEquals("بطاطس مجانية مع أي وجبة", text(rows(list(arabic)).get(1), R.id.promotionTitle));

        // offline, the last answer is drawn from the cache
        OurBrandsTest.goOffline();
        // The last answer was cached while online, so an offline build still fills three rows.
        Promotions cached = Robolectric.buildActivity(Promotions.class, next).setup().get();
        assertTrue(TestSupport.waitUntil(() -> count(list(cached)) == 3));
        assertEquals(0, new TitleCreator(screen, "").getAll().size()); // and no titles from no promotions
    }

    @Test
    public void offlineShowsNoInternet() {
        TestSupport.startBackend();
        OurBrandsTest.goOffline();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrandsPromotions.class);
        BrandsPromotions brands = Robolectric.buildActivity(BrandsPromotions.class, open).setup().get();
        // The result of this wait is not checked; the assertion below reports the failure.
        TestSupport.waitUntil(() -> brands.findViewById(R.id.noInternetLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, brands.findViewById(R.id.noInternetLayout).getVisibility());
        // Offline with nothing cached, no adapter is ever set.
        assertNull(list(brands).getAdapter());
        OurBrandsTest.pull(brands.findViewById(R.id.swipe_refresh_layout)); // no list yet

        Promotions promotions = Robolectric.buildActivity(Promotions.class,
                new Intent(RuntimeEnvironment.getApplication(), Promotions.class)).setup().get();
        TestSupport.waitUntil(() -> shows(promotions.getWindow().getDecorView(), "No Internet Connection !"));
        assertTrue(shows(promotions.getWindow().getDecorView(), "No Internet Connection !"));
        assertEquals(View.VISIBLE, promotions.findViewById(R.id.noInternetLayout).getVisibility());
        assertNull(list(promotions).getAdapter());
        // A pull while Promotions has no list is expected to complete without throwing.
        OurBrandsTest.pull(promotions.findViewById(R.id.swipe_refresh_layout));
    }

    @Test
    public void brandsPromotionsEmptyAnswerShowsEmptyState() throws Exception {
        // This server returns the same body to every request: an empty "Value" array.
        HttpServer none = TestSupport.answeringServer("{\"Response\":\"Done\",\"Value\":[]}");
        try {
            Config.V2PostURL = TestSupport.postURL(none); // set again by AppController for the next test
            BrandsPromotions brands = Robolectric.buildActivity(BrandsPromotions.class,
                    new Intent(RuntimeEnvironment.getApplication(), BrandsPromotions.class)).setup().get();
            // A non-null adapter shows that the answer has been handled.
            assertTrue(TestSupport.waitUntil(() -> list(brands).getAdapter() != null));
            // An empty "Value" shows the no-promotions layout over an empty list.
            assertEquals(View.VISIBLE, brands.findViewById(R.id.noPromotionsLayout).getVisibility());
            assertEquals(0, count(list(brands)));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            none.stop(0);
        }
        // An answer with no "Value" at all also yields an empty adapter rather than a crash.
        HttpServer noValue = TestSupport.answeringServer("{\"Response\":\"Done\"}");
        try {
            Config.V2PostURL = TestSupport.postURL(noValue);
            BrandsPromotions brands = Robolectric.buildActivity(BrandsPromotions.class,
                    new Intent(RuntimeEnvironment.getApplication(), BrandsPromotions.class)).setup().get();
            assertTrue(TestSupport.waitUntil(() -> list(brands).getAdapter() != null));
            assertEquals(0, count(list(brands)));
        } finally {
            noValue.stop(0);
        }
    }
}

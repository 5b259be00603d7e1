/*
 * Tests the menu gallery screen: groups and their image cells loaded from the backend,
 * pull-to-refresh, the offline toast, an empty answer, and a failed request. The first test opens
 * the screen with the intent the dashboard tile sends. The others build it directly and steer the
 * request by starting the backend, cutting the network, or pointing the post URL at a short-lived
 * server that answers {} and is then stopped. Loading is asynchronous, so each check waits on
 * adapter counts, dialogs or toasts rather than asserting right after setup.
 */
package com.draranor.mamabunz.Activities;

import static com.draranor.mamabunz.Activities.OurBrandsTest.rows;
import static com.draranor.mamabunz.Activities.OurBrandsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;
import com.draranor.mamabunz.Utils.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuGalleryTest {

    @Test
    public void dashboardTileShowsGroupsWithTheirImagesAndRefreshReloads() {
        // dashboardTile supplies the intent that clicking the gallery card starts, so the activity
        // gets the tile's extras.
        MenuGallery gallery = Robolectric.buildActivity(MenuGallery.class,
                OurBrandsTest.dashboardTile(R.id.galleryCardView, MenuGallery.class)).setup().get();
        RecyclerView groups = gallery.findViewById(R.id.featuredRV);
        // The adapter fills only when the answer arrives, so rows are read only after the count
        // reaches 2.
        assertTrue(TestSupport.waitUntil(() -> groups.getAdapter().getItemCount() == 2));
        List<View> rows = rows(groups);
        assertEquals("Burgers", text(rows.get(0), R.id.rewards_title));
        assertEquals("Bowls", text(rows.get(1), R.id.rewards_title));

        List<View> burgers = rows(rows.get(0).findViewById(R.id.rewardsItemsRV));
        assertEquals(2, burgers.size());
        assertEquals("Double stack", text(burgers.get(1), R.id.title));
        // imageRequest returns a description of the image loader's request for that cell; its
        // model part shows which URL was asked for.
        assertTrue(PromotionsTest.imageRequest(burgers.get(1), R.id.group_img)
                .contains("model=http://127.0.0.1:8091/img/menu_double.png"));
        // a group image the backend has no picture for still gets its cell and title
        List<View> bowls = rows(rows.get(1).findViewById(R.id.rewardsItemsRV));
        assertEquals(3, bowls.size());
        assertEquals("Chef's special", text(bowls.get(2), R.id.title));
        // An item with no picture yields the literal "null" as its request, yet its cell and title
        // are still built.
        assertEquals("null", PromotionsTest.imageRequest(bowls.get(2), R.id.group_img));

        // a pull reloads: the spinner runs until the answer, the same two groups come back once
        SwipeRefreshLayout swipe = gallery.findViewById(R.id.swipe_refresh_layout);
        // Right after the pull the spinner is on; the wait ends when the answer turns it off. The
        // count is still 2, so a reload replaces the list rather than appending to it.
        OurBrandsTest.pull(swipe);
        assertTrue(swipe.isRefreshing());
        assertTrue(TestSupport.waitUntil(() -> !swipe.isRefreshing()));
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals("Bowls", text(rows(groups).get(1), R.id.rewards_title));
    }

    @Test
    public void offlineShowsTheNoInternetToast() {
        TestSupport.startBackend();
        // With the network off the screen toasts at once and never starts refreshing, so the
        // adapter stays at 0 items.
        OurBrandsTest.goOffline();
        MenuGallery gallery = Robolectric.buildActivity(MenuGallery.class,
                new Intent(RuntimeEnvironment.getApplication(), MenuGallery.class)).setup().get();
        assertEquals(gallery.getText(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) gallery.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.featuredRV)).getAdapter().getItemCount());
    }

    @Test
    public void emptyAnswerAsksToTryAgainAndNetworkErrorToasts() throws Exception {
        TestSupport.startBackend();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MenuGallery.class);
        // This server answers {} to every request; the screen treats that as empty and shows an
        // info dialog asking the user to try again.
        HttpServer empty = TestSupport.answeringServer("{}");
        try {
            Config.V2PostURL = TestSupport.postURL(empty); // set again by AppController for the next test
            MenuGallery gallery = Robolectric.buildActivity(MenuGallery.class, open).setup().get();
            assertTrue(TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(gallery.getText(R.string.info_label), shadowOf(dialog).getTitle().toString());
            assertEquals(gallery.getText(R.string.errorTryAgain), shadowOf(dialog).getMessage().toString());
            assertFalse(((SwipeRefreshLayout) gallery.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        } finally {
            // Stopping in finally frees the port even if an assertion fails. The post URL still
            // points at the closed port, which the second half uses to get a network error.
            empty.stop(0);
        }

        // nothing listens there any more: the request fails and the try-again toast shows
        MenuGallery gallery = Robolectric.buildActivity(MenuGallery.class, open).setup().get();
        // A request to the closed port fails, so the try-again toast shows instead of the dialog
        // and the spinner is off again.
        assertTrue(TestSupport.waitUntil(() -> gallery.getText(R.string.tryagain).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(((SwipeRefreshLayout) gallery.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }
}

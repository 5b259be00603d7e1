/*
 * Tests OurBrands and provides the helpers the other screen tests import. These helpers reach
 * screens through sign-in and dashboard tiles, lay out lists so every row is bound, read texts,
 * fire pull-to-refresh, and switch the shadowed network off and on. The tests follow brands from
 * the backend answer into rows, into the "BrandsJSON" cache in "prefs_239", and back out of that
 * cache when offline. They also check the social and branches links, the dialog for a brand with
 * no branches, and the shortcut taken when only one brand is listed. Asynchronous answers are
 * awaited with TestSupport.waitUntil before anything is asserted.
 */
package com.draranor.mamabunz.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draranor.mamabunz.BottomNavigationActivity;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OurBrandsTest {

    /** Signs the demo member in, opens the home tabs, waits for the dashboard and taps the tile. */
    static Intent dashboardTile(int tileId, Class<? extends Activity> expected) {
        // Signing in is expected to start BottomNavigationActivity. That intent is taken from the
        // application queue and used to build the home screen.
        TestSupport.signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        Intent tabs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BottomNavigationActivity.class.getName(), tabs.getComponent().getClassName());
        BottomNavigationActivity home = Robolectric.buildActivity(BottomNavigationActivity.class, tabs).setup().get();
        // The dashboard counts as loaded once "OrderingChannelString" is stored in "prefs_239". If
        // it never appears, the test fails with "dashboard did not load".
        assertTrue("dashboard did not load", TestSupport.waitUntil(() ->
                app.getSharedPreferences("prefs_239", 0).contains("OrderingChannelString")));
        // Drains every activity the home screen started while loading, so the next start read
        // after the tap belongs to the tile.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        home.findViewById(tileId).performClick();
        // assertNotNull gives a clear failure when the tile starts nothing, before the class name
        // is compared.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Lays the list out tall enough for every row to be bound and returns the rows by position. */
    static List<View> rows(RecyclerView list) {
        // Idles the main looper first, so pending adapter updates are applied before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // The width is exactly 1080 px and the height at most 20000 px, so the list grows to fit
        // its content. Laying it out at the measured height binds a holder for every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> out = new ArrayList<>();
        // Rows are returned in adapter order. A position without a bound holder would make
        // findViewHolderForAdapterPosition return null and throw NullPointerException here.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(list.findViewHolderForAdapterPosition(i).itemView);
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so an id anywhere on the screen is found, not only
     * inside one row.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** A pull on the list: the listener the screen gave the SwipeRefreshLayout hears it. */
    static void pull(SwipeRefreshLayout layout) {
        // Reflection reads the private mListener field of SwipeRefreshLayout. If the field is
        // missing, the ReflectiveOperationException becomes an AssertionError.
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Setting refreshing before calling the listener leaves the layout as a real pull
            // would. Tests can then wait for isRefreshing to turn false.
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the device off the network; hands back the network it had, for setOnline. */
    static NetworkInfo goOffline() {
        // The active network is captured before it is cleared, and may itself be null. setOnline
        // puts back whatever was captured.
        NetworkInfo had = connectivity().getActiveNetworkInfo();
        // With no active network info, code that checks getActiveNetworkInfo sees the device as
        // offline.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return had;
    }

    static void setOnline(NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Whether a TextView with this text is shown anywhere under the view. */
    static boolean shows(View root, String wanted) {
        // TestSupport.visibleTexts fills the list, and the match must be on the whole text,
        // exactly.
        List<String> texts = new ArrayList<>();
        TestSupport.visibleTexts(root, texts);
        return texts.contains(wanted);
    }

    static OurBrands openBrands(Intent intent) {
        OurBrands brands = Robolectric.buildActivity(OurBrands.class, intent).setup().get();
        RecyclerView list = brands.findViewById(R.id.mainRecyclerView);
        // Waits until the adapter holds exactly three brands; any other count fails with "brands
        // did not load".
        assertTrue("brands did not load", TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 3));
        return brands;
    }

    /** The "Stone Oven" card's branches link, as OurBrands builds the OurBranches intent. */
    static Intent stoneOvenBranches() {
        // The backend is started before opening the screen, so the brands come from its answer.
        TestSupport.startBackend();
        OurBrands brands = openBrands(new Intent(RuntimeEnvironment.getApplication(), OurBrands.class));
        // The first row's directions text is Stone Oven's branches link. The intent it starts is
        // what OurBranchesTest builds its screen from.
        rows(brands.findViewById(R.id.mainRecyclerView)).get(0).findViewById(R.id.directionsTV).performClick();
        Intent next = shadowOf(brands).getNextStartedActivity();
        assertEquals(OurBranches.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void dashboardTileListsBrandsFromBackend() {
        OurBrands brands = openBrands(dashboardTile(R.id.brandsCardView, OurBrands.class));
        assertEquals(brands.getString(R.string.OurBrands), brands.getSupportActionBar().getTitle().toString());
        List<View> rows = rows(brands.findViewById(R.id.mainRecyclerView));
        assertEquals(3, rows.size());
        assertEquals("Stone Oven", text(rows.get(0), R.id.OurBrandnameTV));
        // The branchDistanceTV field of a brand row holds a count: "3" for Stone Oven, and "0" for
        // Night Grill, the brand shown later to have no branches.
        assertEquals("3", text(rows.get(0), R.id.branchDistanceTV));
        assertEquals("Burgers and buns baked in a stone oven every morning.", text(rows.get(0), R.id.brandInfoTV));
        assertEquals("Green Bowl", text(rows.get(1), R.id.OurBrandnameTV));
        assertEquals("Night Grill", text(rows.get(2), R.id.OurBrandnameTV));
        assertEquals("0", text(rows.get(2), R.id.branchDistanceTV));
        // The raw answer is cached under "BrandsJSON", which the offline tests read back.
        assertTrue(brands.getApplicationContext().getSharedPreferences("prefs_239", 0)
                .getString("BrandsJSON", "").contains("Green Bowl"));
        // three brands: the list stays, nothing is forwarded
        assertFalse(brands.isFinishing());
        // A null next start shows that a list of three brands does not forward anywhere.
        assertEquals(null, shadowOf(brands).getNextStartedActivity());

        // the card toggles the about text
        View about = rows.get(0).findViewById(R.id.brandInfoTV);
        // Tapping the card hides the about text, and a second tap shows it again.
        rows.get(0).findViewById(R.id.cardlayout_ourBrands).performClick();
        assertEquals(View.GONE, about.getVisibility());
        rows.get(0).findViewById(R.id.cardlayout_ourBrands).performClick();
        assertEquals(View.VISIBLE, about.getVisibility());
    }

    @Test
    public void socialIconsBranchesAndNoBranchesDialog() {
        TestSupport.startBackend();
        OurBrands brands = openBrands(new Intent(RuntimeEnvironment.getApplication(), OurBrands.class));
        List<View> rows = rows(brands.findViewById(R.id.mainRecyclerView));
        View green = rows.get(1);
        // The icon ids and expected links are paired by index.
        int[] icons = {R.id.facebookIV, R.id.instagramIV, R.id.twitterIV, R.id.snapchatIV};
        String[] links = {"fb://page/greenbowl.example", "instagram://user?username=greenbowl.example",
                "twitter://user?screen_name=greenbowl_ex", "https://www.snapchat.com/add/greenbowl.ex"};
        for (int i = 0; i < icons.length; i++) {
            green.findViewById(icons[i]).performClick();
            // Each social tap starts an ACTION_VIEW from the activity. The loop takes one intent
            // per icon, in order.
            Intent open = shadowOf(brands).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(links[i], open.getDataString());
        }

        // a brand without branches shows the dialog and opens nothing
        rows.get(2).findViewById(R.id.directionsTV).performClick();
        // The newest AlertDialog must be the one raised by this tap, titled with No_branches.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(brands.getText(R.string.No_branches), shadowOf(dialog).getTitle());
        assertEquals(null, shadowOf(brands).getNextStartedActivity());

        // a brand with branches hands its branches and content on
        green.findViewById(R.id.directionsTV).performClick();
        Intent branches = shadowOf(brands).getNextStartedActivity();
        assertEquals(OurBranches.class.getName(), branches.getComponent().getClassName());
        // The branches JSON is handed on as a string that begins with Green Bowl's first branch,
        // BR21.
        assertTrue(branches.getStringExtra("branchesJSON").startsWith("[{\"ID\":\"BR21\""));
        assertTrue(branches.getStringExtra("contentJSON").contains("greenbowl@rewards.example.com"));
        assertEquals("Green Bowl", branches.getStringExtra("BrandName"));
        // ... and so does the arrow beside it
        green.findViewById(R.id.directionsImg).performClick();
        Intent arrow = shadowOf(brands).getNextStartedActivity();
        assertEquals(branches.getStringExtra("branchesJSON"), arrow.getStringExtra("branchesJSON"));
        assertEquals(branches.getStringExtra("contentJSON"), arrow.getStringExtra("contentJSON"));
    }

    @Test
    public void offlineShowsCachedBrandsAndSnackbar() {
        TestSupport.startBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OurBrands.class);
        // Keeps the network it had, so setOnline can restore it later in the test.
        NetworkInfo network = goOffline();
        // nothing cached yet: the no-internet layout and the snackbar
        OurBrands empty = Robolectric.buildActivity(OurBrands.class, intent).setup().get();
        // The result of this wait is not checked; the assertion two lines below reports the
        // failure.
        TestSupport.waitUntil(() -> shows(empty.getWindow().getDecorView(), "No Internet Connection !"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noInternetLayout).getVisibility());
        assertTrue(shows(empty.getWindow().getDecorView(), "No Internet Connection !"));
        // With no cache, the adapter is set but empty.
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.mainRecyclerView)).getAdapter().getItemCount());

        // once online the answer is cached; offline again, the cached brands come back
        setOnline(network);
        // One online opening stores the answer under "BrandsJSON".
        openBrands(intent);
        goOffline();
        // A new activity built offline falls back to the cache. It shows the three brands and the
        // snackbar, while noInternetLayout stays hidden.
        OurBrands cached = Robolectric.buildActivity(OurBrands.class, intent).setup().get();
        TestSupport.waitUntil(() -> shows(cached.getWindow().getDecorView(), "No Internet Connection !"));
        assertTrue(shows(cached.getWindow().getDecorView(), "No Internet Connection !"));
        List<View> rows = rows(cached.findViewById(R.id.mainRecyclerView));
        assertEquals(3, rows.size());
        assertEquals("Green Bowl", text(rows.get(1), R.id.OurBrandnameTV));
        assertEquals(View.GONE, cached.findViewById(R.id.noInternetLayout).getVisibility());
    }

    /** A cached answer without a "Value" list opens an empty list instead of crashing. */
    @Test
    public void cachedAnswerWithoutValueListsNothing() {
        // Seeds the cache with an answer that has "Response" but no "Value", before any screen is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_239", Context.MODE_PRIVATE)
                .edit().putString("BrandsJSON", "{\"Response\":\"Done\"}").commit();
        goOffline();
        // Built without an intent, and offline, so only the seeded cache is read.
        OurBrands brands = Robolectric.buildActivity(OurBrands.class).setup().get();
        assertEquals(0, ((RecyclerView) brands.findViewById(R.id.mainRecyclerView)).getAdapter().getItemCount());
        // An empty list neither forwards nor finishes the screen.
        assertFalse(brands.isFinishing());
    }

    /** A list of exactly one brand with branches goes straight to that brand's branches. */
    @Test
    public void singleBrandGoesStraightToItsBranches() throws Exception {
        TestSupport.startBackend();
        // Fetches the backend's real answer, then cuts its "Value" down to the first brand only.
        JSONObject answer = new JSONObject(TestSupport.call("get?opname=getallbrands&local=en&lat=0&log=0", null));
        JSONObject first = answer.getJSONArray("Value").getJSONObject(0);
        answer.put("Value", new JSONArray().put(first));
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_239", Context.MODE_PRIVATE)
                .edit().putString("BrandsJSON", answer.toString()).commit();
        goOffline(); // the one-brand list comes from the cache
        OurBrands brands = Robolectric.buildActivity(OurBrands.class,
                new Intent(RuntimeEnvironment.getApplication(), OurBrands.class)).setup().get();
        // The forwarding happened during setup, so the intent is already queued.
        Intent next = shadowOf(brands).getNextStartedActivity();
        assertEquals(OurBranches.class.getName(), next.getComponent().getClassName());
        assertEquals(first.getString("Name"), next.getStringExtra("BrandName"));
        // The branches extra begins with the brand's own "Branches" string from the answer.
        assertTrue(next.getStringExtra("branchesJSON").startsWith(first.getString("Branches")));
        // OurBrands finishes itself after forwarding, so back does not return to a one-row list.
        assertTrue(brands.isFinishing());
    }
}

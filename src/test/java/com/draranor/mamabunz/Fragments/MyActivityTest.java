/*
 * Robolectric tests of the transactions list (Fragments.MyActivity) hosted in
 * Activities.MyActivity, which is opened with a "transactiontype" extra as MyCard does. Expected
 * data comes from calling advancetransactiondetails through TestSupport.call for the same member,
 * page and type, and is compared with the rows on screen. await polls while advancing looper time
 * so the RecyclerView can lay out rows, and rows reads those laid-out rows back as invoice
 * numbers. The tests cover paging, the summary chart, the details dialog, refresh, offline cache
 * and no-internet states, and the signed-out overlay.
 */
package com.draranor.mamabunz.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.mamabunz.Activities.SignIn;
import com.draranor.mamabunz.R;
import com.draranor.mamabunz.TestSupport;
import com.github.mikephil.charting.data.PieDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Transactions (Fragments.MyActivity) on the screen MyCard opens, Activities.MyActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /** Opens the transactions screen the way MyCard does, with the given "transactiontype". */
    private static AppCompatActivity open(String type) {
        // Uses the same extra key that MyCard puts on its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.draranor.mamabunz.Activities.MyActivity.class)
                .putExtra("transactiontype", type);
        // setup runs create, start and resume, so the fragment is added and its first load has
        // begun.
        return Robolectric.buildActivity(com.draranor.mamabunz.Activities.MyActivity.class, intent).setup().get();
    }

    /** Like TestSupport.waitUntil, but lets looper time pass too, so the list lays out its rows. */
    private static boolean await(BooleanSupplier condition) {
        // Each poll advances the main looper by 20 ms, letting posted layout passes and answer
        // callbacks run between checks.
        return TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The invoice numbers of the rows on screen, "header" for the summary chart. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Reads only laid-out children, not adapter items, so rows scrolled out of view are not
        // included.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The header row is recognized by its pie chart; every other row must have an
            // invoiceID text.
            rows.add(row.findViewById(R.id.pieChart) != null ? "header"
                    : ((TextView) row.findViewById(R.id.invoiceID)).getText().toString());
        }
        return rows;
    }

    /**
     * Fetches one page for the demo member directly, with type values such as "all" or "earn".
     */
    private static JSONObject page(int page, String type) throws Exception {
        return new JSONObject(TestSupport.call("get?opname=advancetransactiondetails&mobnum=" + TestSupport.DEMO_MOBILE
                + "&pagenumber=" + page + "&transactiontype=" + type, null));
    }

    @Test
    public void pagesSummaryDetailsAndRefresh() throws Exception {
        TestSupport.signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        JSONObject first = page(1, "all");
        JSONObject newest = first.getJSONArray("Value").getJSONObject(0);
        // The header plus both pages; for example, 10 rows on page one and 4 on page two give 15
        // items.
        int total = 1 + first.getJSONArray("Value").length() + page(2, "all").getJSONArray("Value").length();
        // More than 11 items means paging has something to add beyond the 11 the first load is
        // awaited for.
        assertTrue(total > 11);

        AppCompatActivity activity = open("all");
        // The list fragment is found under the tag "1".
        MyActivity fragment = (MyActivity) activity.getSupportFragmentManager().findFragmentByTag("1");
        RecyclerView list = activity.findViewById(R.id.recylcerView);
        // The first load gives the header plus at least ten rows, and more than one child means a
        // row is laid out after the header.
        assertTrue(await(() -> list.getAdapter().getItemCount() >= 11 && list.getChildCount() > 1));
        // The newest transaction is the first row after the header.
        assertEquals(List.of("header", newest.getString("Invoice")), rows(list).subList(0, 2));
        PieDataSet chart = ((com.github.mikephil.charting.charts.PieChart) list.getChildAt(0).findViewById(R.id.pieChart))
                .getData().getDataSet();
        JSONObject summary = first.getJSONObject("Summary");
        String[] slices = {"TotalEarnedTransactions", "TotalRedeemedTransactions", "TotalCanceledTransactions"};
        // Slice i matches the summary in the order earned, redeemed, canceled; entry values are
        // floats, so they are cast to int.
        for (int i = 0; i < 3; i++) assertEquals(summary.getInt(slices[i]), (int) chart.getEntryForIndex(i).getValue());

        // scrolling to the end brings the next (last) page
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the last item triggers the next page; the test is done when the count
        // reaches total and the spinner is off.
        assertTrue(await(() -> list.getAdapter().getItemCount() == total && !fragment.swipeRefreshLayout.isRefreshing()));

        // a row's details dialog shows that transaction; close dismisses it
        list.scrollToPosition(0);
        // Back at the top, child 1 is the newest row.
        assertTrue(await(() -> rows(list).size() > 1 && rows(list).get(0).equals("header")));
        list.getChildAt(1).findViewById(R.id.myactivity_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The details dialog is an android.app.DialogFragment, so it is found through the
        // framework fragment manager under "transDetails".
        DialogFragment details = (DialogFragment) activity.getFragmentManager().findFragmentByTag("transDetails");
        List<String> texts = new ArrayList<>();
        TestSupport.visibleTexts(details.getDialog().getWindow().getDecorView(), texts);
        for (String key : new String[]{"TransactionID", "Invoice", "PartnerName", "Date", "Amount"}) {
            // Every field's text must appear among the dialog's visible texts; the failure message
            // lists what was found.
            assertTrue(texts.toString(), texts.contains(newest.getString(key)));
        }
        ((AlertDialog) details.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button dismisses the dialog and removes the fragment.
        assertFalse(details.isAdded());

        // refresh starts again at page one (one header, no row twice) and pages on from there
        fragment.onRefresh();
        assertTrue(await(() -> !fragment.swipeRefreshLayout.isRefreshing() && list.getAdapter().getItemCount() >= 11));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(await(() -> list.getAdapter().getItemCount() == total));
        list.scrollToPosition(0);
        assertTrue(await(() -> rows(list).size() > 1 && rows(list).get(0).equals("header")));
        // After refresh and paging, the header appears once and row 1 is still the newest invoice.
        assertEquals(newest.getString("Invoice"), rows(list).get(1));
    }

    @Test
    public void offlineShowsCachedPageOrNoInternet() throws Exception {
        TestSupport.signIn(TestSupport.DEMO_MOBILE, TestSupport.DEMO_PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // never fetched: offline there is only the no-internet note
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // This type has not been fetched yet in this test, so nothing is cached for it.
        AppCompatActivity offline = open("earn");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.noInternetLayout).getVisibility());
        // Offline with no cache, the adapter stays empty.
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.recylcerView)).getAdapter().getItemCount());

        // fetched once online, the page is shown from the cache when offline
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        RecyclerView online = open("earn").findViewById(R.id.recylcerView);
        // The online open loads the first page, and that page is cached.
        assertTrue(await(() -> online.getAdapter().getItemCount() >= 11));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A third open, offline, must fall back to the cached page.
        AppCompatActivity cached = open("earn");
        RecyclerView list = cached.findViewById(R.id.recylcerView);
        assertTrue(await(() -> list.getChildCount() > 1));
        JSONArray earned = page(1, "earn").getJSONArray("Value");
        // Compared with page one of "earn" fetched directly through TestSupport.call.
        assertEquals(List.of("header", earned.getJSONObject(0).getString("Invoice")), rows(list).subList(0, 2));
        assertEquals(View.GONE, cached.findViewById(R.id.noInternetLayout).getVisibility());
        // The cached list stays enabled offline.
        assertTrue(list.isEnabled());
    }

    @Test
    public void signedOutShowsSignInOverlay() {
        // This test never signs in, so the screen is opened signed out.
        AppCompatActivity activity = open("all");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_blur_signedOut).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_refresh_layout).getVisibility());
        assertEquals(activity.getString(R.string.youcanseeyourtransactions),
                ((TextView) activity.findViewById(R.id.centerLabel)).getText().toString());
        activity.findViewById(R.id.signin_createaccount).performClick();
        // The overlay's button starts the SignIn screen.
        assertEquals(SignIn.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

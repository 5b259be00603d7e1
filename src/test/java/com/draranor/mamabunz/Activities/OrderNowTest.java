/*
 * Opens OrderNow the way a member reaches it from the dashboard tile, then checks the ordering
 * channels it lists: their names, their status colours and the intent each row starts. channels
 * builds a new activity from the same intent on each call. The second build therefore picks up a
 * "Locale" preference written after the first, while the stored channels stay the same. Row
 * collection and text reading come from OurBrandsTest. status reads the colour behind a row's
 * status view.
 */
package com.draranor.mamabunz.Activities;

import static com.draranor.mamabunz.Activities.OurBrandsTest.rows;
import static com.draranor.mamabunz.Activities.OurBrandsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.draranor.mamabunz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderNowTest {

    /**
     * Builds, creates and resumes a new OrderNow for the intent and returns its rows. A second
     * call sees preferences committed after the first.
     */
    private static List<View> channels(Intent open) {
        OrderNow screen = Robolectric.buildActivity(OrderNow.class, open).setup().get();
        return rows(screen.findViewById(R.id.recylcerView));
    }

    /**
     * The cast assumes the status view's background is a plain ColorDrawable. Any other drawable
     * fails here with ClassCastException.
     */
    private static int status(View row) {
        return ((ColorDrawable) row.findViewById(R.id.statusView).getBackground()).getColor();
    }

    @Test
    public void dashboardChannelsNamedInTheChosenLanguageOpenTheirLinks() {
        Intent open = OurBrandsTest.dashboardTile(R.id.orderNowCardView, OrderNow.class);
        List<View> rows = channels(open);
        assertEquals(3, rows.size());
        assertEquals("Order online", text(rows.get(0), R.id.chanelnametv));
        assertEquals("Delivery partner", text(rows.get(2), R.id.chanelnametv));
        // The expected colours are resolved from resources, so the check follows the app's colour
        // values rather than literal numbers.
        int green = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.rainbowDashGreen);
        int red = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.rainbowDashRed);
        assertEquals(green, status(rows.get(0)));
        assertEquals(green, status(rows.get(1)));
        assertEquals(red, status(rows.get(2)));

        // The second row is expected to start ACTION_VIEW with a tel: URI. getNextStartedActivity
        // removes that intent from the application's queue.
        rows.get(1).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("tel:920000000", link.getDataString());

        // the same stored channels, with Arabic chosen
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("Locale", "ar").commit();
        // The rows are read again from a new activity, because only a rebuild applies the newly
        // committed language.
        rows = channels(open);
        assertEquals("اطلب عبر الإنترنت", text(rows.get(0), R.id.chanelnametv));
        assertEquals("شريك التوصيل", text(rows.get(2), R.id.chanelnametv));
        // The first row still opens the same web link in Arabic, so the link does not change with
        // the language.
        rows.get(0).performClick();
        assertEquals("https://order.example.com/",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}

/*
 * Reaches the branch-details screen the way a user does. A fixed location is stored, the branches
 * list for one brand is built, each row's title is clicked, and the intent each click starts is
 * captured in row order. Those intents are then used to build the details activity, so the screen
 * receives exactly the serialized branch the list sent. The tests cover the branch and brand
 * names, distance, today's hours, the weekly panel, the favourite toggle, the map marker and
 * camera, contact and social intents, and the double-tap navigation rule. The helpers idle the
 * main looper so posted work finishes before any assertion.
 */
package com.draranor.mamabunz.Activities;

import static com.draranor.mamabunz.Activities.OurBrandsTest.rows;
import static com.draranor.mamabunz.Activities.OurBrandsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.mamabunz.Model.OurBranche;
import com.draranor.mamabunz.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BranchesDetailsTest {

    /** The intents the Stone Oven branch rows' titles build, in row order (nearest first from Olaya). */
    private static Intent[] detailIntents() {
        // commit writes synchronously, so the location is stored before the list activity reads
        // it; the list orders branches by distance from this point, which is why index 0 later
        // shows 0.0 km.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_239", 0).edit()
                .putString("lat", "24.6958").putString("lng", "46.6850").commit();
        OurBranches branches = Robolectric.buildActivity(OurBranches.class, OurBrandsTest.stoneOvenBranches()).setup().get();
        List<View> rows = rows(branches.findViewById(R.id.mainRecyclerView));
        Intent[] intents = new Intent[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            // Reading the started intent right after each click keeps intents[i] paired with
            // rows.get(i).
            rows.get(i).findViewById(R.id.OurBrandnameTV).performClick();
            intents[i] = shadowOf(branches).getNextStartedActivity();
        }
        return intents;
    }

    private static BranchesDetails open(Intent intent) {
        BranchesDetails details = Robolectric.buildActivity(BranchesDetails.class, intent).setup().get();
        // Idling runs work the activity posted during setup, so asynchronously filled views hold
        // their values before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static int drawableRes(BranchesDetails details, int id) {
        // getCreatedFromResId gives the resource id a drawable was loaded from, so icons are
        // compared by id rather than by image content.
        return shadowOf(((ImageView) details.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent next() {
        // Returns null when nothing was started since the last read; the double-tap check relies
        // on that.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void branchFromItsRowShowsDetailsMapAndContacts() {
        // Corniche is open around the clock (00:00-23:59 every day)
        BranchesDetails details = open(detailIntents()[2]);
        assertEquals("Stone Oven - Corniche", text(details, R.id.branchNameTV));
        assertEquals("Stone Oven", text(details, R.id.brandNameTV));
        // The distance is matched only by pattern: three digits starting with 8, a dot, one
        // decimal, then " km". The exact kilometres are not fixed.
        assertTrue(text(details, R.id.distancelabel).matches("8\\d\\d\\.\\d km"));
        assertEquals("Corniche Road, Jeddah", text(details, R.id.addressStringTV));
        assertEquals("Open Now", text(details, R.id.openNowTV));
        assertEquals("12:00 AM - 11:59 PM", text(details, R.id.openNowHoursTV));

        // the week behind the toggle, from Sunday
        View hours = details.findViewById(R.id.hoursView);
        // The weekly panel starts hidden. One tap on the arrow shows it together with its divider
        // and swaps in the up arrow; a second tap hides it again.
        assertEquals(View.GONE, hours.getVisibility());
        details.findViewById(R.id.showHoursImage).performClick();
        assertEquals(View.VISIBLE, hours.getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.hoursDivider).getVisibility());
        assertEquals(R.drawable.ic_arrow_up, drawableRes(details, R.id.showHoursImage));
        List<View> week = rows(details.findViewById(R.id.weekdaysRV));
        // Seven rows, one per day, starting with Sunday.
        assertEquals(7, week.size());
        assertEquals("Sunday", text(week.get(0), R.id.dayStrTV));
        assertEquals("12:00 AM - 11:59 PM", text(week.get(0), R.id.hoursStrTV));
        details.findViewById(R.id.showHoursImage).performClick();
        assertEquals(View.GONE, hours.getVisibility());

        // the heart toggles
        details.findViewById(R.id.heartImage).performClick();
        // Each tap flips the heart between filled and outline, so two taps return it to the
        // starting icon.
        assertEquals(R.drawable.ic_heart_filled, drawableRes(details, R.id.heartImage));
        details.findViewById(R.id.heartImage).performClick();
        assertEquals(R.drawable.ic_heart, drawableRes(details, R.id.heartImage));

        // the map has the branch's marker and the camera on it
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.g_map)).getMapAsync(m -> map[0] = m);
        // getMapAsync hands the map to a callback, so the looper is idled before map[0] is read;
        // the one-element array lets the lambda store it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(21.5433, 39.1728), map[0].getMarkers().get(0).getPosition());
        assertEquals("Stone Oven - Corniche", map[0].getMarkers().get(0).getTitle());
        assertEquals(new LatLng(21.5433, 39.1728), map[0].getCameraPosition().target);
        assertFalse(map[0].getUiSettings().isZoomGesturesEnabled());

        // dial, email and social links from the brand's content
        assertEquals("920000001", text(details, R.id.contactNumberTV));
        details.findViewById(R.id.contactNumberTV).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:920000001", dial.getDataString());
        details.findViewById(R.id.emailTV).performClick();
        // The email tap starts a chooser; the mail intent is nested inside it as EXTRA_INTENT.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("stoneoven@rewards.example.com", mail.getData().getSchemeSpecificPart());
        details.findViewById(R.id.facebookIV).performClick();
        assertEquals("fb://page/stoneoven.example", next().getDataString());
        details.findViewById(R.id.twitterIV).performClick();
        assertEquals("twitter://user?screen_name=stoneoven_ex", next().getDataString());

        // one tap on the location only hints; the second one starts navigation
        details.findViewById(R.id.locationView).performClick();
        // The first tap only shows the hint toast and starts nothing, so next() is null. The
        // second tap opens a geo: URI that begins with the branch coordinates.
        assertEquals(details.getText(R.string.doubletaptoStartNavigation), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        details.findViewById(R.id.locationView).performClick();
        Intent navigate = next();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        assertTrue(navigate.getDataString().startsWith("geo:21.5433,39.1728"));
    }

    @Test
    public void todaysHoursOrClosedAndSplitShifts() {
        Intent[] intents = detailIntents();
        // King Fahd Road opens in two shifts, and not on Fridays
        OurBranche kingFahd = (OurBranche) intents[1].getSerializableExtra("branchDetail");
        BranchesDetails details = open(intents[1]);
        if (kingFahd.isOpen()) {
            assertEquals("Open Now", text(details, R.id.openNowTV));
            // When a day has two shifts, both appear in one label, separated by a newline.
            assertEquals("07:00 AM - 12:00 PM\n04:00 PM - 11:59 PM", text(details, R.id.openNowHoursTV));
        } else {
            assertEquals("Closed Now", text(details, R.id.openNowTV));
            // When the branch is closed, the hours label is hidden rather than left empty.
            assertEquals(View.GONE, details.findViewById(R.id.openNowHoursTV).getVisibility());
        }
        RecyclerView weekList = details.findViewById(R.id.weekdaysRV);
        details.findViewById(R.id.showHoursImage).performClick();
        List<View> week = rows(weekList);
        assertEquals("Sunday", text(week.get(0), R.id.dayStrTV));
        assertEquals("07:00 AM - 12:00 PM\n04:00 PM - 11:59 PM", text(week.get(0), R.id.hoursStrTV));
        // Index 5 is Friday because the week starts on Sunday; a closed day shows an empty string,
        // not a "closed" label.
        assertEquals("Friday", text(week.get(5), R.id.dayStrTV));
        assertEquals("", text(week.get(5), R.id.hoursStrTV));

        // Olaya stays open past midnight on Fridays
        details = open(intents[0]);
        details.findViewById(R.id.showHoursImage).performClick();
        week = rows(details.findViewById(R.id.weekdaysRV));
        // Hours that run past midnight are shown as opening to closing time, for example 1 PM to 1
        // AM, with no next-day marker.
        assertEquals("01:00 PM - 01:00 AM", text(week.get(5), R.id.hoursStrTV));
        // Index 0 is the branch at the stored location itself, so its distance formats as 0.0 km.
        assertEquals("0.0 km", text(details, R.id.distancelabel));
    }
}

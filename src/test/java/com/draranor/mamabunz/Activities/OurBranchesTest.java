/*
 * Drives OurBranches with the intent OurBrands builds for the first brand, and checks the branch
 * rows, their distance texts, the map markers, search filtering and the intents that rows start.
 * Setup stores a device location in "prefs_239" before building the screen. It then idles the main
 * looper so that work posted during creation has run before any test looks. map obtains the
 * GoogleMap through getMapAsync and idles the looper so the callback has fired. The tests use it
 * to read markers and the camera position.
 */
package com.draranor.mamabunz.Activities;

import static com.draranor.mamabunz.Activities.OurBrandsTest.rows;
import static com.draranor.mamabunz.Activities.OurBrandsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.mamabunz.Model.OurBranche;
import com.draranor.mamabunz.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OurBranchesTest {

    /**
     * The screen under test. badBranchDoesNotRepeatTheList replaces it with one built from an
     * edited intent.
     */
    private OurBranches branches;

    /** The device stood at the Olaya branch when the dashboard last stored its location. */
    @Before
    public void openStoneOvenBranches() {
        // The location is stored as strings under "lat" and "lng". It matches the Olaya branch,
        // which is why that row reads 0.0 km.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_239", 0).edit()
                .putString("lat", "24.6958").putString("lng", "46.6850").commit();
        branches = Robolectric.buildActivity(OurBranches.class, OurBrandsTest.stoneOvenBranches()).setup().get();
        // Flushes main-thread work queued during setup before any test inspects views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A one-element array lets the lambda hand the map back. If the callback has not run by the
     * time the looper is idle, null is returned.
     */
    static GoogleMap map(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private RecyclerView list() {
        return branches.findViewById(R.id.mainRecyclerView);
    }

    @Test
    public void rowsAndMarkersFromTheBrandsBranches() {
        List<View> rows = rows(list());
        assertEquals(3, rows.size());
        // nearest first, as the backend sorted them for the stored location
        assertEquals("Stone Oven - Olaya", text(rows.get(0), R.id.OurBrandnameTV));
        // Distances are shown with one decimal place and a " km away" suffix.
        assertEquals("0.0 km away", text(rows.get(0), R.id.branchDistanceTV));
        assertEquals("Stone Oven - King Fahd Road", text(rows.get(1), R.id.OurBrandnameTV));
        // The pattern accepts 1.0 to 9.9 km for the second branch; the third row's pattern accepts
        // 800.0 to 899.9 km.
        assertTrue(text(rows.get(1), R.id.branchDistanceTV).matches("[1-9]\\.\\d km away"));
        assertEquals("Stone Oven - Corniche", text(rows.get(2), R.id.OurBrandnameTV));
        assertTrue(text(rows.get(2), R.id.branchDistanceTV).matches("8\\d\\d\\.\\d km away"));

        MapView mapView = branches.findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        // Markers follow the branch order, so index 2 is the third row's branch.
        List<Marker> markers = map(mapView).getMarkers();
        assertEquals(3, markers.size());
        assertEquals("Stone Oven - Corniche", markers.get(2).getTitle());
        assertEquals(new LatLng(21.5433, 39.1728), markers.get(2).getPosition());
    }

    /** A branch lacking a field stops the parse there; the branch before it is listed once, not once per retry. */
    @Test
    public void badBranchDoesNotRepeatTheList() throws Exception {
        // Works on a copy of the intent and removes "Distance" from the second branch in its JSON.
        // This gives a list that breaks partway through.
        Intent intent = new Intent(branches.getIntent());
        JSONArray items = new JSONArray(intent.getStringExtra("branchesJSON"));
        items.getJSONObject(1).remove("Distance");
        branches = Robolectric.buildActivity(OurBranches.class, intent.putExtra("branchesJSON", items.toString())).setup().get();
        List<View> rows = rows(list());
        // Only the branch before the broken one is shown, and it is shown exactly once.
        assertEquals(1, rows.size());
        assertEquals("Stone Oven - Olaya", text(rows.get(0), R.id.OurBrandnameTV));
    }

    @Test
    public void searchDirectionsPinAndDetails() {
        Toolbar toolbar = branches.findViewById(R.id.toolbar);
        // The search field is the action view of the toolbar menu's search item.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // "KING" still matches "King Fahd Road", so filtering ignores case. Passing false filters
        // without submitting.
        search.setQuery("KING", false);
        List<View> rows = rows(list());
        assertEquals(1, rows.size());
        assertEquals("Stone Oven - King Fahd Road", text(rows.get(0), R.id.OurBrandnameTV));
        // Clearing the query brings back all three branches.
        search.setQuery("", false);
        rows = rows(list());
        assertEquals(3, rows.size());

        // directions: a maps intent at the branch
        rows.get(2).findViewById(R.id.directions).performClick();
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The geo URI carries the coordinates both as the centre and as the query, followed by the
        // branch label.
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("geo:21.5433,39.1728?q=21.5433,39.1728(Stone"));

        // tapping the card pins the branch and zooms the shared map onto it
        GoogleMap map = map(branches.findViewById(R.id.mapView));
        // Markers are counted first, so the check is for exactly one added pin, whatever was there
        // before.
        int before = map.getMarkers().size();
        rows.get(2).findViewById(R.id.cardlayout_ourBrands).performClick();
        // Idling for 50 ms lets delayed main-thread work, such as the camera move, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(before + 1, map.getMarkers().size());
        assertEquals(new LatLng(21.5433, 39.1728), map.getCameraPosition().target);
        // The zoom is compared within 0.01 because it is a float.
        assertEquals(16f, map.getCameraPosition().zoom, 0.01f);

        // the title opens the branch's details with the branch itself and its distance text
        rows.get(1).findViewById(R.id.OurBrandnameTV).performClick();
        // This start is read from the activity's queue, not the application's, because the row
        // starts it through the activity.
        Intent details = shadowOf(branches).getNextStartedActivity();
        assertEquals(BranchesDetails.class.getName(), details.getComponent().getClassName());
        OurBranche branch = (OurBranche) details.getSerializableExtra("branchDetail");
        assertEquals("BR12", branch.getId());
        assertEquals("Stone Oven - King Fahd Road", branch.getBranchTitle());
        assertTrue(branch.getContent().contains("stoneoven@rewards.example.com"));
        // The "dist" extra holds only the number. Appending the KMAway string rebuilds exactly the
        // text shown in the row.
        assertEquals(text(rows.get(1), R.id.branchDistanceTV), details.getStringExtra("dist") + branches.getText(R.string.KMAway));
    }
}

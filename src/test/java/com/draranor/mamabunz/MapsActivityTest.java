/*
 * Robolectric tests for two screens: the map activity, checked through the GoogleMap its map
 * fragment hands back, and FinishActivity, checked by whether it is finishing before and after its
 * lifecycle runs. Both tests drive the main looper by hand, so that posted work such as the
 * map-ready callback runs before the assertions read its results.
 */
package com.draranor.mamabunz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draranor.mamabunz.Activities.FinishActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /** The map screen puts its one marker on the map and centres the camera on it. */
    @Test
    public void mapShowsMarkerAndCentresOnIt() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Idling the main looper lets work that the activity posted during setup run before the
        // map is requested from the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda store the map, because a lambda can only capture
        // effectively final locals. The second idle is there because getMapAsync may deliver its
        // callback later instead of at once.
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> ready[0] = map);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready[0].getMarkers().size());
        Marker marker = ready[0].getMarkers().get(0);
        assertEquals("Marker in Sydney", marker.getTitle());
        assertEquals(-34, marker.getPosition().latitude, 1e-9);
        assertEquals(151, marker.getPosition().longitude, 1e-9);
        // The camera target is compared with the marker's own position rather than with fixed
        // numbers, so this check holds wherever the marker is placed.
        assertEquals(marker.getPosition().latitude, ready[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(marker.getPosition().longitude, ready[0].getCameraPosition().target.longitude, 1e-6);
    }

    /** FinishActivity closes once it is started, not while it is built. */
    @Test
    public void finishActivityClosesAtOnce() {
        ActivityController<FinishActivity> finish = Robolectric.buildActivity(FinishActivity.class);
        // buildActivity only constructs the activity, so it is not finishing yet. setup then runs
        // create, start and resume, after which it must be finishing.
        assertFalse(finish.get().isFinishing());
        assertTrue(finish.setup().get().isFinishing());
    }
}

// Stand-in for Play services' LocationCallback (fused location needs Play services): receives the
// locations asked for with FusedLocationProviderClient.requestLocationUpdates.

package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}

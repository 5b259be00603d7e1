// Stand-in for Google Maps' OnMapReadyCallback (the maps SDK needs Play services): receives the
// GoogleMap of a MapView or SupportMapFragment on the main thread.

package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

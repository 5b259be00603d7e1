// Stand-in for Google Maps' CameraUpdate (the maps SDK needs Play services): a camera move made
// by CameraUpdateFactory, worked out by GoogleMap against its current camera.

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** The new target, or null to fit {@link #bounds}. */
    final LatLng target;
    /** The new zoom, or NaN to keep the current one. */
    final float zoom;
    final LatLngBounds bounds;
    final int width;
    final int height;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}

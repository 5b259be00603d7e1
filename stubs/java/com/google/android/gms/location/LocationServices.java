// Stand-in for Play services' LocationServices (fused location needs Play services): hands out a
// FusedLocationProviderClient that answers from Android's LocationManager.

package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}

// Stand-in for Play services' FusedLocationProviderClient (fused location needs Play services):
// answers from Android's LocationManager. The last location is the newest last-known fix of the
// enabled providers; updates come from GPS for high accuracy (network when GPS is off) and from
// the network provider otherwise (GPS when that is off), as LocationResults on the given looper.

package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Each request is served by the single LocationManager provider chosen when it is made. Sources
 * are not fused, and the callback never gets location availability reports, unlike with the Play
 * services client.
 */
public class FusedLocationProviderClient {

    /** Registrations per callback, shared by every client of the process like the real service. */
    private static final Map<LocationCallback, Registration> registrations = new HashMap<>();

    private static final class Registration {
        final LocationManager manager;
        final LocationListener listener;

        Registration(LocationManager manager, LocationListener listener) {
            this.manager = manager;
            this.listener = listener;
        }
    }

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Completes with the newest last-known location of the enabled providers, or null. */
    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        String provider = pickProvider(request.getPriority());
        if (provider == null) {
            // Play services accepts a request while location is off and waits for it; this stub
            // fails the task instead.
            return Tasks.forException(new IllegalStateException("location is turned off"));
        }
        final int[] left = {request.getNumUpdates()};
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (left[0] <= 0) return;
                left[0]--;
                if (left[0] == 0) {
                    removeLocationUpdates(callback);
                }
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Only the fastest interval limits the update rate here. The requested interval, which
            // Play services uses as the target rate, is ignored.
            locationManager.requestLocationUpdates(provider, Math.max(request.getFastestInterval(), 0), 0f,
                    listener, looper != null ? looper : Looper.getMainLooper());
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        synchronized (registrations) {
            registrations.put(callback, new Registration(locationManager, listener));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration registration;
        synchronized (registrations) {
            registration = registrations.remove(callback);
        }
        if (registration != null) {
            registration.manager.removeUpdates(registration.listener);
        }
        return Tasks.forResult(null);
    }

    private String pickProvider(int priority) {
        String first = priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (locationManager.isProviderEnabled(first)) return first;
        if (locationManager.isProviderEnabled(second)) return second;
        return null;
    }
}

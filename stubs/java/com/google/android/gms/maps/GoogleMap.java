// Stand-in for Google Maps' GoogleMap (the maps SDK needs Play services): keeps the markers and the
// camera in memory, works camera moves out in Web Mercator, and has its MapView redraw them.

package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    /** Told when a camera animation ends, or that a later camera move cut it short. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** Side of one map tile in dp; the world is TILE_DP * 2^zoom dp wide. */
    static final float TILE_DP = 256f;
    private static final double MAX_LATITUDE = 85.05112878;

    private final View owner;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private CancelableCallback runningCallback;
    private Runnable runningFinish;

    GoogleMap(View owner) {
        this.owner = owner;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        owner.invalidate();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        owner.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        cancelRunningAnimation();
        camera = resolve(update);
        owner.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The camera takes its new place at once; the callback hears onFinish after durationMs. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelRunningAnimation();
        camera = resolve(update);
        owner.invalidate();
        if (callback != null) {
            runningCallback = callback;
            runningFinish = new Runnable() {
                @Override
                public void run() {
                    runningCallback = null;
                    runningFinish = null;
                    callback.onFinish();
                }
            };
            mainHandler.postDelayed(runningFinish, Math.max(0, durationMs));
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    private void cancelRunningAnimation() {
        if (runningCallback != null) {
            CancelableCallback callback = runningCallback;
            mainHandler.removeCallbacks(runningFinish);
            runningCallback = null;
            runningFinish = null;
            callback.onCancel();
        }
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.bounds == null) {
            float zoom = Float.isNaN(update.zoom) ? camera.zoom : clampZoom(update.zoom);
            return new CameraPosition(update.target, zoom);
        }
        LatLngBounds bounds = update.bounds;
        float density = owner.getResources().getDisplayMetrics().density;
        double availableWidth = Math.max(1, update.width - 2 * update.padding) / density;
        double availableHeight = Math.max(1, update.height - 2 * update.padding) / density;
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double zoom = MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(availableWidth / TILE_DP / lngFraction));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(availableHeight / TILE_DP / latFraction));
        }
        LatLng centre = new LatLng(
                latitudeOf((mercatorY(bounds.northeast.latitude) + mercatorY(bounds.southwest.latitude)) / 2),
                bounds.getCenter().longitude);
        return new CameraPosition(centre, clampZoom((float) zoom));
    }

    /** Horizontal place of a point in the world, 0 (180 W) to 1 (180 E). */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Vertical place of a point in the world, 0 (top) to 1 (bottom). */
    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Pixels from the view's top-left corner to where point falls under the current camera. */
    void project(LatLng point, int viewWidth, int viewHeight, float[] out) {
        double worldPx = TILE_DP * owner.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double dx = mercatorX(point.longitude) - mercatorX(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        double dy = mercatorY(point.latitude) - mercatorY(camera.target.latitude);
        out[0] = (float) (viewWidth / 2.0 + dx * worldPx);
        out[1] = (float) (viewHeight / 2.0 + dy * worldPx);
    }

    /** Zooms by delta levels around the current target (zoom controls, double tap). */
    void zoomBy(float delta) {
        moveCamera(CameraUpdateFactory.newLatLngZoom(camera.target, camera.zoom + delta));
    }
}

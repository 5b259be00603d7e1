// Stand-in for Google Maps' MapView (the maps SDK needs Play services): a view that owns one
// GoogleMap, hands it to getMapAsync callbacks on the main thread once onCreate has run, and
// draws its markers (pins with titles) around the camera target, plus zoom buttons and double-tap
// zoom as the map's UiSettings allow.

package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final int LAND_COLOR = Color.rgb(0xE8, 0xE6, 0xDF);
    private static final int GRID_COLOR = Color.rgb(0xD2, 0xCF, 0xC6);
    private static final int PIN_COLOR = Color.rgb(0xDB, 0x44, 0x37);

    private final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pin = new Path();
    private final float[] point = new float[2];
    private final GestureDetector gestures;
    private boolean created;
    private boolean resumed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new GoogleMap(this);
        // Only taps are handled in this stub, so a drag or pinch leaves the camera where it is,
        // unlike Google Maps, which pans and zooms the map by those gestures by default.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!map.getUiSettings().isZoomControlsEnabled()) return false;
                float size = buttonSize();
                float left = getWidth() - size - margin();
                float bottom = getHeight() - margin();
                if (e.getX() < left || e.getX() > left + size) return false;
                if (e.getY() >= bottom - size && e.getY() <= bottom) {
                    map.zoomBy(-1);
                    return true;
                }
                if (e.getY() >= bottom - 2 * size && e.getY() < bottom - size) {
                    map.zoomBy(1);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!map.getUiSettings().isZoomGesturesEnabled()) return false;
                map.zoomBy(1);
                return true;
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    /** The screen is gone: the map stops drawing and undelivered callbacks are dropped. */
    public void onDestroy() {
        resumed = false;
        waiting.clear();
    }

    /** The map reaches the callback on the main thread, once onCreate has been called. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    private float buttonSize() {
        return 40 * density();
    }

    private float margin() {
        return 12 * density();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In this stub the map is a plain fill with grid lines every 10 degrees and no map tiles,
        // unlike Google Maps, which loads and draws tiles.
        canvas.drawColor(LAND_COLOR);
        if (!resumed) return;
        int width = getWidth();
        int height = getHeight();
        float d = density();

        // a graticule every 10 degrees
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(d);
        paint.setColor(GRID_COLOR);
        for (int lng = -180; lng < 180; lng += 10) {
            map.project(new LatLng(0, lng), width, height, point);
            canvas.drawLine(point[0], 0, point[0], height, paint);
        }
        for (int lat = -80; lat <= 80; lat += 10) {
            map.project(new LatLng(lat, 0), width, height, point);
            canvas.drawLine(0, point[1], width, point[1], paint);
        }

        // markers: a pin whose tip sits on the point, the title above it
        paint.setTextSize(12 * d);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) continue;
            map.project(marker.getPosition(), width, height, point);
            float x = point[0];
            float y = point[1];
            float r = 9 * d;
            pin.reset();
            pin.moveTo(x, y);
            pin.lineTo(x - r * 0.8f, y - r * 1.4f);
            pin.lineTo(x + r * 0.8f, y - r * 1.4f);
            pin.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(PIN_COLOR);
            canvas.drawPath(pin, paint);
            canvas.drawCircle(x, y - r * 1.8f, r, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y - r * 1.8f, r * 0.35f, paint);
            // In this stub every title stays drawn above its pin, unlike Google Maps, which shows
            // a marker's title only in the info window opened by tapping the marker.
            if (marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x, y - r * 3.2f, paint);
            }
        }

        if (map.getUiSettings().isZoomControlsEnabled()) {
            float size = buttonSize();
            float left = width - size - margin();
            float bottom = height - margin();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(left, bottom - 2 * size, left + size, bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(GRID_COLOR);
            canvas.drawRect(left, bottom - 2 * size, left + size, bottom, paint);
            canvas.drawLine(left, bottom - size, left + size, bottom - size, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(size * 0.6f);
            canvas.drawText("+", left + size / 2, bottom - size - size * 0.3f, paint);
            canvas.drawText("\u2212", left + size / 2, bottom - size * 0.3f, paint);
        }
    }
}

// Stand-in for the SpinningWheelView library view (not served here): a wheel of equal slices, one
// per item, in the given colours, with a pointer at the top. rotate() turns it in steps that slow
// down to a stop; the listener hears onRotation when it starts and onStopRotation with the item
// under the pointer when it stops.

package com.adefruandta.spinningwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpinningWheelView extends View {

    public interface OnRotationListener<T> {
        void onRotation();

        void onStopRotation(T item);
    }

    private static final int[] DEFAULT_COLORS = {
            Color.rgb(0xF4, 0x43, 0x36), Color.rgb(0x21, 0x96, 0xF3), Color.rgb(0x4C, 0xAF, 0x50),
            Color.rgb(0xFF, 0x98, 0x00), Color.rgb(0x9C, 0x27, 0xB0), Color.rgb(0x00, 0x96, 0x88)};
    /** Canvas angle of the pointer: straight up. */
    private static final float POINTER_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path path = new Path();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final float density;

    private List<?> items = new ArrayList<>();
    private int[] colors = DEFAULT_COLORS;
    private OnRotationListener onRotationListener;
    /** Clockwise turn of the wheel in degrees, 0 to 360. */
    private float angle;
    private boolean rotating;

    public SpinningWheelView(Context context) {
        this(context, null);
    }

    public SpinningWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setItems(List items) {
        this.items = items;
        invalidate();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setOnRotationListener(OnRotationListener onRotationListener) {
        this.onRotationListener = onRotationListener;
    }

    /**
     * Turns the wheel every interval ms for duration ms. The first step is a random 75 to 100% of
     * maxAngle degrees and the steps shrink evenly to nothing, so where it stops is left to chance.
     */
    public void rotate(float maxAngle, final long duration, final long interval) {
        if (rotating || items == null || items.isEmpty()) return;
        rotating = true;
        final float firstStep = maxAngle * (0.75f + 0.25f * random.nextFloat());
        final long steps = Math.max(1, duration / Math.max(1, interval));
        if (onRotationListener != null) {
            onRotationListener.onRotation();
        }
        handler.postDelayed(new Runnable() {
            long step = 0;

            @Override
            public void run() {
                angle = (angle + firstStep * (steps - step) / steps) % 360f;
                step++;
                invalidate();
                if (step < steps) {
                    handler.postDelayed(this, interval);
                } else {
                    rotating = false;
                    if (onRotationListener != null) {
                        onRotationListener.onStopRotation(getSelectedItem());
                    }
                }
            }
        }, interval);
    }

    /** The item whose slice is under the pointer. */
    public Object getSelectedItem() {
        if (items == null || items.isEmpty()) return null;
        float sweep = 360f / items.size();
        float underPointer = ((POINTER_ANGLE - angle) % 360f + 360f) % 360f;
        int index = (int) (underPointer / sweep);
        return items.get(Math.min(index, items.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (250 * density);
        int width = resolveSize(size, widthMeasureSpec);
        int height = resolveSize(size, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null || items.isEmpty()) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float pointer = 14 * density;
        float radius = Math.min(getWidth(), getHeight()) / 2f - pointer;
        if (radius <= 0) return;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / items.size();

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < items.size(); i++) {
            paint.setColor(colors[i % colors.length]);
            canvas.drawArc(oval, angle + i * sweep, sweep, true, paint);
        }

        // each item's text along the middle of its slice, read from the centre outwards
        paint.setColor(Color.WHITE);
        paint.setTextSize(13 * density);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < items.size(); i++) {
            canvas.save();
            canvas.rotate(angle + i * sweep + sweep / 2, cx, cy);
            String text = String.valueOf(items.get(i));
            float max = radius * 0.65f;
            while (text.length() > 1 && paint.measureText(text) > max) {
                text = text.substring(0, text.length() - 1);
            }
            canvas.drawText(text, cx + radius - 10 * density, cy - (paint.ascent() + paint.descent()) / 2, paint);
            canvas.restore();
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);

        // the pointer, at the top, pointing into the wheel
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        path.reset();
        path.moveTo(cx - pointer / 1.5f, cy - radius - pointer);
        path.lineTo(cx + pointer / 1.5f, cy - radius - pointer);
        path.lineTo(cx, cy - radius + pointer / 2);
        path.close();
        canvas.drawPath(path, paint);
    }
}

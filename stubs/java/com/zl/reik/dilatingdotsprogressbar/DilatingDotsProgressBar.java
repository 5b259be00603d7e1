// Stand-in for the DilatingDotsProgressBar library view (not served here): a row of three dots
// that grow and shrink one after another while shown; show() makes it visible and starts the
// pulse, hide() stops it and takes the view out of the layout (GONE).

package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class DilatingDotsProgressBar extends View {

    private static final int DOTS = 3;
    /** Time for one dot to grow and shrink back. */
    private static final long PULSE_MS = 600;
    /** Delay between the pulses of neighbouring dots. */
    private static final long STAGGER_MS = 200;
    private static final long FRAME_MS = 40;
    private static final float GROW = 1.6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private boolean running;
    private long startedAt;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public DilatingDotsProgressBar(Context context) {
        this(context, null);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
    }

    /** Makes the view visible and starts the dots pulsing. */
    public void show() {
        setVisibility(VISIBLE);
        if (!running) {
            running = true;
            startedAt = SystemClock.uptimeMillis();
            removeCallbacks(frame);
            post(frame);
        }
    }

    /** Stops the pulse and hides the view. */
    public void hide() {
        running = false;
        removeCallbacks(frame);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(frame);
            post(frame);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxRadius = radius * GROW;
        int width = (int) Math.ceil(DOTS * 2 * maxRadius + (DOTS - 1) * radius * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * maxRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = radius * GROW;
        float step = 2 * maxRadius + 2 * radius;
        float rowWidth = DOTS * 2 * maxRadius + (DOTS - 1) * radius * 2;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + maxRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        long elapsed = running ? SystemClock.uptimeMillis() - startedAt : 0;
        long cycle = PULSE_MS + STAGGER_MS * DOTS;
        for (int i = 0; i < DOTS; i++) {
            long t = (elapsed - i * STAGGER_MS) % cycle;
            float scale = 1f;
            if (running && t >= 0 && t < PULSE_MS) {
                // up and back down along half a sine wave
                scale = 1f + (GROW - 1f) * (float) Math.sin(Math.PI * t / PULSE_MS);
            }
            canvas.drawCircle(left + i * step, cy, radius * scale, paint);
        }
    }
}

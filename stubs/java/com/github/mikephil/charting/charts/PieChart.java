// Stand-in for MPAndroidChart's PieChart (the chart library is not served here): draws one slice
// per entry, sized by its share of the total and filled in the data set's colours, clockwise from
// the top; a hole with the centre text, a translucent ring round the hole when it is wider, slice
// values and entry labels, and the description and legend while they are enabled. animateX sweeps
// the slices in over the given time.

package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Draws the pie straight onto the view's canvas with one Paint and takes no touch input, so unlike
 * MPAndroidChart's PieChart the slices cannot be rotated by dragging or highlighted by a tap.
 * Values are written as plain numbers, with no value formatter to set.
 */
public class PieChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    private static final float START_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private final Description description = new Description();
    private final Legend legend = new Legend();

    private PieData data;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float entryLabelTextSize;
    private int entryLabelColor = Color.WHITE;
    private CharSequence centerText = "";
    private float centerTextSize;
    private int centerTextColor = Color.BLACK;
    /** How much of the circle the slices cover, 0 to 1 (animateX runs it up). */
    private float phase = 1f;
    private ValueAnimator animator;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        entryLabelTextSize = 13 * density;
        centerTextSize = 12 * density;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /** Radius of the translucent ring round the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    /** Entry label size in dp. */
    public void setEntryLabelTextSize(float sizeDp) {
        entryLabelTextSize = sizeDp * density;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp * density;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** Sweeps the slices in from nothing over durationMillis. */
    public void animateX(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phase = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || set.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, (left + right) / 2, (top + bottom) / 2, paint);
            return;
        }

        float legendHeight = legend.isEnabled() ? 24 * density : 0;
        float descriptionHeight = description.isEnabled() ? 16 * density : 0;
        float chartBottom = bottom - Math.max(legendHeight, descriptionHeight);
        float cx = (left + right) / 2;
        float cy = (top + chartBottom) / 2;
        float radius = Math.max(0, Math.min(right - left, chartBottom - top) / 2 - 4 * density);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float holeRadius = radius * holeRadiusPercent / 100f;

        float sum = data.getYValueSum();
        float angle = START_ANGLE;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue();
            if (value <= 0 || sum <= 0) continue;
            float sweep = value / sum * 360f * phase;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }

        if (holeRadius > 0) {
            float ringRadius = radius * transparentCircleRadiusPercent / 100f;
            if (ringRadius > holeRadius) {
                paint.setColor(Color.argb(100, 255, 255, 255));
                canvas.drawCircle(cx, cy, ringRadius, paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeRadius, paint);
        }

        // values and labels half way across each slice's ring
        paint.setTextAlign(Paint.Align.CENTER);
        float textRadius = (radius + holeRadius) / 2;
        angle = START_ANGLE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            if (entry.getValue() <= 0 || sum <= 0) continue;
            float sweep = entry.getValue() / sum * 360f * phase;
            double middle = Math.toRadians(angle + sweep / 2);
            float x = cx + (float) (textRadius * Math.cos(middle));
            float y = cy + (float) (textRadius * Math.sin(middle));
            boolean hasLabel = entry.getLabel() != null && entry.getLabel().length() > 0;
            if (data.isDrawValuesEnabled()) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(13 * density);
                String text = entry.getValue() == (long) entry.getValue()
                        ? String.valueOf((long) entry.getValue()) : String.valueOf(entry.getValue());
                // The value goes one label height below the entry label, whereas MPAndroidChart
                // draws the value at the slice's text point and puts the label under it.
                canvas.drawText(text, x, hasLabel ? y + entryLabelTextSize : y, paint);
            }
            if (hasLabel) {
                paint.setColor(entryLabelColor);
                paint.setTextSize(entryLabelTextSize);
                canvas.drawText(entry.getLabel(), x, y, paint);
            }
            angle += sweep;
        }

        if (centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTextSize(centerTextSize);
            String[] lines = centerText.toString().split("\n");
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float lineHeight = metrics.descent - metrics.ascent;
            float y = cy - lineHeight * lines.length / 2 - metrics.ascent;
            for (String line : lines) {
                canvas.drawText(line, cx, y, paint);
                y += lineHeight;
            }
        }

        if (description.isEnabled()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(10 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right - 4 * density, bottom - 4 * density, paint);
        }

        if (legend.isEnabled()) {
            float box = 8 * density;
            float x = left + 4 * density;
            float y = bottom - legendHeight / 2;
            paint.setTextSize(11 * density);
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < set.getEntryCount(); i++) {
                String label = set.getEntryForIndex(i).getLabel();
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - box / 2, x + box, y + box / 2, paint);
                x += box + 4 * density;
                if (label != null && label.length() > 0) {
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(label, x, y + box / 2, paint);
                    x += paint.measureText(label) + 8 * density;
                }
            }
        }
    }
}

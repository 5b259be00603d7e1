// Stand-in for the SegmentedBarView library view (not served here): a horizontal bar of equal-width
// segments in their colours, optionally with each segment's range inside it and its description
// below it, and a value sign (a bubble with the value, pointing at its place on the bar) above it.

package mobi.gspd.segmentedbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SegmentedBarView extends View {

    /** Side styles: square ends unless rounded or angled. */
    private static final int SIDE_ROUNDED = 1;
    private static final int SIDE_ANGLE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float density;

    private List<Segment> segments = new ArrayList<>();
    private Float value;
    private boolean showSegmentText = true;
    private boolean showDescriptionText = true;
    private int sideTextStyle;
    private float descriptionTextSize;
    private float segmentTextSize;
    private float valueTextSize;
    private int valueSignColor = Color.DKGRAY;
    private int valueTextColor = Color.WHITE;
    private int valueSignWidth;
    private int valueSignHeight;
    private final float barHeight;
    private final float gap;

    public SegmentedBarView(Context context) {
        this(context, null);
    }

    /**
     * The attrs go only to View. None of the library's own XML attributes are read, so text sizes,
     * sign size and colours always start from the defaults set below and change only through the
     * setters. The library view, by contrast, takes these from its styled attributes in the
     * layout.
     */
    public SegmentedBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        descriptionTextSize = 12 * density;
        segmentTextSize = 12 * density;
        valueTextSize = 14 * density;
        valueSignWidth = (int) (60 * density);
        valueSignHeight = (int) (28 * density);
        barHeight = 16 * density;
        gap = 4 * density;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
        requestLayout();
        invalidate();
    }

    public void setValue(Float value) {
        this.value = value;
        requestLayout();
        invalidate();
    }

    public void setShowSegmentText(boolean showSegmentText) {
        this.showSegmentText = showSegmentText;
        invalidate();
    }

    public void setShowDescriptionText(boolean showDescriptionText) {
        this.showDescriptionText = showDescriptionText;
        requestLayout();
        invalidate();
    }

    public void setSideTextStyle(int sideTextStyle) {
        this.sideTextStyle = sideTextStyle;
        invalidate();
    }

    /** Text size of the descriptions, in pixels. */
    public void setDescriptionTextSize(int descriptionTextSize) {
        this.descriptionTextSize = descriptionTextSize;
        requestLayout();
        invalidate();
    }

    public void setValueSignColor(int valueSignColor) {
        this.valueSignColor = valueSignColor;
        invalidate();
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
        invalidate();
    }

    /** Size of the value bubble, in pixels. */
    public void setValueSignSize(int width, int height) {
        this.valueSignWidth = width;
        this.valueSignHeight = height;
        requestLayout();
        invalidate();
    }

    private float signSpace() {
        return value == null ? 0 : valueSignHeight + valueSignHeight / 3f + gap;
    }

    private float descriptionSpace() {
        return showDescriptionText ? gap + descriptionTextSize * 1.3f : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (200 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(signSpace() + barHeight + descriptionSpace()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segments == null || segments.isEmpty()) return;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float barTop = getPaddingTop() + signSpace();
        float barBottom = barTop + barHeight;
        float segmentWidth = (right - left) / segments.size();
        paint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            float segLeft = left + i * segmentWidth;
            float segRight = segLeft + segmentWidth;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(segment.getColor());
            boolean first = i == 0;
            boolean last = i == segments.size() - 1;
            drawSegment(canvas, segLeft, barTop, segRight, barBottom, first, last);

            if (showSegmentText) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(segmentTextSize);
                String range = format(segment.getMinValue()) + " - " + format(segment.getMaxValue());
                canvas.drawText(range, (segLeft + segRight) / 2, baseline(barTop, barBottom), paint);
            }
            if (showDescriptionText && segment.getDescriptionText() != null) {
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(descriptionTextSize);
                canvas.drawText(segment.getDescriptionText(), (segLeft + segRight) / 2,
                        barBottom + gap + descriptionTextSize, paint);
            }
        }

        if (value != null) {
            float x = valueX(left, segmentWidth);
            float signTop = getPaddingTop();
            float signBottom = signTop + valueSignHeight;
            float half = valueSignWidth / 2f;
            float cx = Math.max(left + half, Math.min(right - half, x));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(valueSignColor);
            rect.set(cx - half, signTop, cx + half, signBottom);
            canvas.drawRoundRect(rect, valueSignHeight / 5f, valueSignHeight / 5f, paint);
            float arrow = valueSignHeight / 3f;
            path.reset();
            path.moveTo(x - arrow, signBottom - 1);
            path.lineTo(x + arrow, signBottom - 1);
            path.lineTo(x, signBottom + arrow);
            path.close();
            canvas.drawPath(path, paint);
            paint.setColor(valueTextColor);
            paint.setTextSize(Math.min(valueTextSize, valueSignHeight * 0.6f));
            canvas.drawText(format(value), cx, baseline(signTop, signBottom), paint);
        }
    }

    private void drawSegment(Canvas canvas, float l, float t, float r, float b, boolean first, boolean last) {
        float h = b - t;
        path.reset();
        if (sideTextStyle == SIDE_ROUNDED && (first || last)) {
            rect.set(l, t, r, b);
            float[] radii = new float[8];
            float rad = h / 2;
            if (first) {
                radii[0] = radii[1] = radii[6] = radii[7] = rad;
            }
            if (last) {
                radii[2] = radii[3] = radii[4] = radii[5] = rad;
            }
            path.addRoundRect(rect, radii, Path.Direction.CW);
        } else if (sideTextStyle == SIDE_ANGLE && (first || last)) {
            path.moveTo(first ? l + h / 2 : l, t);
            path.lineTo(last ? r - h / 2 : r, t);
            if (last) path.lineTo(r, t + h / 2);
            path.lineTo(last ? r - h / 2 : r, b);
            path.lineTo(first ? l + h / 2 : l, b);
            if (first) path.lineTo(l, t + h / 2);
            path.close();
        } else {
            path.addRect(l, t, r, b, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    /** Where the value falls: inside the segment whose range holds it, else at the nearer end. */
    private float valueX(float left, float segmentWidth) {
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            if (value >= segment.getMinValue() && value <= segment.getMaxValue()) {
                float span = segment.getMaxValue() - segment.getMinValue();
                float fraction = span > 0 ? (value - segment.getMinValue()) / span : 0.5f;
                return left + (i + fraction) * segmentWidth;
            }
        }
        if (value < segments.get(0).getMinValue()) return left;
        return left + segments.size() * segmentWidth;
    }

    private float baseline(float top, float bottom) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (top + bottom) / 2 - (metrics.ascent + metrics.descent) / 2;
    }

    private static String format(float number) {
        return number == (long) number ? String.valueOf((long) number) : String.valueOf(number);
    }
}

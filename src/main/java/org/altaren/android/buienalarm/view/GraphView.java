/*
 * Renders Model.Datapoint values as one bar per point, scaled against the larger of MIN_MAX_RATE
 * and the highest rate. setData copies the list and every drawing setter invalidates, so onDraw
 * always redraws from the fields. A touch maps the finger's x to a datapoint index, moves the
 * marker to that point's time and notifies the listener; isViewTouched then stays set until
 * resetIsViewTouched. getGraphViewAsBitmap runs the same drawing onto an off-screen bitmap.
 */
package org.altaren.android.buienalarm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaldavia.api.android.Model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Draws a precipitation series (mm/h against time) as bars, with optional horizontal lines, hour
 * labels and a vertical line marking one moment. Touching it reports the touched datapoint.
 */
public class GraphView extends View {

    /**
     * x is the raw touch position in pixels, not the bar index; amount is the point's
     * precipitation rate.
     */
    public interface OnGraphTouchListener {
        void onGraphTouched(float amount, Date date, int x);
    }

    /** The y axis runs up to at least this rate, so light rain stays low on the graph. */
    private static final float MIN_MAX_RATE = 5f;

    private List<Model.Datapoint> data = new ArrayList<>();
    private boolean shouldDrawHorizontalLines = false;
    private boolean shouldDrawVerticalLine = true;
    private boolean shouldDrawHourText = true;
    /**
     * Marker time in milliseconds since the epoch; a negative value means no marker is drawn.
     */
    private long verticalLineTimestamp = -1;
    private boolean isViewTouched = false;
    private OnGraphTouchListener onGraphTouchListener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
        markerPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        markerPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
    }

    public void setData(List<Model.Datapoint> data) {
        // Copying keeps later changes to the caller's list out of the view; null becomes empty,
        // which draws only the grid lines.
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
        invalidate();
    }

    /** Seconds between two datapoints; 300 while there are fewer than two. */
    public int getDelta() {
        if (data.size() < 2) {
            return 300;
        }
        // The spacing of the first two points is used for the whole series, e.g. timestamps 1000
        // and 1300 give 300.
        return (int) (data.get(1).getTimestamp() - data.get(0).getTimestamp());
    }

    public void setShouldDrawHorizontalLines(boolean value) { shouldDrawHorizontalLines = value; invalidate(); }

    public void setShouldDrawVerticalLine(boolean value) { shouldDrawVerticalLine = value; invalidate(); }

    public void setShouldDrawHourText(boolean value) { shouldDrawHourText = value; invalidate(); }

    public void setOnGraphTouchListener(OnGraphTouchListener listener) { onGraphTouchListener = listener; }

    public void setVerticalLinePosition(Date date) { setVerticalLinePositionWithTimestamp(date.getTime()); }

    public void setVerticalLinePositionWithTimestamp(long timestamp) {
        verticalLineTimestamp = timestamp;
        invalidate();
    }

    public boolean getIsViewTouched() { return isViewTouched; }

    public void resetIsViewTouched() { isViewTouched = false; }

    public Bitmap getGraphViewAsBitmap(int width, int height, boolean transparentBackground) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(transparentBackground ? Color.TRANSPARENT : Color.WHITE);
        // Laying out at the bitmap's size makes getWidth and getHeight, and so the drawing, match
        // the requested dimensions; it also resets the view's own bounds.
        layout(0, 0, width, height);
        draw(canvas);
        return bitmap;
    }

    private float maxRate() {
        float max = MIN_MAX_RATE;
        for (Model.Datapoint point : data) {
            max = Math.max(max, point.getPrecipitationRate());
        }
        return max;
    }

    private float textHeight() {
        // Reserves one and a half text sizes at the bottom for hour labels, nothing when labels
        // are off.
        return shouldDrawHourText ? textPaint.getTextSize() * 1.5f : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float graphHeight = getHeight() - textHeight();
        if (shouldDrawHorizontalLines) {
            for (int i = 1; i <= 4; i++) {
                // Lines at each quarter of the graph height, the fourth on the baseline; drawn
                // even with no data.
                float y = graphHeight * i / 4f;
                canvas.drawLine(0, y, width, y, linePaint);
            }
        }
        if (data.isEmpty()) {
            return;
        }
        // Each point gets an equal slice, e.g. width 300 and 60 points give 5 px bars, inset 1 px
        // on each side.
        float barWidth = width / data.size();
        float max = maxRate();
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        for (int i = 0; i < data.size(); i++) {
            Model.Datapoint point = data.get(i);
            // With max 5 and a rate of 2.5, top lands halfway up graphHeight; rate 0 gives a bar
            // of zero height.
            float top = graphHeight - graphHeight * point.getPrecipitationRate() / max;
            canvas.drawRect(i * barWidth + 1, top, (i + 1) * barWidth - 1, graphHeight, barPaint);
            long millis = point.getTimestamp() * 1000;
            // a label on each whole hour
            if (shouldDrawHourText && (point.getTimestamp() % 3600) < getDelta()) {
                // Timestamps are seconds, so a point is labelled when it lies less than one delta
                // past the hour: with delta 300, a point at 10:02 reads "10:02".
                canvas.drawText(hourFormat.format(new Date(millis)), i * barWidth, getHeight() - textPaint.getTextSize() * 0.3f, textPaint);
            }
        }
        if (shouldDrawVerticalLine && verticalLineTimestamp >= 0) {
            // The span is size times delta seconds in milliseconds; e.g. 24 points at 300 s span
            // 7,200,000 ms, so a marker 3,600,000 ms after the first point lands at half the
            // width.
            double span = data.size() * getDelta() * 1000.0;
            float x = (float) ((verticalLineTimestamp - data.get(0).getTimestamp() * 1000) / span * width);
            if (x >= 0 && x <= width) {
                canvas.drawLine(x, 0, x, graphHeight, markerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            // With no data the touch falls back to default handling and the listener is not
            // called.
            return super.onTouchEvent(event);
        }
        isViewTouched = true;
        // Stops a scrolling parent from taking over the gesture while the finger drags along the
        // graph.
        getParent().requestDisallowInterceptTouchEvent(true);
        // e.g. x 150 on a 300 px view with 24 points gives index 12; the clamp handles fingers
        // outside the view's bounds.
        int index = (int) (event.getX() / getWidth() * data.size());
        index = Math.max(0, Math.min(data.size() - 1, index));
        Model.Datapoint point = data.get(index);
        Date date = new Date(point.getTimestamp() * 1000);
        // The marker snaps to the touched point's own time, the left edge of its bar.
        setVerticalLinePosition(date);
        if (onGraphTouchListener != null) {
            onGraphTouchListener.onGraphTouched(point.getPrecipitationRate(), date, (int) event.getX());
        }
        // Returning true consumes the gesture, so move events keep arriving here.
        return true;
    }
}

// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project, with only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws the lines of its LineData, each in its data set's colour, scaled so that all points fit,
 * with the axis lines that are enabled.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The description is kept but never drawn here, whereas MPAndroidChart draws an enabled
     * description's text near the chart's bottom-right corner.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    // the mapping from values to pixels, set at the start of each onDraw
    private float left, bottom, minX, minY, scaleX, scaleY;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setScaleEnabled(boolean enabled) {
        // This chart has no scaling or touch gestures, so there is nothing to switch.
    }

    public void setTouchEnabled(boolean enabled) {
        // As setScaleEnabled.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10 * density;
        left = getPaddingLeft() + textSize;
        float top = getPaddingTop() + textSize;
        float right = getWidth() - getPaddingRight() - textSize;
        bottom = getHeight() - getPaddingBottom() - 2 * textSize;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.GRAY);
        // Only the BOTTOM position gets an x axis line in this stub, and no axis here draws labels
        // or grid lines; MPAndroidChart draws the axis at its other positions too, such as its
        // default TOP.
        if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (axisLeft.isEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(right, top, right, bottom, paint);
        }
        // With no data this stub leaves the chart blank, while MPAndroidChart shows its "No chart
        // data available." text instead.
        if (data == null) {
            return;
        }

        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        minX = Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        if (axisLeft.getAxisMinimum() != null) {
            minY = axisLeft.getAxisMinimum();
        }
        scaleX = (right - left) / (maxX > minX ? maxX - minX : 1);
        scaleY = (bottom - top) / (maxY > minY ? maxY - minY : 1);

        float legendX = left;
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            float lastX = 0, lastY = 0;
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry e = set.getEntries().get(i);
                float x = x(e), y = y(e);
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float mid = (lastX + x) / 2;
                    path.cubicTo(mid, lastY, mid, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            paint.setColor(set.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getEntries()) {
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x(e), y(e), 3 * density, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    float v = e.getY();
                    canvas.drawText(v == (int) v ? String.valueOf((int) v) : String.valueOf(v), x(e), y(e) - 4 * density, paint);
                }
            }

            // The legend here is only each label's text, with no coloured form before it as
            // MPAndroidChart draws.
            if (legend.isEnabled() && set.getLabel() != null && set.getLabel().length() > 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), legendX, getHeight() - getPaddingBottom() - density, paint);
                legendX += paint.measureText(set.getLabel()) + textSize;
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    private float x(Entry e) {
        return left + (e.getX() - minX) * scaleX;
    }

    private float y(Entry e) {
        return bottom - (e.getY() - minY) * scaleY;
    }
}

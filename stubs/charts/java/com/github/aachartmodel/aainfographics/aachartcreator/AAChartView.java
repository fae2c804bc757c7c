// A small stand-in for the AAChartCore library (com.github.aachartmodel.aainfographics), written
// for this project, with only the members this app calls.
package com.github.aachartmodel.aainfographics.aachartcreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAStyle;

import java.text.DecimalFormat;

/**
 * Draws the pie (or ring, with innerSize) of the model's series: one slice per {label, number}
 * row, clockwise from the top, with "label: value" labels when data labels are enabled.
 */
public class AAChartView extends View {
    private static final int[] COLORS = {0xFF7CB5EC, 0xFF434348, 0xFF90ED7D, 0xFFF7A35C, 0xFF8085E9};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AAChartModel model;

    public AAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the model and invalidates, so drawing is plain canvas work in onDraw; the
     * library's AAChartView is a WebView that renders the model through Highcharts, with animation
     * and touch tooltips that this stub lacks.
     */
    public void aa_drawChartWithChartModel(AAChartModel model) {
        this.model = model;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (model == null || model.getChartType() != AAChartType.Pie) {
            return;
        }
        if (model.getBackgroundColor() != null) {
            canvas.drawColor(Color.parseColor(model.getBackgroundColor()));
        }
        AAStyle style = model.getDataLabelsStyle();
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize((float) (style != null && style.getFontSize() > 0 ? style.getFontSize() : 11) * scaled);
        paint.setTextAlign(Paint.Align.CENTER);
        DecimalFormat format = new DecimalFormat("0.##");

        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (AASeriesElement series : model.getSeries()) {
            float outer = percent(series.getSize(), 0.75f) * Math.min(getWidth(), getHeight()) / 2;
            float inner = percent(series.getInnerSize(), 0) * outer;
            double total = 0;
            for (Object[] row : series.getData()) {
                total += ((Number) row[1]).doubleValue();
            }
            if (total <= 0) {
                continue;
            }
            // a stroke centred between the two radii fills the ring (the whole pie when inner is 0)
            float mid = (outer + inner) / 2;
            RectF oval = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
            float start = -90;
            for (int i = 0; i < series.getData().length; i++) {
                Object[] row = series.getData()[i];
                double value = ((Number) row[1]).doubleValue();
                float sweep = (float) (value / total * 360);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(outer - inner);
                paint.setColor(COLORS[i % COLORS.length]);
                canvas.drawArc(oval, start, sweep, false, paint);

                // Labels are placed just outside each slice with no connector line, unlike a
                // Highcharts pie, which joins its outside data labels to their slices by default.
                if (model.isDataLabelsEnabled() && value > 0) {
                    double angle = Math.toRadians(start + sweep / 2);
                    float r = outer + paint.getTextSize();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(style != null && style.getColor() != null ? Color.parseColor(style.getColor()) : Color.BLACK);
                    canvas.drawText(row[0] + ": " + format.format(value),
                            cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), paint);
                }
                start += sweep;
            }
        }
    }

    /**
     * "80%" gives 0.8; null gives the default.
     */
    private static float percent(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return Float.parseFloat(value.replace("%", "").trim()) / 100;
    }
}

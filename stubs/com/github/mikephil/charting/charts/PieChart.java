// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart: draws the slices of
// its data in onDraw; no hole, values, touch, animation, legend or description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private Highlight[] highlighted;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Extra space around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    // The stand-in draws no hole and writes no values (the app turns both off), so these keep
    // nothing.
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColor(int color) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    /** The stand-in is given no center text, so this only keeps the setting. */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Kept only: the stand-in has no touch handling. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** Kept only: the stand-in has no touch handling. */
    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Null clears the highlights; the stand-in draws highlighted slices like the others. */
    public void highlightValues(Highlight[] highlights) {
        highlighted = highlights;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + extraLeft * density;
        float top = getPaddingTop() + extraTop * density;
        float width = getWidth() - left - getPaddingRight() - extraRight * density;
        float height = getHeight() - top - getPaddingBottom() - extraBottom * density;
        float radius = Math.min(width, height) / 2f;
        float total = 0f;
        for (IPieDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                total += Math.abs(set.getEntryForIndex(i).getValue());
            }
        }
        if (radius <= 0f || total == 0f) {
            return;
        }
        float centerX = left + width / 2f;
        float centerY = top + height / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float angle = rotationAngle;
        for (IPieDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, slicePaint);
                angle += sweep;
            }
        }
    }
}

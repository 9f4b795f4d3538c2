/*
 * Draws a fixed string along a circle of radius 280 px centred in the view. It uses a red,
 * anti-aliased, sans-serif paint built anew on every draw by createPaint.
 */
package com.lorbevik.client.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class TestView extends View {

    private Paint createPaint(float linewidth, int color, float size) {
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // With FILL style the glyphs are filled, so the stroke width passed in does not affect how
        // the text looks.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setStrokeWidth(linewidth);
        paint.setShadowLayer(.002f, 0f, 0f, Color.BLACK);
        paint.setTypeface(Typeface.SANS_SERIF);
        return paint;
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        Path path = new Path();
        float radius;
        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;
        radius = Math.min(centerX, centerY);
        // The minimum of two equal constants is 280, so the circle ignores the view's size. In a
        // view narrower or shorter than 560 px, part of the circle lies outside the bounds.
        float tRadius = Math.min(280f, 280f);
        path.addCircle(centerX, centerY, tRadius, Path.Direction.CW);
        // The text starts 100 px along the clockwise path, is not offset from the circle, and is
        // drawn at 56 px size.
        canvas.drawTextOnPath("Benvenuto in Abruzzo - Le mie tessere", path, 100.0f, 0.0f, createPaint(0.01f, Color.RED, 56.0f));



    }
}

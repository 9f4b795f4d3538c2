/*
 * Custom view that, on every draw, calls BackgroundGrafico.drawPurpleBlob with a rectangle running
 * from the origin to the canvas width and height, using Stretch so the artwork scales to the
 * view's size on both axes.
 */
package com.lorbevik.client.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorbevik.client.uicomponents.stylekit.backgroundgraph.BackgroundGrafico;

public class VioletCircleView extends View {
    public VioletCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rect = new RectF();
        rect.top=0;
        rect.left=0;
        rect.right=canvas.getWidth();
        rect.bottom=canvas.getHeight();

        BackgroundGrafico.drawPurpleBlob(canvas,rect,BackgroundGrafico.ResizingBehavior.Stretch);
    }
}

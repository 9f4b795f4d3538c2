/*
 * Custom view that, on every draw, gives BackgroundGrafico.drawOrangeBlob a frame equal to the
 * canvas bounds, with Stretch resizing.
 */
package com.lorbevik.client.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorbevik.client.uicomponents.stylekit.backgroundgraph.BackgroundGrafico;

public class OrangeCircleView extends View {
    public OrangeCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: a 200×100 canvas yields the frame left 0, top 0, right 200, bottom 100.
        RectF aFrame = new RectF();
        aFrame.top = 0;
        aFrame.left = 0;
        aFrame.right = canvas.getWidth();
        aFrame.bottom = canvas.getHeight();
        BackgroundGrafico.drawOrangeBlob(canvas, aFrame, BackgroundGrafico.ResizingBehavior.Stretch);
    }
}

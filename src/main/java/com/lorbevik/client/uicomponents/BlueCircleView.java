/*
 * Custom view that, on every draw, fills its canvas bounds with BackgroundGrafico.drawTealBlob,
 * using Stretch resizing.
 */
package com.lorbevik.client.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorbevik.client.uicomponents.stylekit.backgroundgraph.BackgroundGrafico;

public class BlueCircleView extends View {
    public BlueCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: a 64×64 canvas gives a frame from (0,0) to (64,64).
        RectF aFrame = new RectF();
        aFrame.top = 0;
        aFrame.left = 0;
        aFrame.right = canvas.getWidth();
        aFrame.bottom = canvas.getHeight();
        BackgroundGrafico.drawTealBlob(canvas, aFrame, BackgroundGrafico.ResizingBehavior.Stretch);
    }
}

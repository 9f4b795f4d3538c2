/*
 * Custom view that, on every draw, gives BackgroundDetail.drawAmber a frame equal to the full
 * canvas, with Stretch resizing.
 */
package com.lorbevik.client.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorbevik.client.uicomponents.stylekit.backgrounddetail.BackgroundDetail;

public class BackgroundOrangeView extends View {
    public BackgroundOrangeView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: a 300×120 canvas yields the frame left 0, top 0, right 300, bottom 120.
        RectF aFrame = new RectF();
        aFrame.top = 0;
        aFrame.left = 0;
        aFrame.right = canvas.getWidth();
        aFrame.bottom = canvas.getHeight();
        BackgroundDetail.drawAmber(canvas, aFrame, BackgroundDetail.ResizingBehavior.Stretch);
    }
}

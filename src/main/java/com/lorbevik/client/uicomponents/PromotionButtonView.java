/*
 * Custom view that, on every draw, passes StyleKitName2.drawGradientOval a frame covering the full
 * canvas, with Stretch resizing.
 */
package com.lorbevik.client.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorbevik.client.uicomponents.stylekit.stylekit2.StyleKitName2;

public class PromotionButtonView extends View {
    /**
     * This single constructor takes an AttributeSet, the form layout inflation uses.
     */
    public PromotionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF aFrame = new RectF();
        aFrame.top = 0;
        aFrame.left = 0;
        aFrame.right = canvas.getWidth();
        aFrame.bottom = canvas.getHeight();
        StyleKitName2.drawGradientOval(canvas, aFrame, StyleKitName2.ResizingBehavior.Stretch);
    }
}

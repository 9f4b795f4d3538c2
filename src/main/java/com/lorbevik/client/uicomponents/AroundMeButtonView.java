/*
 * Custom view that, on every draw, passes a frame covering its whole canvas to
 * StyleKitName3.drawGradientOval with Stretch resizing.
 */
package com.lorbevik.client.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorbevik.client.uicomponents.stylekit.stylekit3.StyleKitName3;

public class AroundMeButtonView extends View {
    /**
     * This is the only constructor, and it takes an AttributeSet, the form used when a layout
     * inflates the view.
     */
    public AroundMeButtonView(Context context, AttributeSet attrs) {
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
        StyleKitName3.drawGradientOval(canvas, aFrame, StyleKitName3.ResizingBehavior.Stretch);
    }
}

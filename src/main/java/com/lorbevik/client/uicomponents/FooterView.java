/*
 * Custom view that, on every draw, renders StyleKitName4.drawPhoneScreen into a frame spanning the
 * full canvas, with Stretch resizing.
 */
package com.lorbevik.client.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorbevik.client.uicomponents.stylekit.stylekit4.StyleKitName4;

public class FooterView extends View {
    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The frame is rebuilt on each draw from the current canvas width and height.
        RectF aFrame = new RectF();

        aFrame.top = 0;
        aFrame.left = 0;
        aFrame.right = canvas.getWidth();
        aFrame.bottom = canvas.getHeight();

        StyleKitName4.drawPhoneScreen(canvas, aFrame, StyleKitName4.ResizingBehavior.Stretch);
    }
}

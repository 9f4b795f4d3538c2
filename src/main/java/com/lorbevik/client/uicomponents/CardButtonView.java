/*
 * Custom view that, on every draw, passes StyleKitName1.drawShape a frame covering the whole
 * canvas, with Stretch resizing.
 */
package com.lorbevik.client.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorbevik.client.uicomponents.stylekit.stylekit1.StyleKitName1;

public class CardButtonView extends View {
    /**
     * The only constructor takes an AttributeSet, matching layout inflation.
     */
    public CardButtonView(Context context, AttributeSet attrs) {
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
        StyleKitName1.drawShape(canvas, aFrame, StyleKitName1.ResizingBehavior.Stretch);
    }
}

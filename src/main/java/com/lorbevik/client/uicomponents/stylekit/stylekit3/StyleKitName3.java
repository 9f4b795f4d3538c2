/*
 * Draws an oval filled with a three-stop linear gradient, fitted into a caller's frame. resizeRect
 * first places the 140-unit design bounds inside the frame according to the chosen
 * ResizingBehavior. drawGradientOval then translates and scales the canvas so the oval is laid out
 * in a fixed 1400-unit square. All drawing objects are static StyleResources fields that every
 * call reuses and overwrites.
 */
package com.lorbevik.client.uicomponents.stylekit.stylekit3;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class StyleKitName3 {

    public enum ResizingBehavior {
        AspectFit, /// The content is proportionally resized to fit into the target rectangle.
        AspectFill, /// The content is proportionally resized to completely fill the target rectangle.
        Stretch, /// The content is stretched to match the entire target rectangle.
        Center /// The content is centered in the target rectangle, but it is NOT resized.
    }

    public static void drawGradientOval(Canvas canvas, RectF frame, ResizingBehavior resizingBehavior)
     {
        // Local variable objects
        Paint fillPaint = StyleResources.fillPaint;
        int middleColor = Color.argb(255, 34, 214, 201);
        int startColor = Color.argb(255, 27, 198, 224);
        int endColor = Color.argb(255, 43, 232, 178);
        // The middle stop at 0.44 puts the second color slightly before the halfway point of the
        // gradient line; the spec is built once and kept for later calls.
        GradientSpec gradient = StyleResources.gradientSpec == null ? StyleResources.gradientSpec = new GradientSpec(new int[]{startColor, middleColor, endColor}, new float[]{0.0f, 0.44f, 1.0f}) : StyleResources.gradientSpec;

        // Resize Behavior: Resize to Target Rectangle
        canvas.save();
        RectF resizedFrame = StyleResources.targetRect;
        resizeRect(resizingBehavior, StyleResources.designBounds, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 1400, resizedFrame.height() / 1400);

        // Oval
        RectF ovalRect = StyleResources.ovalRect;
        ovalRect.set(0, 0, 1400, 1400);
        Path ovalPath = StyleResources.ovalPath;
        ovalPath.reset();
        ovalPath.addOval(ovalRect, Path.Direction.CW);

        // reset clears any shader or color left on the shared paint by an earlier draw before it
        // is configured again.
        fillPaint.reset();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // The gradient runs from lower left toward upper right in the 1400-unit space; the canvas
        // scale applies to the shader too, so these coordinates need no change for different frame
        // sizes.
        fillPaint.setShader(StyleResources.gradientCache.getOrCreate(gradient, 172.2f, 1300.6f, 1164.8f, 183.4f));

        canvas.drawPath(ovalPath, fillPaint);

        // Restore the state
        canvas.restore();

    }

    public static void resizeRect(ResizingBehavior resizingBehavior, RectF rect, RectF target, RectF  result) {
        // With no target, or a target equal to the design bounds, the bounds are copied into
        // result unchanged.
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }

        // Stretch copies the target exactly, so the two axes may scale by different amounts.
        if (resizingBehavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }

        float xRatio = Math.abs(target.width() / rect.width());
        float yRatio = Math.abs(target.height() / rect.height());
        float scale = 0.0f;

        switch (resizingBehavior) {
            case AspectFit:
                scale = Math.min(xRatio, yRatio);
                break;
            case AspectFill:
                scale = Math.max(xRatio, yRatio);
                break;
            case Center:
                // Center keeps scale 1, so a 140x140 design in a 300x200 target becomes
                // (80,30,220,170).
                scale = 1f;
                break;
        }

        float newWidth = Math.abs(rect.width() * scale);
        float newHeight = Math.abs(rect.height() * scale);
        result.set(target.centerX() - newWidth / 2,
                target.centerY() - newHeight / 2,
                target.centerX() + newWidth / 2,
                target.centerY() + newHeight / 2);
    }

    private static class StyleResources {
        /// Gradient Declarations
        private static GradientSpec gradientSpec = null;

        private static Paint fillPaint = new Paint();

        /// Local Storage
        private static RectF designBounds = new RectF(0, 0, 140, 140);
        private static RectF targetRect = new RectF();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();

        private static GradientCache gradientCache = new GradientCache();
    }
}

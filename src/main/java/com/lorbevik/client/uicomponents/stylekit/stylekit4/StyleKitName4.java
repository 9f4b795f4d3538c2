/*
 * Draws a 375x812 screen background: a vertical gradient rectangle with a white, wave-edged shape
 * over its upper part, fitted into a caller's frame. drawPhoneScreen uses resizeRect to place the
 * design bounds in the frame. It scales the canvas so the drawing can use design units directly,
 * and clips to the design rectangle while drawing. Drawing objects are static StyleResources
 * fields that each call reuses and overwrites.
 */
package com.lorbevik.client.uicomponents.stylekit.stylekit4;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class StyleKitName4 {

    public enum ResizingBehavior {
        AspectFit, /// The content is proportionally resized to fit into the target rectangle.
        AspectFill, /// The content is proportionally resized to completely fill the target rectangle.
        Stretch, /// The content is stretched to match the entire target rectangle.
        Center /// The content is centered in the target rectangle, but it is NOT resized.
    }

    public static void drawPhoneScreen(Canvas canvas, RectF frame, ResizingBehavior resizingBehavior)
     {
        // Local variable objects
        Paint fillPaint = StyleResources.fillPaint;
        int startColor = Color.argb(255, 93, 225, 255);
        int endColor = Color.argb(255, 194, 91, 244);
        GradientSpec gradient = StyleResources.gradientSpec == null ? StyleResources.gradientSpec = new GradientSpec(new int[]{startColor, endColor}, new float[]{0.0f, 1.0f}) : StyleResources.gradientSpec;

        // Resize Behavior: Resize to Target Rectangle
        canvas.save();
        RectF resizedFrame = StyleResources.targetRect;
        resizeRect(resizingBehavior, StyleResources.designBounds, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Width and height are scaled separately; under AspectFit or AspectFill both factors are
        // equal because resizeRect keeps the 375:812 shape, while Stretch can distort it.
        canvas.scale(resizedFrame.width() / 375, resizedFrame.height() / 812);

        // Container Masking
        RectF frameRect = StyleResources.frameRect;
        frameRect.set(0, 0, 375, 812);

        // This second save pairs with the first restore below, which removes the clip; the last
        // restore then removes the translate and scale.
        canvas.save();
        Path clipPath = StyleResources.clipPath;
        clipPath.reset();
        clipPath.addRect(frameRect, Path.Direction.CW);
        canvas.clipPath(clipPath);

        RectF contentRect = StyleResources.contentRect;
        contentRect.set(0, 0, 375, 812);

        Path contentPath = StyleResources.contentPath;
        contentPath.reset();
        contentPath.addRect(contentRect, Path.Direction.CW);

        fillPaint.reset();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // The gradient is vertical from y 609.81, so everything above that shows the start color
        // under CLAMP; it ends below the 812 bottom, so at the bottom edge it is only about 0.78
        // of the way, (812-609.81)/259.03.
        fillPaint.setShader(StyleResources.gradientCache.getOrCreate(gradient, 187.5f, 609.81f, 187.5f, 868.84f));
        canvas.drawPath(contentPath, fillPaint);

        // Bezier
        StyleResources.waveRect.set(0, 0, 375, 691.8f);
        Path wavePath = StyleResources.wavePath;
        wavePath.reset();
        wavePath.moveTo(375, 691.21f);
        wavePath.lineTo(375, 0);
        wavePath.lineTo(0, 0);
        wavePath.lineTo(0, 691.8f);
        // The bottom edge curves from 691.8 at the left up to about 663 near the middle and back
        // down to 691.21 at the right, leaving the gradient visible beneath it.
        wavePath.cubicTo(0, 691.8f, 61.27f, 663.21f, 194.98f, 663);
        wavePath.cubicTo(328.7f, 662.79f, 375, 691.21f, 375, 691.21f);
        wavePath.close();
        // The paint is reset again so the gradient shader set above does not apply to the white
        // fill.
        fillPaint.reset();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        canvas.drawPath(wavePath, fillPaint);

        // Container MaskingEnd
        canvas.restore();

        // Restore the state
        canvas.restore();

    }

    public static void resizeRect(ResizingBehavior resizingBehavior, RectF rect, RectF target, RectF  result) {
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }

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
                // AspectFill uses the larger ratio, so a 375x812 design in a 400x400 target scales
                // by about 1.07 and, at about 866 high, overflows the target vertically.
                scale = Math.max(xRatio, yRatio);
                break;
            case Center:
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
        private static RectF designBounds = new RectF(0, 0, 375, 812);
        private static RectF targetRect = new RectF();
        private static RectF frameRect = new RectF();
        private static Path clipPath = new Path();
        private static RectF contentRect = new RectF();
        private static Path contentPath = new Path();
        private static GradientCache gradientCache = new GradientCache();
        private static RectF waveRect = new RectF();
        private static Path wavePath = new Path();
    }
}

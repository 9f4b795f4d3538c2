/*
 * Draws one oval filled with a three-stop linear gradient into a frame on an Android Canvas.
 * drawShape saves the canvas and gets a target rectangle from resizeRect, based on a 140x140
 * design box. It then translates and scales so that a 1400-unit oval fills that rectangle, draws
 * the oval, and restores the canvas. ShapeCache keeps the Paint, Path, rectangles, spec and
 * gradient cache as statics, so repeated draws reuse them and the LinearGradient is built once.
 */
package com.lorbevik.client.uicomponents.stylekit.stylekit1;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class StyleKitName1 {

    /**
     * Reused by every drawShape call; only gradient and shaderCache carry anything from one call
     * to the next.
     */
    private static class ShapeCache {
        private static Paint paint = new Paint();
        private static LinearGradientSpec gradient = null;
        private static RectF defaultRect = new RectF(0, 0, 140, 140);
        private static RectF targetRect = new RectF();
        private static RectF sourceRect = new RectF();
        private static Path path = new Path();

        private static LinearGradientCache shaderCache = new LinearGradientCache();
    }

    /**
     * A separate enum from the one in BackgroundGrafico; the resizeRect here accepts only this
     * one.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    };

    /**
     * Fills an oval with the linear gradient inside frame; the canvas transform is restored before
     * returning.
     */
    public static void drawShape(
        Canvas context,
        RectF frame,
        ResizingBehavior resizing
    ) {
        final Paint paint = ShapeCache.paint;

        final int endColor = Color.argb(255, 255, 121, 66);
        final int middleColor = Color.argb(255, 248, 91, 98);
        final int startColor = Color.argb(255, 244, 72, 120);

        if (ShapeCache.gradient == null) {
            ShapeCache.gradient =
                    new LinearGradientSpec(
                            new int[] { startColor, middleColor, endColor },
                            new float[] { 0f, 0.37f, 1f });
        }
        final LinearGradientSpec gradient = ShapeCache.gradient;
        final RectF defaultRect = ShapeCache.defaultRect;
        final RectF targetRect = ShapeCache.targetRect;
        final RectF sourceRect = ShapeCache.sourceRect;
        final Path path = ShapeCache.path;
        final LinearGradientCache shaderCache = ShapeCache.shaderCache;
        float scaleX;
        float scaleY;

        context.save();

        // The target is sized from the 140-unit design box, but the drawing uses 1400 units; with
        // no frame the target is 140x140, the scale is 140 / 1400 = 0.1, and the oval ends up 140
        // units wide.
        resizeRect(resizing, defaultRect, frame, targetRect);
        context.translate(targetRect.left, targetRect.top);
        // The oval is drawn in a 1400x1400 space
        scaleX = targetRect.width() / 1400f;
        scaleY = targetRect.height() / 1400f;
        context.scale(scaleX, scaleY);

        // Oval Drawing
        sourceRect.set(0, 0, 1400, 1400);

        path.reset();
        path.addOval(sourceRect, Path.Direction.CW);

        // Reset clears the previous call's shader and flags from the shared Paint.
        paint.reset();
        {
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        paint.setStyle(Paint.Style.FILL);
        {
            // The gradient line runs from (236.6, 1458.8) near the bottom-left to (1304.8, -63)
            // near the top-right, and both ends lie outside the 1400 box vertically.
            paint.setShader(
                    shaderCache.getGradient(
                            gradient,
                            236.6f,
                            1458.8f,
                            1304.8f,
                            -63f
                    )
            );
        }
        context.drawPath(path, paint);

        context.restore();
    }

    /**
     * Example with the 140x140 box and a 280x70 frame: widthRatio is 2 and heightRatio is 0.5, so
     * AspectFit scales by 0.5 to 70x70 and AspectFill scales by 2 to 280x280, each centred on the
     * frame.
     */
    public static void resizeRect(
        ResizingBehavior resizing,
        RectF defaultRect,
        RectF frame,
        RectF targetRect
    ) {

        if (defaultRect.equals(frame) || frame == null) {
            targetRect.set(defaultRect);
            return;
        }

        if (resizing == ResizingBehavior.Stretch) {
            targetRect.set(frame);
            return;
        }

        // Math.abs keeps the ratios positive when the frame is inverted.
        final float widthRatio = Math.abs(frame.width() / defaultRect.width());
        final float heightRatio = Math.abs(frame.height() / defaultRect.height());

        final float scale;
        switch (resizing) {
            case AspectFit:
                scale = Math.min(widthRatio, heightRatio);
                break;
            case AspectFill:
                scale = Math.max(widthRatio, heightRatio);
                break;
            case Center:
                scale = 1f;
                break;
            default:
                scale = 0;
                break;
        }
        float scaledW = Math.abs(defaultRect.width() * scale);
        float scaledH = Math.abs(defaultRect.height() * scale);
        // For that 280x70 frame at (0,0), the centre is (140,35), so AspectFit gives
        // (105,0,175,70).
        targetRect.set(frame.centerX() - scaledW / 2,
                frame.centerY() - scaledH / 2,
                frame.centerX() + scaledW / 2,
                frame.centerY() + scaledH / 2);
    }

}

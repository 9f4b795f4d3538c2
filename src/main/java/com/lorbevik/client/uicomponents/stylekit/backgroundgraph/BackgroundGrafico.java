/*
 * Draws four gradient-filled circles on an Android Canvas, one per public draw method, each fitted
 * into a frame the caller passes. Every draw method follows the same order: save the canvas, let
 * resizeRect turn the 266x266 design box and the frame into a target rectangle, translate and
 * scale the canvas onto that rectangle, fill an oval with a radial shader, and restore the canvas.
 * Each method keeps its Paint, Path, rectangles, gradient spec and shader cache in its own nested
 * static holder. Repeated draws therefore reuse the same objects and the same shader.
 */
package com.lorbevik.client.uicomponents.stylekit.backgroundgraph;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BackgroundGrafico {

    /**
     * Scratch objects for drawPinkBlob alone; each call overwrites them, and only gradient and
     * shaderCache carry anything from one call to the next.
     */
    private static class PinkCache {
        private static Paint paint = new Paint();
        /**
         * Built on the first drawPinkBlob call and kept, so the shader cache is handed the same
         * spec every time and does not rebuild.
         */
        private static RadialGradientSpec gradient = null;
        /**
         * Design-space box of the artwork; resizeRect fits it into the frame, and the canvas scale
         * divides by its size.
         */
        private static RectF defaultRect = new RectF(0, 0, 266, 266);
        private static RectF targetRect = new RectF();
        private static RectF sourceRect = new RectF();
        private static Path path = new Path();

        /**
         * Holds the last RadialGradient built for this blob; drawPinkBlob always passes the same
         * centre and radii, so one shader serves every call.
         */
        private static RadialGradientCache shaderCache = new RadialGradientCache();
    }

    /**
     * Same role as PinkCache, for drawPurpleBlob.
     */
    private static class PurpleCache {
        private static Paint paint = new Paint();
        private static RadialGradientSpec gradient = null;
        private static RectF defaultRect = new RectF(0, 0, 266, 266);
        private static RectF targetRect = new RectF();
        private static RectF sourceRect = new RectF();
        private static Path path = new Path();

        private static RadialGradientCache shaderCache = new RadialGradientCache();
    }

    /**
     * Same role as PinkCache, for drawTealBlob.
     */
    private static class TealCache {
        private static Paint paint = new Paint();
        private static RadialGradientSpec gradient = null;
        private static RectF defaultRect = new RectF(0, 0, 266, 266);
        private static RectF targetRect = new RectF();
        private static RectF sourceRect = new RectF();
        private static Path path = new Path();

        private static RadialGradientCache shaderCache = new RadialGradientCache();
    }

    /**
     * Same role as PinkCache, for drawOrangeBlob.
     */
    private static class OrangeCache {
        private static Paint paint = new Paint();
        private static RadialGradientSpec gradient = null;
        private static RectF defaultRect = new RectF(0, 0, 266, 266);
        private static RectF targetRect = new RectF();
        private static RectF sourceRect = new RectF();
        private static Path path = new Path();

        private static RadialGradientCache shaderCache = new RadialGradientCache();
    }

    /**
     * How resizeRect places the design box in a frame: AspectFit and AspectFill keep its
     * proportions and centre it, Stretch takes the frame exactly, and Center keeps the design size
     * and only centres it.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    };

    /**
     * Fills a 266-unit circle with a three-stop radial gradient centred at (133,133), mapped into
     * frame by resizing. A null frame, or one equal to the design box, draws at (0,0) with size
     * 266.
     */
    public static void drawPinkBlob(
        Canvas context,
        RectF frame,
        ResizingBehavior resizing
    ) {
        final Paint paint = PinkCache.paint;

        final int endColor = Color.argb(255, 244, 72, 120);
        final int middleColor = Color.argb(255, 248, 91, 98);
        final int startColor = Color.argb(255, 255, 121, 66);

        // Only the first call builds the spec; the colour ints above are recomputed on each call
        // but are not read again once it exists.
        if (PinkCache.gradient == null) {
            PinkCache.gradient =
                    new RadialGradientSpec(
                            new int[] { startColor, middleColor, endColor },
                            new float[] { 0f, 0.65f, 1f });
        }
        final RadialGradientSpec gradient = PinkCache.gradient;
        final RectF defaultRect = PinkCache.defaultRect;
        final RectF targetRect = PinkCache.targetRect;
        final RectF sourceRect = PinkCache.sourceRect;
        final Path path = PinkCache.path;
        final RadialGradientCache shaderCache = PinkCache.shaderCache;
        float scaleX;
        float scaleY;

        // Saved so that restore at the end undoes the translate and scale below.
        context.save();

        // Example: a frame of (0,0,532,266) with AspectFit gives targetRect (133,0,399,266), so
        // the translate is (133,0) and both scales are 266/266 = 1.
        resizeRect(resizing, defaultRect, frame, targetRect);
        context.translate(targetRect.left, targetRect.top);
        // Dividing by the design size maps design coordinates 0..266 onto the target; with Stretch
        // and a 532x266 frame, scaleX is 2 and scaleY is 1, so the circle becomes an ellipse.
        scaleX = targetRect.width() / defaultRect.width();
        scaleY = targetRect.height() / defaultRect.height();
        context.scale(scaleX, scaleY);

        // Oval Drawing
        sourceRect.set(0, 0, 266, 266);
        // The path is shared across calls, so it is cleared before the oval that covers the whole
        // design box is added.
        path.reset();
        path.addOval(sourceRect, Path.Direction.CW);

        // The Paint is shared too; reset drops the previous draw's shader and settings before
        // anti-aliasing and fill are applied.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        {
            // With inner radius 0, createGradient keeps the stops as they are; the rim at radius
            // 133 falls at 133 / 162.79 = 0.82, past the 0.65 stop, so the edge shows a mix of
            // middleColor and endColor.
            paint.setShader(
                    shaderCache.getShader(
                            gradient,
                            133f,
                            133f,
                            0f,
                            133f,
                            133f,
                            162.79f));
        }
        context.drawPath(path, paint);

        // Pairs with the save above; without it the caller's canvas would stay translated and
        // scaled.
        context.restore();
    }

    /**
     * Same steps as drawPinkBlob, with a two-stop gradient and an outer radius of 273.98.
     */
    public static void drawPurpleBlob(
        Canvas context,
        RectF frame,
        ResizingBehavior resizing
    ) {
        final Paint paint = PurpleCache.paint;

        final int startColor = Color.argb(255, 183, 33, 255);
        final int endColor = Color.argb(255, 96, 137, 254);

        if (PurpleCache.gradient == null) {
            PurpleCache.gradient =
                    new RadialGradientSpec(
                            new int[] { startColor, endColor },
                            new float[] { 0f, 1f });
        }
        final RadialGradientSpec gradient = PurpleCache.gradient;
        final RectF defaultRect = PurpleCache.defaultRect;
        final RectF targetRect = PurpleCache.targetRect;
        final RectF sourceRect = PurpleCache.sourceRect;
        final Path path = PurpleCache.path;
        final RadialGradientCache shaderCache = PurpleCache.shaderCache;
        float scaleX;
        float scaleY;

        context.save();

        resizeRect(resizing, defaultRect, frame, targetRect);
        context.translate(targetRect.left, targetRect.top);
        scaleX = targetRect.width() / defaultRect.width();
        scaleY = targetRect.height() / defaultRect.height();
        context.scale(scaleX, scaleY);

        // Oval Drawing
        sourceRect.set(0, 0, 266, 266);
        path.reset();
        path.addOval(sourceRect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        {
            // The rim at radius 133 falls at 133 / 273.98 = 0.49 of the gradient, so the edge
            // colour is about halfway from startColor to endColor.
            paint.setShader(
                    shaderCache.getShader(
                            gradient,
                            133f,
                            133f,
                            0f,
                            133f,
                            133f,
                            273.98f));
        }
        context.drawPath(path, paint);

        context.restore();
    }

    /**
     * Same steps as drawPinkBlob, with three stops and an outer radius of 304.04.
     */
    public static void drawTealBlob(
        Canvas context,
        RectF frame,
        ResizingBehavior resizing
    ) {
        final Paint paint = TealCache.paint;

        final int startColor = Color.argb(255, 43, 232, 178);
        final int endColor = Color.argb(255, 27, 198, 224);
        final int middleColor = Color.argb(255, 34, 214, 201);

        if (TealCache.gradient == null) {
            TealCache.gradient =
                    new RadialGradientSpec(
                            new int[] { startColor, middleColor, endColor },
                            new float[] { 0f, 0.44f, 1f });
        }
        final RadialGradientSpec gradient = TealCache.gradient;
        final RectF defaultRect = TealCache.defaultRect;
        final RectF targetRect = TealCache.targetRect;
        final RectF sourceRect = TealCache.sourceRect;
        final Path path = TealCache.path;
        final RadialGradientCache shaderCache = TealCache.shaderCache;
        float scaleX;
        float scaleY;

        context.save();

        resizeRect(resizing, defaultRect, frame, targetRect);
        context.translate(targetRect.left, targetRect.top);
        scaleX = targetRect.width() / defaultRect.width();
        scaleY = targetRect.height() / defaultRect.height();
        context.scale(scaleX, scaleY);

        // Oval Drawing
        sourceRect.set(0, 0, 266, 266);
        path.reset();
        path.addOval(sourceRect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        {
            // The rim sits at about 133 / 304.04 = 0.44, right at the middle stop, so middleColor is
            // the outermost colour seen.
            paint.setShader(
                    shaderCache.getShader(
                            gradient,
                            133f,
                            133f,
                            0f,
                            133f,
                            133f,
                            304.04f));
        }
        context.drawPath(path, paint);

        context.restore();
    }

    /**
     * Same steps as drawPinkBlob, with three stops and an outer radius of 263.87.
     */
    public static void drawOrangeBlob(
        Canvas context,
        RectF frame,
        ResizingBehavior resizing
    ) {
        final Paint paint = OrangeCache.paint;

        final int startColor = Color.argb(255, 255, 136, 52);
        final int middleColor = Color.argb(255, 255, 169, 50);
        final int endColor = Color.argb(255, 255, 193, 50);

        if (OrangeCache.gradient == null) {
            OrangeCache.gradient =
                    new RadialGradientSpec(
                            new int[] { startColor, middleColor, endColor },
                            new float[] { 0f, 0.58f, 1f });
        }
        final RadialGradientSpec gradient = OrangeCache.gradient;
        final RectF defaultRect = OrangeCache.defaultRect;
        final RectF targetRect = OrangeCache.targetRect;
        final RectF sourceRect = OrangeCache.sourceRect;
        final Path path = OrangeCache.path;
        final RadialGradientCache shaderCache = OrangeCache.shaderCache;
        float scaleX;
        float scaleY;

        context.save();

        resizeRect(resizing, defaultRect, frame, targetRect);
        context.translate(targetRect.left, targetRect.top);
        scaleX = targetRect.width() / defaultRect.width();
        scaleY = targetRect.height() / defaultRect.height();
        context.scale(scaleX, scaleY);

        // Oval Drawing
        sourceRect.set(0, 0, 266, 266);
        path.reset();
        path.addOval(sourceRect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        {
            // The rim falls at 133 / 263.87 = 0.50, before the 0.58 middle stop, so the circle
            // never fully reaches middleColor and endColor is not shown.
            paint.setShader(
                    shaderCache.getShader(
                            gradient,
                            133f,
                            133f,
                            0f,
                            133f,
                            133f,
                            263.87f));
        }
        context.drawPath(path, paint);

        context.restore();
    }

    /**
     * Writes into targetRect the rectangle the design box should fill inside frame, and only reads
     * defaultRect and frame. A null frame, or one equal to defaultRect, yields defaultRect. In
     * other cases resizing must not be null, because switching on a null enum throws
     * NullPointerException.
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

        // Math.abs keeps the ratios positive for an inverted frame (left > right), so the result
        // is still an ordered rectangle.
        final float widthRatio = Math.abs(frame.width() / defaultRect.width());
        final float heightRatio = Math.abs(frame.height() / defaultRect.height());

        final float scale;
        // Example with a 266x266 design box and a 532x266 frame: widthRatio is 2 and heightRatio
        // is 1. AspectFit picks 1 and fits inside the frame, AspectFill picks 2 and covers it, and
        // Center keeps 1.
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
        // Centres the scaled box on the frame centre; the AspectFill case above gives
        // (0,-133,532,399), which spills past the frame, and nothing here clips it.
        targetRect.set(frame.centerX() - scaledW / 2,
                frame.centerY() - scaledH / 2,
                frame.centerX() + scaledW / 2,
                frame.centerY() + scaledH / 2);
    }

}

/*
 * Paints four full-size linear-gradient backgrounds, each designed in a fixed 375 by 812 space and
 * mapped onto the caller's target rectangle. Each draw method builds its ColorGradient once and
 * keeps it in its own holder class. It then uses fitRect to turn the resizing mode into an output
 * rectangle, translates and scales the canvas so the design space lands there, clips to the design
 * rectangle and fills it with a shader from the holder's GradientCache. The holders keep mutable
 * Paint, Path and RectF objects that every call reuses, so calls must not overlap.
 */
package com.lorbevik.client.uicomponents.stylekit.backgrounddetail;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BackgroundDetail {

    public enum ResizingBehavior {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center, //!< The content is centered in the target rectangle, but it is NOT resized.
    };

    /**
     * Along the shader axis from (173.63, -342.66) to (154.13, 995.51), the top centre of the
     * rectangle projects to about 0.26 and the bottom centre to about 0.86. The fill therefore
     * shows only a blend between startColor and endColor, with neither pure end visible.
     */
    public static void drawViolet(Canvas canvas,
                                  RectF targetFrame,
                                  ResizingBehavior resizing) {

        // Shared Paint. The reset further down clears the shader and flags left by the previous
        // call before new ones are applied.
        Paint paint = VioletGradientHolder.paint;
        int endColor = Color.argb(255, 183, 33, 255);
        int startColor = Color.argb(255, 96, 137, 254);

        ColorGradient gradient = VioletGradientHolder.gradient;
        // Built only on the first call. Later calls reuse the stored instance, which also lets the
        // GradientCache keep returning its existing shader.
        if (gradient == null) {
            gradient = new ColorGradient(new int[] {startColor, endColor}, new float[] {0.0f, 1.0f});
            VioletGradientHolder.gradient = gradient;
        }

        // This outer save pairs with the final restore, which undoes the translate and scale so
        // the caller's canvas is left as it was.
        canvas.save();

        // Resize to Target Frame
        RectF backgroundRect = VioletGradientHolder.targetRect;
        // backgroundRect is the holder's reused RectF, overwritten here with where the 375 by 812
        // design should land.
        fitRect(resizing, VioletGradientHolder.bounds, targetFrame, backgroundRect);

        canvas.translate(backgroundRect.left, backgroundRect.top);
        // Maps design units onto backgroundRect. Example: Stretch into 1080 by 1920 gives factors
        // of 2.88 and about 2.36, while AspectFit makes both factors equal to the smaller ratio.
        canvas.scale(backgroundRect.width() / 375f, backgroundRect.height() / 812f);

        // Rectangle
        RectF rectF = VioletGradientHolder.sourceRect;
        rectF.set(0.0f, 0.0f, 375.0f, 812.0f);

        // This inner save scopes the clip below and is undone by the first of the two restores.
        canvas.save();

        VioletGradientHolder.clipPath.reset();
        VioletGradientHolder.clipPath.addRect(rectF, Path.Direction.CW);
        // The clip is in design units, so under AspectFill it still covers the whole scaled
        // design, which can extend past targetFrame.
        canvas.clipPath(VioletGradientHolder.clipPath);

        RectF rectangleRect = VioletGradientHolder.clipRect;
        rectangleRect.set(0.0f, 0.0f, 375.0f, 812.0f);

        Path rectanglePath = VioletGradientHolder.rectPath;
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The endpoints are constant and the gradient is the same object, so the cache builds the
        // LinearGradient on the first call and returns that same shader afterwards.
        paint.setShader(VioletGradientHolder.cache.shaderFor(gradient, 173.63f, -342.66f, 154.13f, 995.51f));
        canvas.drawPath(rectanglePath, paint);

        canvas.restore();
        canvas.restore();
    }

    /**
     * Scratch objects for this drawing, kept in static fields so that draws allocate nothing after
     * the first. bounds is the fixed design rectangle that fitRect receives as its source.
     */
    private static class VioletGradientHolder {
        private static Paint paint = new Paint();
        private static ColorGradient gradient = null;
        private static RectF bounds = new RectF(0.0f, 0.0f, 375.0f, 812.0f);
        private static RectF targetRect = new RectF();
        private static RectF sourceRect = new RectF();
        private static Path clipPath = new Path();
        private static RectF clipRect = new RectF();
        private static Path rectPath = new Path();
        private static GradientCache cache = new GradientCache();
    }

    /**
     * Three stops, with middleColor at 0.37. The axis from (167.25, -192.44) to (187.5, 1526.56)
     * extends well below the rectangle: the top centre projects to about 0.11 and the bottom
     * centre to about 0.58. The middle stop falls inside the fill, while the pure endColor at 1 is
     * reached only below it.
     */
    public static void drawCoral(Canvas canvas,
                                  RectF targetFrame,
                                  ResizingBehavior resizing) {

        Paint paint = CoralGradientHolder.paint;
        int endColor = Color.argb(255, 255, 121, 66);
        int middleColor = Color.argb(255, 248, 91, 98);
        int startColor = Color.argb(255, 244, 72, 120);

        ColorGradient gradient = CoralGradientHolder.gradient;
        if (gradient == null) {
            gradient = new ColorGradient(new int[] {startColor, middleColor, endColor}, new float[] {0f, 0.37f, 1.0f});
            CoralGradientHolder.gradient = gradient;
        }

        canvas.save();

        // Resize to Target Frame
        RectF backgroundRect = CoralGradientHolder.targetRect;
        fitRect(resizing, CoralGradientHolder.bounds, targetFrame, backgroundRect);

        canvas.translate(backgroundRect.left, backgroundRect.top);
        canvas.scale(backgroundRect.width() / 375f, backgroundRect.height() / 812f);

        // Rectangle
        RectF rectF = CoralGradientHolder.sourceRect;
        rectF.set(0.0f, 0.0f, 375.0f, 812.0f);

        canvas.save();

        Path clipPath = CoralGradientHolder.clipPath;
        clipPath.reset();
        clipPath.addRect(rectF, Path.Direction.CW);
        canvas.clipPath(clipPath);

        RectF rectangleRect = CoralGradientHolder.clipRect;
        rectangleRect.set(0, 0, 375, 812);

        Path rectanglePath = CoralGradientHolder.rectPath;
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(CoralGradientHolder.cache.shaderFor(gradient, 167.25f, -192.44f, 187.5f, 1526.56f));
        canvas.drawPath(rectanglePath, paint);

        canvas.restore();
        canvas.restore();
    }


    /**
     * Separate holder, so this drawing's gradient, paint and cached shader never overwrite those
     * of the violet drawing.
     */
    private static class CoralGradientHolder {
        private static Paint paint = new Paint();
        private static ColorGradient gradient = null;
        private static RectF bounds = new RectF(0.0f, 0.0f, 375.0f, 812.0f);
        private static RectF targetRect = new RectF();
        private static RectF sourceRect = new RectF();
        private static Path clipPath = new Path();
        private static RectF clipRect = new RectF();
        private static Path rectPath = new Path();
        private static GradientCache cache = new GradientCache();
    }


    /**
     * The middle color is the stop at 0.44.
     */
    public static void drawTeal(Canvas canvas,
                                 RectF targetFrame,
                                 ResizingBehavior resizing) {

        // Uses the same shader axis as drawCoral, so the visible range is again about 0.11 to
        // 0.58. The 0.44 middle stop sits about 70 percent of the way down the fill.
        Paint paint = TealGradientHolder.paint;
        int endColor = Color.argb(255, 43, 232, 178);
        int startColor = Color.argb(255, 27, 198, 224);
        int middleColor = Color.argb(255, 34, 214, 201);

        ColorGradient gradient = TealGradientHolder.gradient;
        if (gradient == null) {
            gradient = new ColorGradient(new int[] {startColor, middleColor, endColor}, new float[] {0f, 0.44f, 1.0f});
            TealGradientHolder.gradient = gradient;
        }

        canvas.save();

        // Resize to Target Frame
        RectF backgroundRect = TealGradientHolder.targetRect;
        fitRect(resizing, TealGradientHolder.bounds, targetFrame, backgroundRect);

        canvas.translate(backgroundRect.left, backgroundRect.top);
        canvas.scale(backgroundRect.width() / 375f, backgroundRect.height() / 812f);

        // Rectangle
        RectF rectF = TealGradientHolder.sourceRect;
        rectF.set(0.0f, 0.0f, 375.0f, 812.0f);

        canvas.save();

        Path clipPath = TealGradientHolder.clipPath;
        clipPath.reset();
        clipPath.addRect(rectF, Path.Direction.CW);
        canvas.clipPath(clipPath);

        RectF rectangleRect = TealGradientHolder.clipRect;
        rectangleRect.set(0, 0, 375, 812);

        Path rectanglePath = TealGradientHolder.rectPath;
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(TealGradientHolder.cache.shaderFor(gradient, 167.25f, -192.44f, 187.5f, 1526.56f));
        canvas.drawPath(rectanglePath, paint);

        canvas.restore();
        canvas.restore();
    }


    private static class TealGradientHolder {
        private static Paint paint = new Paint();
        private static ColorGradient gradient = null;
        private static RectF bounds = new RectF(0.0f, 0.0f, 375.0f, 812.0f);
        private static RectF targetRect = new RectF();
        private static RectF sourceRect = new RectF();
        private static Path clipPath = new Path();
        private static RectF clipRect = new RectF();
        private static Path rectPath = new Path();
        private static GradientCache cache = new GradientCache();
    }

    /**
     * The colors are declared in a different order here, but the stops still run start, middle,
     * end at 0, 0.46 and 1. Between the bottom at about 0.20 and the top at about 0.89, the 0.46
     * stop appears about 62 percent of the way down from the top.
     */
    public static void drawAmber(Canvas canvas,
                                RectF targetFrame,
                                ResizingBehavior resizing) {

        Paint paint = AmberGradientHolder.paint;
        int startColor = Color.argb(255, 255, 193, 50);
        int endColor = Color.argb(255, 255, 136, 52);
        int middleColor = Color.argb(255, 255, 169, 50);

        ColorGradient gradient = AmberGradientHolder.gradient;
        if (gradient == null) {
            gradient = new ColorGradient(new int[] {startColor, middleColor, endColor}, new float[] {0f, 0.46f, 1.0f});
            AmberGradientHolder.gradient = gradient;
        }

        canvas.save();

        // Resize to Target Frame
        RectF backgroundRect = AmberGradientHolder.targetRect;
        fitRect(resizing, AmberGradientHolder.bounds, targetFrame, backgroundRect);

        canvas.translate(backgroundRect.left, backgroundRect.top);
        canvas.scale(backgroundRect.width() / 375f, backgroundRect.height() / 812f);

        // Rectangle
        RectF rectF = AmberGradientHolder.sourceRect;
        rectF.set(0.0f, 0.0f, 375.0f, 812.0f);

        canvas.save();

        Path clipPath = AmberGradientHolder.clipPath;
        clipPath.reset();
        clipPath.addRect(rectF, Path.Direction.CW);
        canvas.clipPath(clipPath);

        RectF rectangleRect = AmberGradientHolder.clipRect;
        rectangleRect.set(0, 0, 375, 812);

        Path rectanglePath = AmberGradientHolder.rectPath;
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Position 0 (startColor) is at y 1043.42 below the rect and position 1 (endColor) is at y
        // -134.79 above it. The top edge therefore sits near 0.89 and the bottom near 0.20.
        paint.setShader(AmberGradientHolder.cache.shaderFor(gradient, 218.63f, 1043.42f, 223.50f, -134.79f));
        canvas.drawPath(rectanglePath, paint);

        canvas.restore();
        canvas.restore();
    }


    private static class AmberGradientHolder {
        private static Paint paint = new Paint();
        private static ColorGradient gradient = null;
        private static RectF bounds = new RectF(0.0f, 0.0f, 375.0f, 812.0f);
        private static RectF targetRect = new RectF();
        private static RectF sourceRect = new RectF();
        private static Path clipPath = new Path();
        private static RectF clipRect = new RectF();
        private static Path rectPath = new Path();
        private static GradientCache cache = new GradientCache();
    }



    /**
     * Writes into outRect where a source rectangle lands inside targetRect under the given mode,
     * leaving inRect and targetRect unchanged. A null or equal target yields inRect itself, and
     * Stretch yields the target. The other modes keep the source aspect ratio and centre the
     * result on the target.
     */
    public static void fitRect(ResizingBehavior mode,
                               RectF inRect,
                               RectF targetRect,
                               RectF outRect) {
        // The equals check runs first. A null targetRect makes RectF.equals return false, and the
        // null test then returns inRect.
        if (inRect.equals(targetRect) || targetRect == null) {
            outRect.set(inRect);
            return;
        }

        if (mode == ResizingBehavior.Stretch) {
            outRect.set(targetRect);
            return;
        }

        // Ratios of target size to source size. abs keeps them positive for inverted rects. For
        // example, 375 by 812 into 750 by 812 gives widthRatio 2 and heightRatio 1.
        float widthRatio = Math.abs(targetRect.width() / inRect.width());
        float heightRatio = Math.abs(targetRect.height() / inRect.height());

        float scale;

        // Example with source 375 by 812 and target 1080 by 1920: widthRatio is 2.88 and
        // heightRatio about 2.36. AspectFit uses 2.36, so the height fills and the width becomes
        // about 887. AspectFill uses 2.88, so the width fills and the height becomes about 2339.
        // Center keeps 375 by 812.
        switch (mode) {
            case AspectFit:
                scale = Math.min(widthRatio, heightRatio);
                break;
            case AspectFill:
                scale = Math.max(widthRatio, heightRatio);
                break;
            case Center:
                scale = 1;
                break;
            // Reached by no enum value, since Stretch returned earlier and every other mode has a
            // case. A scale of 0 would give an empty rectangle at the target centre.
            default:
                scale = 0;
                break;
        }

        float width = Math.abs(inRect.width() * scale);
        float height = Math.abs(inRect.height() * scale);

        // Centres the scaled size on the target. In the AspectFill example with the target at the
        // origin, the top becomes 960 - 1169.3 = -209.3, cropping equally above and below.
        outRect.set(targetRect.centerX() - width/2,
                targetRect.centerY() - height/2,
                targetRect.centerX() + width/2,
                targetRect.centerY() + height/2);
    }
}

/*
 * Sets the typeface of each view from one integer attribute: both constructors call
 * applyCustomFont after the base view is built, and it reads index 0 of
 * ThemeAttributes.attributeIds, defaulting to 0. getCachedTypeface looks that value up in a static
 * SparseArray shared by every instance. Only on a miss does createTypeface load the font file from
 * assets and store it, so each style is read from disk once per process. Values outside 0 to 16
 * throw IllegalArgumentException while the view is being built.
 */
package com.lorbevik.client.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorbevik.client.ThemeAttributes;

/**
 * TextView that applies a Roboto font chosen by its `typeface` attribute.
 * Loaded typefaces are cached per attribute value.
 */
public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    /**
     * Keyed by the attribute value 0 to 16; the initial capacity of 16 grows as needed, and
     * entries are never removed, so they stay for the life of the process.
     */
    private static final SparseArray<Typeface> typefaceCache = new SparseArray<>(16);

    /**
     * Maps 0 to 11 to Thin, Light, Regular, Medium, Bold and Black, each upright then italic; 12
     * to 15 map to Condensed Regular and Bold in both styles, and 16 maps to Condensed Light.
     */
    private Typeface createTypeface(Context c, int style) {
        Typeface typeface;
        final AssetManager assetManager = c.getAssets();
        switch (style) {
            case 0:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Thin.ttf");
                break;
            case 1:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-ThinItalic.ttf");
                break;
            case 2:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Light.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-LightItalic.ttf");
                break;
            case 4:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Regular.ttf");
                break;
            case 5:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Italic.ttf");
                break;
            case 6:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Medium.ttf");
                break;
            case 7:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-MediumItalic.ttf");
                break;
            case 8:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Bold.ttf");
                break;
            case 9:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-BoldItalic.ttf");
                break;
            case 10:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-Black.ttf");
                break;
            case 11:
                typeface = Typeface.createFromAsset(assetManager, "fonts/Roboto-BlackItalic.ttf");
                break;
            case 12:
                typeface = Typeface.createFromAsset(assetManager, "fonts/RobotoCondensed-Regular.ttf");
                break;
            case 13:
                typeface = Typeface.createFromAsset(assetManager, "fonts/RobotoCondensed-Italic.ttf");
                break;
            case 14:
                typeface = Typeface.createFromAsset(assetManager, "fonts/RobotoCondensed-Bold.ttf");
                break;
            case 15:
                typeface = Typeface.createFromAsset(assetManager, "fonts/RobotoCondensed-BoldItalic.ttf");
                break;
            case 16:
                typeface = Typeface.createFromAsset(assetManager, "fonts/RobotoCondensed-Light.ttf");
                break;
            default:
                throw new IllegalArgumentException("Unknown `typeface` attribute value " + style);
        }
        return typeface;
    }

    private Typeface getCachedTypeface(Context c, int style) {
        Typeface typeface = typefaceCache.get(style);
        // createTypeface either returns a typeface or throws, never null, so a stored entry is
        // never reloaded.
        if (typeface == null) {
            typeface = createTypeface(c, style);
            typefaceCache.put(style, typeface);
        }
        return typeface;
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // Index 0 must be the typeface attribute, and its default of 0 selects Roboto-Thin;
        // recycling right after the read works because only the int is kept.
        final TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttributes.attributeIds);
        final int typefaceAttr = a.getInt(0, 0);
        a.recycle();
        setTypeface(getCachedTypeface(context, typefaceAttr));
    }



}

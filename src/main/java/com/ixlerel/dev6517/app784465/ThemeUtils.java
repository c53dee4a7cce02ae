package com.ixlerel.dev6517.app784465;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Colours and styles of the app's theme, for the playback controls.
 */
final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The style or theme resource that a theme attribute names, 0 when unset. */
    static int getThemeResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The context's theme with the style laid over it. */
    static Resources.Theme obtainTheme(Context context, int styleResId) {
        Resources.Theme theme = context.getResources().newTheme();
        theme.setTo(context.getTheme());
        theme.applyStyle(styleResId, true);
        return theme;
    }

    /** The theme's primary text colour. */
    static int getTextColor(Resources.Theme theme) {
        TypedArray values = theme.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        try {
            return values.getColor(0, 0xff000000);
        } finally {
            values.recycle();
        }
    }

    /** The colour with the theme's disabled alpha, for controls that are off. */
    static int getDimmedColor(Resources.Theme theme, int color) {
        TypedArray values = theme.obtainStyledAttributes(new int[]{android.R.attr.disabledAlpha});
        try {
            float alpha = values.getFloat(0, 0.5f);
            return (Math.round(alpha * (color >>> 24)) << 24) | (color & 0xffffff);
        } finally {
            values.recycle();
        }
    }

    /** The colour of a theme attribute. */
    static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}

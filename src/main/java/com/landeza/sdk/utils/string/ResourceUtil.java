/*
 * Each getter names a resource type and resolves the name in the app's own package, so
 * getLayoutId(ctx, "main") returns the same id as R.layout.main.
 */
package com.landeza.sdk.utils.string;

import android.content.Context;

/**
 * Looks resources up by name in the host package, so the SDK works wherever its res is merged.
 */
public class ResourceUtil {

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists, so callers must check before
        // inflating or loading it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

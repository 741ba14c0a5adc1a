/*
 * Resolves resource ids by name and type in the package of the given Context, through
 * Resources.getIdentifier.
 */
package com.lormebex.sdk.util;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app's package.
 */
public class ResourceUtil {

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }

    /**
     * getIdentifier answers 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public static String getString(Context context, String name) {
        return context.getString(get(context, name, "string"));
    }
}

package com.jalvaza.sdk.utils;

import android.content.Context;

/**
 * 按名称查找资源 id（SDK 以 jar 分发，不能用 R 类）。getIdentifier 做查找，其余方法是按类型的简写。
 */
public class ResUtil {

    /**
     * The id of the resource of this type ("id", "layout", "drawable", "string", "color",
     * "anim", "dimen") and name in the host app's package; 0 when there is none.
     */
    public static int getIdentifier(Context context, String type, String name) {
        // Only the host app's package is searched, so SDK resources must be merged into the app
        // under these exact names.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, "drawable", name);
    }

    /** The colour's resource id (for setBackgroundResource and the like), not its ARGB value. */
    public static int getColorId(Context context, String name) {
        return getIdentifier(context, "color", name);
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, "string", name);
    }

    /** The text of the string resource itself. */
    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return context.getString(getStringId(context, name));
    }
}

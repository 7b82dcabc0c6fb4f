package com.jalvaza.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvaza.sdk.utils.ResUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片显示参数（Universal Image Loader）：按图片种类选占位图，头像显示为圆形。
 */
public class ImageOptionFactory {

    /** 普通图片（游戏图标、消息图标等） */
    public static final int KIND_DEFAULT = 0;
    /** 客服卡片图标 */
    public static final int KIND_SERVICE_ICON = 2;
    /** 用户头像，圆形 */
    public static final int KIND_AVATAR = 3;

    /**
     * Null until initOption runs. Options built before that have no caching.
     */
    private static DisplayImageOptions baseOptions;

    /**
     * Builds the options every kind starts from (caches, bitmap config). Called once from
     * LewanSDK.initial.
     */
    public static void initOption(Context context) {
        // RGB_565 uses 2 bytes per pixel and no alpha. A 100 x 100 image takes 20 000 bytes
        // instead of ARGB_8888's 40 000, and transparent areas are lost.
        baseOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Options for one kind of image. sizePx is the avatar's size: kind 3 is drawn as a circle
     * of that diameter (a full circle whatever the size when sizePx is 0).
     */
    public static DisplayImageOptions createImageOption(Context context, int kind, int sizePx) {
        // The placeholder drawable is resolved by name on every call.
        int placeholder = ResUtil.getDrawableId(context, placeholderName(kind));
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Before initOption, the options lack memory and disk caching.
        if (baseOptions != null) {
            builder.cloneFrom(baseOptions);
        }
        // One placeholder covers loading, an empty uri and a failed load.
        builder.showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder);
        if (kind == KIND_AVATAR) {
            // The corner radius is half the size, using integer division. 96 px gives 48, and 97
            // gives 48 too. The result is round only when the image is drawn at sizePx square.
            builder.displayer(sizePx > 0 ? new RoundedBitmapDisplayer(sizePx / 2)
                    : new CircleBitmapDisplayer());
        }
        return builder.build();
    }

    /**
     * Every kind other than 2 or 3, KIND_DEFAULT included, gets the app icon.
     */
    private static String placeholderName(int kind) {
        switch (kind) {
            case KIND_SERVICE_ICON:
                return "sdk_service_normal";
            case KIND_AVATAR:
                return "sdk_mine_img_normal";
            default:
                return "jalvaza_lewan_sdk_app_icon";
        }
    }
}

/*
 * Wraps the Universal Image Loader singleton. init configures it with a 20 MiB disk cache, MD5
 * file names, LIFO task order and the SDK's AuthImageDownloader, then builds the default display
 * options. The load methods skip empty URLs or null views and use either those defaults or options
 * from ImageOptionFactory, so init must run before any load that relies on defaultOptions. Helpers
 * also expose the memory cache and a scroll listener.
 */
package com.jalvaza.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalvaza.sdk.utils.ResUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 图片工具类
 */
public class HttpImageLoader {

    /**
     * Null until init runs; it caches in memory and on disk, decodes as RGB_565 and shows the app
     * icon while loading.
     */
    private static DisplayImageOptions defaultOptions;


    public static void init(Context context) {
        initImageLoader(context);
        //初始化默认的图片显示说明
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)//设置图片EXIF信息,图片向左向右向上向下方向
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(ResUtil.getDrawableId(context, "jalvaza_lewan_sdk_app_icon")).build();
    }


    public static void initImageLoader(Context context) {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(20 * 1024 * 1024)//20M
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .imageDownloader(new AuthImageDownloader(context))
                .build();
        // ImageLoader ignores a second init once it is configured, so repeated init calls keep the
        // first configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * load a image url to an imageView
     */
    public static void load(ImageView view, int images, String url) {
        if (TextUtils.isEmpty(url) || view == null)
            return;
        ImageLoader.getInstance().displayImage(url, view, defaultOptions);

    }

    /**
     * load a image url to an imageView
     */
    public static void load(ImageView view,DisplayImageOptions options, String url) {
        if (TextUtils.isEmpty(url) || view == null)
            return;
        ImageLoader.getInstance().displayImage(url, view,options);

    }

    /**
     * load a image url to an imageView
     */
    public static void load(Context context, ImageView view, String url, int kind) {
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        // Passes 0 as the third argument, while loadCircle passes sizePx in that position.
        DisplayImageOptions imageOptions = ImageOptionFactory.createImageOption(context, kind, 0);
        ImageLoader.getInstance().displayImage(url, view, imageOptions);
    }

    /**
     * load a image url to an imageView with circle
     */
    public static void loadCircle(Context context, ImageView view, String url, int kind, int sizePx) {
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        DisplayImageOptions imageOptions = ImageOptionFactory.createImageOption(context, kind, sizePx);
        ImageLoader.getInstance().displayImage(url, view, imageOptions);
    }

    /**
     * load a image url to an imageView  with default image
     */
    public static void load(ImageView view, int images, String url, Object imageviewsize) {
        if (TextUtils.isEmpty(url) || view == null)
            return;
        ImageLoader.getInstance().displayImage(url, view, defaultOptions);
    }


    /**
     * 使用ImageLoader 查找内存缓存
     *
     * @param imageKey 唯一标志
     */
    public static boolean hasImageCache(String imageKey) {
        // Looks for an exact key match among the memory cache's current keys; the disk cache is
        // not consulted.
        return ImageLoader.getInstance().getMemoryCache().keys().contains(imageKey);
    }

    public static MemoryCache getMemoryCache() {
        return ImageLoader.getInstance().getMemoryCache();
    }


    public static PauseOnScrollListener getImageLoaderPauseScrollListener() {
        // The two true flags pause loading while the list scrolls and while it flings.
        return new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
    }


}

/*
 * Sets up app-wide image loading when the application starts. onCreateApplication calls
 * initImageLoader, which builds three display option sets and stores each on the shared
 * StorageUtils instance. It then initialises the ImageLoader singleton with a configuration whose
 * default options are the provision set. The logging and crash-handler overrides supply null or
 * false, so this class gives the base application no log handler, tags or crash handler.
 */
package com.p7091583.android;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.p7091583.android.utils.StorageUtils;

import java.io.File;

import zf.tools.toolslibrary.application.FApplication;
import zf.tools.toolslibrary.application.ICrashHandlerDispose;
import zf.tools.toolslibrary.application.ILogDispose;
import zf.tools.toolslibrary.file.SDCardUtils;
import zf.tools.toolslibrary.utils.AppUtils;

/**
 * 1、创建Application子类，首先要在manifest文件中对子类进行配置：<application android:name=".MyApplication">
 * 2、完成以上配置后，Application作为Android应用最先加载的一个类，早于其他所有类的加载，所以，<p/>
 * MyApplication类就成为初始化其他类的最佳地点<p/>
 */
public class MyApplication extends FApplication {
    /**
     * Singleton that receives the three option sets; its fields are only assigned here once
     * initImageLoader has run.
     */
    private StorageUtils storageUtils=StorageUtils.getInstance();


    @Override
    public void onCreateApplication() {
        // ImageLoader must be initialised before any image is displayed through it, so the setup
        // is done at application start.
        initImageLoader();
    }

    /**
     * Order matters: the option sets are stored on storageUtils first because the configuration's
     * default options are read back from storageUtils.displayImageOptionsProivision near the end.
     */
    private void initImageLoader() {
        // UNIVERSAL IMAGE LOADER SETUP
        DisplayImageOptions displayImageOptionsProivision = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_generalize)
                .showImageForEmptyUri(R.drawable.img_loading_generalize)
                .showImageOnFail(R.drawable.img_loading_generalize)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // The provision set uses one placeholder for loading, empty URI and failure, caches in
        // memory and on disk, decodes as RGB_565 (2 bytes per pixel instead of 4) and shrinks
        // large images by an integer sample size.
        storageUtils.displayImageOptionsProivision=displayImageOptionsProivision;
        DisplayImageOptions displayImageOptionsAD = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_ad)
                .showImageForEmptyUri(R.drawable.img_loading_ad)
                .showImageOnFail(R.drawable.img_loading_ad)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // The ad set differs from the provision set only in its placeholder and in fading each
        // loaded bitmap in over 100 ms.
        storageUtils.displayImageOptionsAD=displayImageOptionsAD;
        DisplayImageOptions displayImageOptionsImageShow = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_ad)
                .showImageForEmptyUri(R.drawable.img_loading_ad)
                .showImageOnFail(R.drawable.img_loading_ad)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE).build();
        // The image-show set matches the ad set except for ImageScaleType.NONE, so bitmaps are
        // decoded without downsampling and cost more memory per image.
        storageUtils.displayImageOptionsImageShow=displayImageOptionsImageShow;

        // Cache folder is the SD card root, then the app's package name, then image_cache.
        String diskCachePath = SDCardUtils.getSDCardRootPath().getPath() + "/" + AppUtils.getPackageName(this) + "/image_cache";
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                getApplicationContext());

        //第一点：设置线程优先级。
        config.threadPriority(Thread.NORM_PRIORITY - 2);//线程优先级。

        //第二点：设置线程池和线程池数量。
        config.threadPoolSize(3);//这个是用来设置线程池大小的。
        // Keeps one decoded size per image URI in memory instead of one per target view size.
        config.denyCacheImageMultipleSizesInMemory();//内存缓存
        // LIFO runs the newest queued request first, so images requested last are loaded before
        // older ones still waiting.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        //第三点：设置内存缓存机制。
        config.memoryCache(new WeakMemoryCache());//内存缓存的一种。

        //第四点：设置本地缓存机制。
        config.memoryCacheExtraOptions(300, 400);
        // The cache may use up to 60 percent of the memory available to the app.
        config.memoryCacheSizePercentage(60);//这个是设置缓存图片具体占程序可用内存的比例。
        config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        //第五点：设置图片磁盘缓存大小。
        config.diskCacheSize(50 * 1024 * 1024);     //50Mb磁盘缓存大小
        // Disk cache rooted at diskCachePath with no size-based eviction of its own.
        config.diskCache(new UnlimitedDiskCache(new File(diskCachePath)));
        config.diskCacheFileCount(256);
        config.denyCacheImageMultipleSizesInMemory();

        //第六点：设置网络请求超时时间。
        config.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000));

        //第七点：设置默认的图片显示选项。
        config.defaultDisplayImageOptions(storageUtils.displayImageOptionsProivision);

        //第八点：构建config事物
        ImageLoaderConfiguration imageLoaderConfiguration = config.build();
        // ImageLoader is process-wide, so this one init applies to every screen that uses
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    /**
     * This and the next hooks supply nothing of their own: null for the log handler, both tags and
     * the crash handler, and false for printing logs.
     */
    @Override
    public ILogDispose getLogDispose() {
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }

    @Override
    public String getPackageTag() {
        return null;
    }

    @Override
    public boolean isPrintLog() {
        return false;
    }

    @Override
    public ICrashHandlerDispose getCrashHandlerDispose() {
        return null;
    }


}

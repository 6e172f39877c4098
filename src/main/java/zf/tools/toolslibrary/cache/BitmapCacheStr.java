/*
 * Keeps bitmaps keyed by path in one shared map of soft references, so the garbage collector may
 * free them when memory runs low. Every reference is registered with a single queue, and
 * cleanCache drains that queue to drop map entries whose bitmaps were cleared. addCacheBitmap runs
 * cleanCache before each insert. getBitmap returns the live bitmap, or null; on a miss it stores a
 * reference holding null under the path.
 */
package zf.tools.toolslibrary.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 图片缓存（工具类）
 */
public class BitmapCacheStr {
    /**
     * 缓存集合
     */
    private Hashtable<String, MySoftRef> hashRefs;

    /**
     * 引用队列
     */
    private ReferenceQueue<Bitmap> q;

    /**
     * 单例
     */
    private static BitmapCacheStr cache = null;

    /**
     * 软引用对象
     */
    private class MySoftRef extends SoftReference<Bitmap> {

        /**
         * The key is copied into the reference so that cleanCache can still find the map entry
         * after the bitmap has been cleared.
         */
        private String _key = "";

        public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
            super(bmp, q);
            _key = key;
        }
    }

    private BitmapCacheStr() {
        hashRefs = new Hashtable<String, MySoftRef>();
        q = new ReferenceQueue<Bitmap>();
    }

    /**
     * 返回缓存仓库的实例
     */
    public static BitmapCacheStr getInstance() {
        // Creates the instance on the first call; later calls return the same object.
        if (cache == null) {
            cache = new BitmapCacheStr();
        }
        return cache;
    }

    /**
     * 强置更新缓存
     */
    public void addCacheBitmap(String path, Bitmap bmp) {

        // Stale entries are dropped first, so the map does not keep keys whose bitmaps were
        // already collected.
        cleanCache();
        MySoftRef ref = new MySoftRef(bmp, q, path);
        hashRefs.put(path, ref);
    }

    /**
     * 返回指定路经的缓存图片，缓存中没有时登记该路径
     */
    public Bitmap getBitmap(String path, final Context context) {
        Bitmap bmp = null;

        // 缓存中是否有该图片
        if (hashRefs.containsKey(path)) {
            MySoftRef ref = hashRefs.get(path);
            bmp = ref.get();
        }

        if (bmp == null) {
            // On a miss, whether the path is absent or its bitmap was collected, a reference to
            // null is stored, so a later lookup sees the key but still gets null.
            addCacheBitmap(path, bmp);
        }

        return bmp;
    }

    /**
     * 清除缓存
     */
    private void cleanCache() {
        MySoftRef ref = null;
        // poll does not block and returns null when the queue is empty; each reference it yields
        // has lost its bitmap, so that key's entry is removed.
        while ((ref = (MySoftRef) q.poll()) != null) {
            hashRefs.remove(ref._key);
        }
    }

    /**
     * 清除Cache内的全部内容
     */
    public void clearCache() {

        cleanCache();
        hashRefs.clear();
        // After all references are dropped, collection and finalization are requested so the freed
        // bitmaps can be reclaimed.
        System.gc();
        System.runFinalization();
    }
}

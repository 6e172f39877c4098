/*
 * Keeps named cache instances, each storing objects by key through soft references that the
 * collector may clear. The static map creates one instance per name on first request, and a null
 * or empty name maps to "Default". getCache reads the soft reference, then may build a new value
 * with a per-call listener or the instance's stored listener. That value is stored through
 * addCache and read back. addCache first drains the reference queue to drop entries whose values
 * were cleared.
 */
package zf.tools.toolslibrary.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 缓存类，用软引用缓存对象
 */
public class SoftReferenceCache {

	public static final String TAG = "Default";

	/**
	 * 软引用对象
	 *
	 */
	private class MySoftRef extends SoftReference<Object> {

		/**
		 * Holds the map key so a dequeued reference can remove its own entry.
		 */
		private Object _key = "";

		public MySoftRef(Object obj, ReferenceQueue<Object> q, Object key) {
			super(obj, q);
			_key = key;
		}
	}

	/**
	 * 缓存集合
	 */
	private Hashtable<Object, MySoftRef> hashRefs;

	/**
	 * 引用队列
	 */
	private ReferenceQueue<Object> q;

	/**
	 * 单例集合
	 */
	private static Hashtable<String, SoftReferenceCache> cache = new Hashtable<String, SoftReferenceCache>();

	protected SoftReferenceCache() {

		hashRefs = new Hashtable<Object, MySoftRef>();
		q = new ReferenceQueue<Object>();
	}

	/**
	 * 获得指定名称的缓存实例
	 *
	 * @param name
	 *            为空时使用默认名称
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.InstantiationException
	 */
	public static SoftReferenceCache getInstance(String name) throws InstantiationException, IllegalAccessException {

		// A null name, an empty name and getInstance() therefore all resolve to the same "Default"
		// instance.
		if (name == null || name.equals("")) {
			name = TAG;
		}
		SoftReferenceCache b = cache.get(name);

		if (b == null) {
			b = new SoftReferenceCache();
			cache.put(name, b);
		}
		return b;
	}

	/**
	 * 获得默认的缓存实例
	 *
	 * @throws java.lang.IllegalAccessException
	 * @throws java.lang.InstantiationException
	 */
	public static SoftReferenceCache getInstance() throws InstantiationException, IllegalAccessException {

		return getInstance(TAG);
	}

	/**
	 * Fallback factory, used only when getCache is given no listener of its own.
	 */
	private OnNewInstanceListener onNewInstanceListener = null;

	public OnNewInstanceListener getOnNewInstanceListener() {
		return onNewInstanceListener;
	}

	public void setOnNewInstanceListener(OnNewInstanceListener onNewInstanceListener) {
		this.onNewInstanceListener = onNewInstanceListener;
	}

	/**
	 * 强制在缓存增加一个对象
	 *
	 * @param isSoftRefer
	 *            为false时不加入缓存
	 */
	public void addCache(Object value, Object key, boolean isSoftRefer) {

		cleanCache();

		// With isSoftRefer false nothing is stored, and any older entry under the key stays in
		// place.
		if (isSoftRefer) {
			MySoftRef ref = new MySoftRef(value, q, key);
			hashRefs.put(key, ref);
		}
	}

	/**
	 * 得到指定的缓存信息
	 *
	 * @param isUseListener
	 *            是否强制用监听生成新的对象
	 */
	public Object getCache(Object key, OnNewInstanceListener listener, boolean isUseListener, boolean isSoftRefer) {
		Object value = null;

		// 软引用是否有它
		if (hashRefs.containsKey(key)) {
			MySoftRef ref = hashRefs.get(key);
			value = ref.get();
		}

		boolean isListener = false;

		// 如果软引用中没有它，或者是强制要换成新的数据，那么看一个监听是否为空
		if (isUseListener && listener != null) {
			value = listener.getNewInstance(key);
			addCache(value, key, isSoftRefer);

			isListener = true;
		} else if (isUseListener && onNewInstanceListener != null) {
			value = onNewInstanceListener.getNewInstance(key);
			addCache(value, key, isSoftRefer);

			isListener = true;
		} else if (value == null && listener != null) {
			value = listener.getNewInstance(key);
			addCache(value, key, isSoftRefer);

			isListener = true;
		} else if (value == null && onNewInstanceListener != null) {
			value = onNewInstanceListener.getNewInstance(key);
			addCache(value, key, isSoftRefer);

			isListener = true;
		}

		// 新生成对象后重新从软引用中取数据 (only when it was stored there)
		if (isListener && isSoftRefer && hashRefs.containsKey(key)) {
			MySoftRef ref = hashRefs.get(key);
			value = ref.get();
		}

		return value;
	}

	/**
	 * 得到指定的缓存信息
	 */
	public Object getCache(Object key, OnNewInstanceListener listener) {
		// Uses the cached value if it is alive, and calls the listener and stores its result only
		// on a miss.
		return getCache(key, listener, false, true);
	}

	/**
	 * 清除缓存
	 */
	private void cleanCache() {
		MySoftRef ref = null;
		// Same drain as in addCache: every reference the queue yields has a cleared value, so its
		// key's entry is removed.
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
		// Requests collection once every reference has been dropped from the map.
		System.gc();
		System.runFinalization();
	}
}

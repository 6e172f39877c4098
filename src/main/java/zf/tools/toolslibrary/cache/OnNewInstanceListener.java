/*
 * Callback that builds a fresh value for a given cache key.
 */
package zf.tools.toolslibrary.cache;

public interface OnNewInstanceListener {
	public Object getNewInstance(Object key);
}

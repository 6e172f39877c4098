/*
 * Names of the two fields in each map entry object that ToJson writes and ToObject reads.
 */
package zf.tools.toolslibrary.json;

public class JSONConstant { 
	/**
	 * Json转换时，Map中key作为标识
	 */
	public static final String KEY_MAP_KEY = "key";
	/**
	 * Json转换时，Map中value作为标识
	 */
	public static final String KEY_MAP_VALUE = "value";
}

/*
 * Turns an object graph into org.json values by reflection: classNormal maps an IUserClass
 * object's declared fields to a JSONObject, classList maps a List to a JSONArray, and classMap
 * maps a Map to a JSONArray of key/value entry objects. Each method sends nested values to one of
 * the others by their kind, recursing through the nesting, and prints conversion errors rather
 * than throwing them.
 */
package zf.tools.toolslibrary.json;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ToJson {

	ToJson() {
	}

	/**
	 * 普通对象转换
	 * 
	 * @param Obj
	 * @return
	 */
	Object classNormal(Object Obj) {
		JSONObject model = new JSONObject();
		try {
			// Only fields declared by the runtime class are read, static ones included; inherited
			// fields are skipped.
			Field fields[] = Obj.getClass().getDeclaredFields();
			Field field = null;
			String fieldname = "";// 字段名称
			Object Tvalue = null;// 字段值

			for (int i = 0; i < fields.length; i++) {
				field = fields[i];
				field.setAccessible(true);// 设置变量为可访问
				Tvalue = field.get(Obj);// 读取值
				// A null field gets no key, so ToObject later leaves that field as it is.
				if (Tvalue == null) {
					continue;// 过滤空属性
				}
				fieldname = field.getName();// 获得字段名称
				// 是否转换为json对象
				if (JSONUtils.isUserClass(Tvalue)) {
					// An IUserClass value recurses into its own fields as a nested JSONObject;
					// strings, numbers and other values go to classPrimitive unchanged.
					model.put(fieldname, classNormal(Tvalue));// 讲属性Name放入Json串
				} else if (JSONUtils.isList(Tvalue)) {
					model.put(fieldname, classList(Tvalue));// 讲属性Name放入Json串
				} else if (JSONUtils.isMap(Tvalue)) {
					model.put(fieldname, classMap(Tvalue));// 讲属性Name放入Json串
				} else {
					classPrimitive(model, fieldname, Tvalue);
				}
			}

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any reflection or JSON error ends the loop; the fields put before it are still returned.
		return model;
	}

	/**
	 * List转换成JSON实例
	 * 
	 * @param Obj
	 *            List
	 * @return
	 */
	Object classList(Object Obj) {

		JSONArray jsonarras = new JSONArray();
		try {
			List<?> lst = (List<?>) Obj;
			Object o = null;// 泛型对象
			// Elements keep list order, and each is converted by the same kind checks as a field.
			for (Object TValue : lst) {
				// 开始转换泛型

				if (JSONUtils.isUserClass(TValue)) {
					o = classNormal(TValue);
					jsonarras.put(o);
				} else if (JSONUtils.isList(TValue)) {
					o = classList(TValue);
					jsonarras.put(o);
				} else if (JSONUtils.isMap(TValue)) {
					o = classMap(TValue);
					jsonarras.put(o);
				} else {
					classPrimitive(jsonarras, TValue);
				}

			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonarras;
	}

	/**
	 * Map转换成JSON实例
	 * 
	 * @param Obj
	 *            Map
	 * @return
	 */
	Object classMap(Object Obj) {

		// Each entry becomes an object with key and value fields, e.g. {a=1} gives
		// [{"key":"a","value":1}], so keys that are objects or lists are kept as values; entry
		// order follows the map's key set.
		JSONArray jsonarras = new JSONArray();
		try {
			// 泛型Map
			Map<?, ?> mapobj = (Map<?, ?>) Obj;
			// 得到对象
			Object valVar;// 值对象
			Set<?> keySet = mapobj.keySet();
			// 通过循环取值
			for (Object key : keySet) {
				valVar = mapobj.get(key);
				JSONObject joy = new JSONObject();
				try {

					// 开始转换键
					if (JSONUtils.isUserClass(key)) {
						joy.put(JSONConstant.KEY_MAP_KEY, classNormal(key));
					} else if (JSONUtils.isList(key)) {
						joy.put(JSONConstant.KEY_MAP_KEY, classList(key));
					} else if (JSONUtils.isMap(key)) {
						joy.put(JSONConstant.KEY_MAP_KEY, classMap(key));
					} else {
						classPrimitive(joy, JSONConstant.KEY_MAP_KEY,
								key);
					}
					// 开始转换值
					if (JSONUtils.isUserClass(valVar)) {
						joy.put(JSONConstant.KEY_MAP_VALUE,
								classNormal(valVar));
					} else if (JSONUtils.isList(valVar)) {
						joy.put(JSONConstant.KEY_MAP_VALUE, classList(valVar));
					} else if (JSONUtils.isMap(valVar)) {
						joy.put(JSONConstant.KEY_MAP_VALUE, classMap(valVar));
					} else {
						classPrimitive(joy, JSONConstant.KEY_MAP_VALUE,
								valVar);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Even after a JSONException the entry is appended with whatever was put before
				// the failure.
				jsonarras.put(joy);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return jsonarras;
	}

	/**
	 * 基本数据转换
	 */
	void classPrimitive(JSONObject model, String fieldname,
			Object Tvalue) throws JSONException {
		// org.json rejects a non-finite double with JSONException, which the calling method
		// catches.
		model.put(fieldname, Tvalue);// 讲属性Name放入Json串
	}

	/**
	 * 基本数据转换
	 */
	void classPrimitive(JSONArray modelarry, Object Tvalue)
			throws JSONException {
		modelarry.put(Tvalue);
	}

}

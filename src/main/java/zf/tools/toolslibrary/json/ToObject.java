/*
 * Rebuilds objects from the JSON shapes ToJson writes, using reflection and declared generic
 * types. classNormal fills an existing object's fields; classList and classMap read a List or Map
 * type's arguments to decide whether each element, key or value is a nested map, nested list,
 * IUserClass object or raw JSON value, and they recurse into each other. classListOf does the same
 * for one element class given directly.
 */
package zf.tools.toolslibrary.json;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ToObject {

	ToObject() {
	}

	/**
	 * 普通对象转换为Obj
	 */
	Object classNormal(JSONObject model, Object Obj) throws Exception {
		try {
			Field fields[] = Obj.getClass().getDeclaredFields();
			Field field = null;
			String fieldname = "";// 字段名称
			Object Tvalue = null;// 字段值
			Class<?> Tclass = null;// 字段类型
			Type Ttype = null;// 泛型类型

			for (int i = 0; i < fields.length; i++) {
				field = fields[i];
				field.setAccessible(true);// 设置变量为可访问
				fieldname = field.getName();// 获得字段名称
				// A missing key or a JSON null leaves the field at the value the object already
				// holds.
				if (!model.has(fieldname) || model.isNull(fieldname)) {
					continue;
				}
				Tclass = field.getType();// 字段类型
				Ttype = field.getGenericType();// 泛型类型
				// The default instance only picks the branch: List or Map field types give an
				// ArrayList or HashMap to fill, an IUserClass type gives a fresh object, and
				// anything else takes the raw JSON value.
				Tvalue = JSONUtils.classNewInstance(Tclass);

				// Errors on one field are printed and the next field is tried; the plain Exception
				// that classList or classMap throws for a non-generic type is not caught and
				// reaches the caller.
				try {
					// 按字段类型转换
					if (JSONUtils.isUserClass(Tvalue)) {
						Tvalue = classNormal(model.getJSONObject(fieldname),
								Tvalue);
						field.set(Obj, Tvalue);// 讲属性Value赋予当前对象
					} else if (JSONUtils.isList(Tvalue)) {
						Tvalue = classList(model.getJSONArray(fieldname),
								Tvalue, Ttype);
						field.set(Obj, Tvalue);// 讲属性Value赋予当前对象
					} else if (JSONUtils.isMap(Tvalue)) {
						// Maps come from the entry array that ToJson.classMap writes.
						Tvalue = classMap(model.getJSONArray(fieldname),
								Tvalue, Ttype);
						field.set(Obj, Tvalue);// 讲属性Value赋予当前对象
					} else {
						// The raw org.json value must fit the field type; e.g. a String set into
						// an int field raises IllegalArgumentException, which is printed below.
						Tvalue = model.get(fieldname);
						field.set(Obj, Tvalue);// 讲属性Value赋予当前对象
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return Obj;
	}

	/**
	 * List转换为Obj
	 * 
	 * @throws Exception
	 */
	Object classList(JSONArray model, Object Obj, Type ttype)
			throws Exception {
		try {
			// A raw List field type is a plain Class, not a ParameterizedType, so it throws here.
			if (!(ttype instanceof ParameterizedType)) {
				throw new Exception("List和Map必须写泛型");
			}
			ParameterizedType paramType = (ParameterizedType) ttype;

			Type[] ts = paramType.getActualTypeArguments();
			Type t = ts[0];
			ParameterizedType paramType2 = null;
			int lvaluecount = 0;// 元素类型的泛型参数个数
			// Only the count of the element type's arguments is checked: two means each element is
			// read as a map entry array and one means a nested list, e.g.
			// List<Map<String,Integer>> takes the map path.
			if (t instanceof ParameterizedType) {
				paramType2 = (ParameterizedType) t;
				Type[] tts = paramType2.getActualTypeArguments();
				lvaluecount = tts.length;
			}
			List<Object> lst = (List<Object>) Obj;

			for (int k = 0; k < model.length(); k++) {
				if (lvaluecount == 2) {
					Map map = new HashMap();
					map = (HashMap<?, ?>) classMap(model.getJSONArray(k), map,
							t);
					lst.add(map);
				} else if (lvaluecount == 1) {
					List lstinner = new ArrayList();
					lstinner = (ArrayList<?>) classList(model.getJSONArray(k),
							lstinner, t);
					lst.add(lstinner);
				} else {
					// With no type arguments t must be a Class; only an IUserClass element is
					// rebuilt.
					Object TValue = JSONUtils.classNewInstance((Class<?>) t);
					if (JSONUtils.isUserClass(TValue)) {
						TValue = classNormal(model.getJSONObject(k), TValue);
						lst.add(TValue);
					} else {
						// <只允许字符和数据>，如果有其他引用对象，会出错
						lst.add(model.get(k));
					}
				}
			}
		} catch (SecurityException e) {
			// A JSONException, such as an element of the wrong JSON kind, is printed and ends the
			// loop, keeping only the elements added before it.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Obj;
	}

	/**
	 * List转换为Obj，元素类型由cls指定
	 */
	Object classListOf(JSONArray model, Object Obj, Class<?> cls) throws Exception {
		try {
			List<Object> lst = (List<Object>) Obj;
			Object TValue = null;// 泛型对象
			for (int k = 0; k < model.length(); k++) {
				// A default instance per element only tests for IUserClass; other elements, nested
				// arrays included, are added as raw JSON values.
				TValue = JSONUtils.classNewInstance(cls);
				if (JSONUtils.isUserClass(TValue)) {
					TValue = classNormal(model.getJSONObject(k), TValue);
					lst.add(TValue);
				} else {
					// <只允许字符和数据>，如果有其他引用对象，会出错
					lst.add(model.get(k));
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Obj;
	}

	/**
	 * Map转换为Obj
	 * 
	 * @throws Exception
	 */
	Object classMap(JSONArray model, Object Obj, Type ttype)
			throws Exception {
		try {
			if (!(ttype instanceof ParameterizedType)) {
				throw new Exception("List和Map必须写泛型");
			}
			ParameterizedType paramType = (ParameterizedType) ttype;

			// A Map type needs both arguments; the two-or-one rule of classList then applies to
			// the key and the value separately.
			Type[] tskeyvalue = paramType.getActualTypeArguments();
			Type tkey = tskeyvalue[0];
			Type tvalue = tskeyvalue[1];

			ParameterizedType paramType2 = null;
			int lkeycount = 0;// 键类型的泛型参数个数
			if (tkey instanceof ParameterizedType) {
				paramType2 = (ParameterizedType) tkey;
				Type[] tts = paramType2.getActualTypeArguments();
				lkeycount = tts.length;
			}

			ParameterizedType paramType3 = null;
			int lvaluecount = 0;// 值类型的泛型参数个数
			if (tvalue instanceof ParameterizedType) {
				paramType3 = (ParameterizedType) tvalue;
				Type[] tts = paramType3.getActualTypeArguments();
				lvaluecount = tts.length;
			}

			Map mapobj = (Map) Obj;
			for (int k = 0; k < model.length(); k++) {
				// E.g. [{"key":"a","value":1}] into Map<String,Integer>: the String key type gives
				// a String instance, not an IUserClass, so the raw "a" is mapped to 1.
				JSONObject mapjson = model.getJSONObject(k);
				Object onkey = null;
				Object onvalue = null;
				// 泛型填充键
				if (lkeycount == 2) {
					Map mapinner = new HashMap();
					onkey = classMap(mapjson.getJSONArray(JSONConstant.KEY_MAP_KEY), mapinner, tkey);
				} else if (lkeycount == 1) {
					List lstinner = new ArrayList();
					onkey = classList(mapjson.getJSONArray(JSONConstant.KEY_MAP_KEY), lstinner, tkey);
				} else {
					// 实例化为对象
					Object obj_key = JSONUtils.classNewInstance((Class) tkey);
					if (JSONUtils.isUserClass(obj_key)) {
						onkey = classNormal(mapjson.getJSONObject(JSONConstant.KEY_MAP_KEY), obj_key);
					} else {
						onkey = mapjson.get(JSONConstant.KEY_MAP_KEY);
					}
				}

				// 泛型填充值
				if (lvaluecount == 2) {
					Map mapinner = new HashMap();
					onvalue = classMap(mapjson.getJSONArray(JSONConstant.KEY_MAP_VALUE), mapinner, tvalue);
				} else if (lvaluecount == 1) {
					List lstinner = new ArrayList();
					onvalue = classList(mapjson.getJSONArray(JSONConstant.KEY_MAP_VALUE), lstinner, tvalue);
				} else {
					// 实例化为对象
					Object obj_value = JSONUtils.classNewInstance((Class) tvalue);
					if (JSONUtils.isUserClass(obj_value)) {
						onvalue = classNormal(mapjson.getJSONObject(JSONConstant.KEY_MAP_VALUE), obj_value);
					} else {
						onvalue = mapjson.get(JSONConstant.KEY_MAP_VALUE);
					}
				}
				// A repeated key overwrites the earlier value.
				mapobj.put(onkey, onvalue);
			}
		} catch (SecurityException e) {
			// A missing key or value field throws JSONException, ending the loop with only the
			// entries put so far.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Obj;
	}

	Object ListClass(JSONArray model, Object Obj) {
		return null;
	}

}

package zf.tools.toolslibrary.json;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转换类
 * 
 */
class XJson {
	// List转换
	private boolean Glist = false;
	// Map转换
	private boolean Gmap = false;
	// 自定义转换
	private boolean Guser = false;
	public FStream fStream = null;

	public XJson() {
	}

	/**
	 * 获取JSON字符串
	 * 
	 * @param Obj
	 * @param map_class_name
	 * @param isViewClassName
	 * @return
	 */
	public String toJson(Object Obj, Map<Class,String> map_class_name,  boolean isViewClassName) {
		// 初始化参数
		init();

		ToJson tojson = new ToJson();
		// Precedence is IUserClass, then List, then Map; anything else is written as a single
		// value. Obj must not be null.
		if (JSONUtils.isUserClass(Obj)) {
			Guser = true;
		} else if (JSONUtils.isList(Obj)) {
			Glist = true;
		} else if (JSONUtils.isMap(Obj)) {
			Gmap = true;
		}

		Object ZJson = null;

		if (Guser) {
			// 对象
			ZJson = tojson.classNormal(Obj);
		} else if (Glist) {
			// List
			ZJson = tojson.classList(Obj);
		} else if (Gmap) {
			// Map
			ZJson = tojson.classMap(Obj);
		} else {// 基本类型
			JSONObject jojson = null;
			// A single value is wrapped as {alias: value}, e.g. Integer 5 gives {"int":5}; a class
			// with no alias uses its full class name.
			String bname = map_class_name.get(Obj.getClass());
			if (bname == null) {
				bname = Obj.getClass().getName();
			}
			jojson = new JSONObject();
			try {
				tojson.classPrimitive(jojson, bname, Obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ZJson = jojson;
		}
		if (ZJson != null) {
			// The result is wrapped once more under the root alias, e.g. an ArrayList becomes
			// {"list":[...]}.
			if (isViewClassName) {
				// 包含根类名
				JSONObject mainobj = new JSONObject();
				String name = Obj.getClass().getName();
				Class cls = Obj.getClass();
				String tname = map_class_name.get(cls);
				if (tname == null) {
					tname = name;
				}
				try {
					mainobj.put(tname, ZJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return mainobj.toString();
			} else {
				return ZJson.toString();
			}
		}
		return null;
	}

	/**
	 * 
	 * <对象，泛型，转换>
	 * 
	 * @param jsonstr
	 * @param obj
	 * @param map_class_name
	 * @param isViewClassName
	 * @return
	 * @throws Exception
	 */
	public Object toObject(String jsonstr, Object obj, Map<Class,String> map_class_name,
			boolean isViewClassName) throws Exception {

		// 初始化参数
		init();

		ToObject tobject = new ToObject();
		Object jojson = null;
		try {
			if (JSONUtils.isUserClass(obj)) {
				Guser = true;
			} else if (JSONUtils.isList(obj)) {
				Glist = true;
			} else if (JSONUtils.isMap(obj)) {
				Gmap = true;
			}

			// The root name comes from obj's class, so obj must have the same class used when
			// writing.
			if (isViewClassName) {
				// 如果开启，则开头包含根类名，否在文档开头直接为数据
				String name = obj.getClass().getName();
				Class cls = obj.getClass();
				String tname = map_class_name.get(cls);
				if (tname == null) {
					tname = name;
				}

				// 获取对像--JSONObject
				JSONObject mainObj = new JSONObject(jsonstr);
				// The value under the name is an object or, for a list root, an array. If the name
				// is absent, JSONException is printed and the call returns null.
				jojson = mainObj.get(tname);
			}

			if (Guser) {
				// 对象
				if (jojson == null)// 如果为空
					jojson = new JSONObject(jsonstr);
				obj = tobject.classNormal((JSONObject) jojson, obj);
			} else if (Glist) {
				// List
				if (jojson == null)// 如果为空
					jojson = new JSONArray(jsonstr);
				// addGenericityClass must have been called before converting a list root, or
				// get(0) throws.
				Class<?> cls = fStream.lstGenericityClass.get(0);
				obj = tobject.classListOf((JSONArray) jojson, obj, cls);
			} else if (Gmap) {
				// Map
				obj = null;
			} else {
				// 基本类型: toJson wrote {alias: value}, e.g. Integer 5 as {"int":5}.
				if (jojson == null)// 如果为空
					jojson = new JSONObject(jsonstr);
				String bname = map_class_name.get(obj.getClass());
				obj = ((JSONObject) jojson).get(bname == null ? obj.getClass().getName() : bname);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse errors return null instead of throwing, while Exceptions about missing type
			// arguments still propagate.
			return null;
		}
		return obj;
	}

	/**
	 * 初始化参数
	 * 
	 */
	private void init() {
		// Clears the type flags so a second call on this instance does not inherit the previous
		// root type.
		Glist = Gmap = Guser = false;
	}

}

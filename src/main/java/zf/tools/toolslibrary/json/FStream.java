package zf.tools.toolslibrary.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json字符串<br>
 * 序列化对象注意以下注意事项：<br>
 * A : List与Map必须使用泛型<br>
 * C : 普通原始数据(String、long、Integer等)可直接序列化<br>
 */
public abstract class FStream {

	// 用于<对象转Json>
	protected HashMap<Class, String> mapAlias_tj = new HashMap<>();
	// 用于<Json转对象>
	protected HashMap<String, Class> mapAlias_to = new HashMap<>();
	// 转换类
	protected ArrayList<Class> lstClass = new ArrayList<>();
	// 泛型类
	protected ArrayList<Class> lstGenericityClass = new ArrayList<>();

	// 是否显示类名称
	public boolean isViewClassName = false;

	/**
	 * Boxed and primitive types share one alias, so mapAlias_to keeps the class added last, e.g.
	 * "int" maps to int.class and "list" to ArrayList.class.
	 */
	public FStream() {
		// 默认注册的别名
		addAlias(String.class, "string");
		addAlias(Integer.class, "int");
		addAlias(int.class, "int");
		addAlias(Long.class, "long");
		addAlias(long.class, "long");
		addAlias(Double.class, "double");
		addAlias(double.class, "double");
		addAlias(Boolean.class, "boolean");
		addAlias(boolean.class, "boolean");
		addAlias(List.class, "list");
		addAlias(ArrayList.class, "list");
		addAlias(Map.class, "map");
		addAlias(HashMap.class, "map");
	}

	/**
	 * 设置所用到类的别名
	 * 
	 * @param cls
	 * @param name
	 */
	public void addAlias(Class cls, String name) {
		// Reusing a name for another class overwrites the reverse entry but leaves the earlier
		// class's forward entry in place.
		mapAlias_tj.put(cls, name);
		mapAlias_to.put(name, cls);
	}

	/**
	 * 添加要转换的类
	 * 
	 * @param cls
	 */
	public void addClass(Class cls) {
		lstClass.add(cls);
	}

	/**
	 * 添加要转换的泛型类
	 * 
	 * @param cls
	 */
	public void addGenericityClass(Class cls) {
		// Only the first registered class is read, as the element class when toObject gets a List
		// root.
		lstGenericityClass.add(cls);
	}

	/**
	 * json语法：将对像转换为json字符串
	 */
	public abstract String toJson(Object obj);

	/**
	 * json语法：将json字符串还原到obj中
	 * 
	 * @param jsonstr
	 *            json字符串
	 * @param obj
	 *            不能为Null,否则不能转换成功,必须写泛型<br>
	 * @return 返回obj
	 * @throws Exception
	 */
	public abstract Object toObject(String jsonstr, Object obj)
			throws Exception;
}

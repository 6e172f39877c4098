/*
 * Static helpers that sort a class or value into user class, list, map, primitive wrapper or
 * array, and make a default instance of a class; ToObject uses that instance to choose how each
 * field or element is rebuilt.
 */
package zf.tools.toolslibrary.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONUtils {

	/**
	 * Returns boxed zero, false or '\0' for number, boolean and char types, a new ArrayList or
	 * HashMap for list and map types, and otherwise the no-argument constructor's result; a
	 * reflection failure is printed and null returned.
	 */
	public static Object classNewInstance(Class<?> cls) {
		try {
			if (isInt(cls)) {
				return 0;
			} else if (isLong(cls)) {
				return (long) 0;
			} else if (isDouble(cls)) {
				return (double) 0;
			} else if (isBoolean(cls)) {
				return false;
			} else if (isFloat(cls)) {
				return (float) 0.0;
			} else if (isChar(cls)) {
				return '\0';
			} else if (isList(cls)) {
				return ArrayList.class.newInstance();
			} else if (isMap(cls)) {
				return HashMap.class.newInstance(); 
			}   
			return cls.newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isUserClass(Object obj) {
		return (obj instanceof IUserClass);
	}

	public static boolean isList(Object obj) {
		return isList(obj.getClass());
	}

	/**
	 * True when a List or ArrayList is assignable to cls: List, ArrayList and supertypes such as
	 * Object, but not LinkedList.
	 */
	public static boolean isList(Class<?> cls) { 
		return (cls.isAssignableFrom(List.class) || cls.isAssignableFrom(ArrayList.class)); 
	}

	public static boolean isMap(Object obj) {
		return isMap(obj.getClass());
	}

	/**
	 * Same rule for Map and HashMap.
	 */
	public static boolean isMap(Class<?> cls) { 
		return (cls.isAssignableFrom(Map.class) || cls.isAssignableFrom(HashMap.class));
	}

	public static boolean isInt(Class<?> cls) {
		return (cls != null && (cls == int.class || cls == Integer.class));
	}

	public static boolean isLong(Class<?> cls) {
		return (cls != null && (cls == long.class || cls == Long.class));
	}

	public static boolean isDouble(Class<?> cls) {
		return (cls != null && (cls == double.class || cls == Double.class));
	}

	public static boolean isFloat(Class<?> cls) {
		return (cls != null && (cls == float.class || cls == Float.class));
	}

	public static boolean isBoolean(Class<?> cls) {
		return (cls != null && (cls == boolean.class || cls == Boolean.class));
	}

	public static boolean isChar(Class<?> cls) {
		return (cls != null && (cls == char.class || cls == Character.class));
	}
	
	/**
	 * 是否是数组
	 * @param cls
	 * @return
	 */
	public static boolean isArray(Class<?> cls){
		return cls.isArray();
	}
}

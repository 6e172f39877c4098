/*
 * Calls a method, by name and parameter types, on the host activity or on a fragment the host
 * keeps by class; the base activities here catch errors and return null rather than throw.
 */
package zf.tools.toolslibrary.widget;

import android.support.v4.app.Fragment;

import java.lang.reflect.InvocationTargetException;

public interface IFragmentCallbackActivity {
	public Object CallbackFragmentMethod(Class<? extends Fragment> fragment,String methodName,Class[] parameterTypes,Object... args) throws InstantiationException, IllegalAccessException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException;
	public Object CallbackActivityMethod(String methodName,Class[] parameterTypes,Object... args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchMethodException;
}

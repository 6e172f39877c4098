/*
 * Base for FragmentActivity screens. onCreate applies the full-screen and title choices, sets up
 * the inflater, handler, fragment manager and cache, sets the layout, then runs init, setValue and
 * setEvent in that order. Fragments added through addFragment are kept in mapFragment by class,
 * and CallbackFragmentMethod uses that table to call a method on one of them by reflection.
 */
package zf.tools.toolslibrary.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import zf.tools.toolslibrary.cache.SoftReferenceCache;

public abstract class BaseFragmentActivity extends FragmentActivity implements IBaseMethod,IFragmentCallbackActivity {
	public static final String TAG_FRAGMENT="tagfragment";
	protected Handler mHandler;
	protected Intent mIntent=null;
	protected Message msg;
	protected LayoutInflater mLayoutInflater=null;
	protected FragmentManager mFragmentManager=null;
	protected FragmentActivity mActivity=null;
	public SoftReferenceCache mSoftReferenceCache=null;
	/**
	 * Keyed by fragment class, so a second fragment of the same class replaces the earlier entry.
	 */
	protected HashMap<Class<? extends Fragment>,Fragment> mapFragment=new HashMap<Class<? extends Fragment>,Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved state is passed on, so fragments the system restores are back in the manager
		// but are not in mapFragment.
		super.onCreate(savedInstanceState);
		if(this.isFullScreen()){
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if(!this.isShowTitle()){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		mLayoutInflater=LayoutInflater.from(this);
		mActivity=this;
		initHandler();
		initFragmentManager();
		initSoftReferenceCache();
		// 0 means no layout is set here; init must then set the content itself.
		if(this.getView()!=0){
			setContentView(this.getView());
		}
		init(savedInstanceState);
		setValue();
		setEvent();
	}
	protected void initHandler(){
		mHandler=new Handler();
	}
	protected void initFragmentManager(){
		mFragmentManager=getSupportFragmentManager();
	}
	/**
	 * If the cache cannot be obtained, the trace is printed and mSoftReferenceCache stays null.
	 */
	protected void initSoftReferenceCache(){
		try {
			this.mSoftReferenceCache=SoftReferenceCache.getInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	public abstract boolean isFullScreen();
	public abstract boolean isShowTitle();
	/**
	 * 添加fragmemt
	 * @param p_id
	 * @param p_fragment
	 */
	public void addFragment(int p_id, Fragment p_fragment) {
		// mFragmentManager is set in onCreate before init, so this works from init onward; commit
		// only schedules the add.
		FragmentTransaction transaction=mFragmentManager.beginTransaction();
		transaction.add(p_id, p_fragment).commit();
	   	mapFragment.put(p_fragment.getClass(), p_fragment);
	}
	/**
	 * 使用新的fragment替换显示新的，销毁旧的
	 * @param p_id
	 * @param p_fragment
	 * @param isBack
	 */
	public void replaceFragment(int p_id, Fragment p_fragment, boolean isBack) {
		// Not recorded in mapFragment, so CallbackFragmentMethod cannot reach the new fragment;
		// isBack puts the change on the back stack.
		FragmentTransaction transaction=mFragmentManager.beginTransaction();
		transaction.replace(p_id, p_fragment);
		if (isBack) {
			transaction.addToBackStack(null);
		}
	   	transaction.commit();
	}
	@Override
	public Object CallbackActivityMethod(String methodName,
			@SuppressWarnings("rawtypes") Class[] parameterTypes,
			Object... args) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		Object returnObj=null;
		try {
			Class cls=this.getClass();
			// Searches only methods the runtime subclass declares itself, private ones included
			// via setAccessible. A failure, a void method and a null result all return null.
			Method method=cls.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			
			returnObj=method.invoke(this, args);
		} catch (Exception e) {
			// failures are ignored and null is returned
		} 
		return returnObj;
	}
	@Override
	public Object CallbackFragmentMethod(Class<? extends Fragment> fragment,
			String methodName,
			@SuppressWarnings("rawtypes") Class[] parameterTypes,
			Object... args) {
		// Only fragments added through addFragment can be reached. The listed reflection errors,
		// and a fragment not added (a null target), are printed and give null.
		Fragment object=this.mapFragment.get(fragment);
		Object returnObj=null;
		try {
			// Looks up the method on the class given, which must declare it itself.
			Method method = fragment.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			returnObj=method.invoke(object, args);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return returnObj;
	}
}

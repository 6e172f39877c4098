/*
 * Base for AppCompat screens that runs a fixed setup order in onCreate and manages the fragments
 * shown inside it. The cache is prepared first, then baseInit runs, then the handler and fragment
 * manager are set up, and then init, setValue, setEvent and loadData run. Fragments added through
 * addFragment or shown through showFragment are kept in mapFragment by class, and
 * CallbackFragmentMethod reads that table to reach a fragment by reflection. showFragment also
 * keeps currentFragment, so it switches panes by hiding and showing rather than replacing.
 */
package zf.tools.toolslibrary.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import zf.tools.toolslibrary.cache.SoftReferenceCache;

public abstract class BaseAppCompatActivity extends AppCompatActivity implements IBaseMethod, IFragmentCallbackActivity {
    public static final String TAG_FRAGMENT = "tagfragment";
    protected Handler mHandler = null;
    protected Intent mIntent = null;
    protected Message msg = null;
    protected LayoutInflater mLayoutInflater = null;
    protected FragmentManager mFragmentManager = null;
    public SoftReferenceCache mSoftReferenceCache = null;
    /**
     * There is one entry per class: adding a second fragment of the same class keeps both in the
     * manager, but the map then points at the newer one.
     */
    protected HashMap<Class<? extends Fragment>, Fragment> mapFragment = new HashMap<>();
    /**
     * Set only by showFragment; addFragment and replaceFragment do not change it.
     */
    protected BaseAppCompatFragment currentFragment = null;

@Override
protected void onCreate(Bundle savedInstanceState) {
    // Fragments are not restored from a saved state: every screen adds its own again in setValue
    // and showFragment, which would stand beside the restored ones.
    super.onCreate(null);
    // Window flags and features are set before setContentView below.
    if (this.isFullScreen()) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    if (!this.isShowTitle()) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    // baseInit runs before the inflater, handler and fragment manager are set, so it sees
    // mLayoutInflater, mHandler and mFragmentManager still null; only mSoftReferenceCache is
    // ready.
    initSoftReferenceCache();
    baseInit();
    mLayoutInflater = LayoutInflater.from(this);
    initHandler();
    initFragmentManager();
    if (this.getView() != 0) {
        setContentView(this.getView());
    }
    init(savedInstanceState);
    setValue();
    setEvent();
    loadData();
}

protected void initHandler() {
    mHandler = new Handler();
}

protected void initFragmentManager() {
    mFragmentManager = getSupportFragmentManager();
}

/**
 * If getInstance throws, the trace is printed and mSoftReferenceCache stays null.
 */
protected void initSoftReferenceCache() {
    try {
        mSoftReferenceCache = SoftReferenceCache.getInstance();
    } catch (InstantiationException e) {
        e.printStackTrace();
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    }
}

/**
 * 添加fragmemt
 *
 * @param p_id
 * @param p_fragment
 */
public void addFragment(int p_id, Fragment p_fragment) {
    // Needs mFragmentManager, so it can be called from init onward but not from baseInit. commit
    // only schedules the add, which is not done when this returns.
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    transaction.add(p_id, p_fragment).commit();
    this.mapFragment.put(p_fragment.getClass(), p_fragment);
}

/**
 * 使用新的fragment替换显示新的，销毁旧的
 *
 * @param p_id
 * @param p_fragment
 * @param isBack
 */
public void replaceFragment(int p_id, Fragment p_fragment, boolean isBack) {
    // The new fragment is not put in mapFragment, so CallbackFragmentMethod cannot reach it. With
    // isBack set, the back button brings back the replaced fragment.
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    transaction.replace(p_id, p_fragment);
    if (isBack) {
        transaction.addToBackStack(null);
    }
    transaction.commit();
}

/**
 * 显示或隐藏fragment
 */
@SuppressWarnings("unchecked")
public void showFragment(int containerViewId, String cls) {
    try {
        // cls must be a fully qualified class name; an unknown name prints the trace and changes
        // nothing.
        showFragment(containerViewId, (Class<? extends BaseAppCompatFragment>) Class.forName(cls));
    } catch (ClassNotFoundException e) {
        e.printStackTrace();
    }
}

public void showFragment(int containerViewId, Class<? extends BaseAppCompatFragment> cls) {
    try {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Example: show(A) with nothing current adds A; show(B) then hides A and adds B; show(A)
        // hides B and shows the stored A; show(A) again commits an empty transaction.
        // currentFragment is updated in each of these cases.
        BaseAppCompatFragment fragment = (BaseAppCompatFragment) mapFragment.get(cls);
        if (fragment == null) {
            // Needs a public no-argument constructor. If creation throws, the exception is
            // printed, the map is left unchanged and the transaction is never committed.
            fragment = cls.newInstance();
            this.mapFragment.put(cls, fragment);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
                transaction.add(containerViewId, fragment);
            } else {
                transaction.add(containerViewId, fragment);
            }
        } else {
            if (currentFragment != null && currentFragment != fragment) {
                transaction.hide(currentFragment);
                transaction.show(fragment);
            }
        }
        currentFragment = fragment;
        transaction.commit();

    } catch (InstantiationException e) {
        e.printStackTrace();
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    }
}

@Override
public Object CallbackActivityMethod(String methodName, Class[] parameterTypes, Object... args) throws IllegalArgumentException,
        IllegalAccessException, InvocationTargetException, NoSuchMethodException {
    Object returnObj = null;
    try {
        Class cls = this.getClass();
        // getDeclaredMethod looks only at methods the runtime subclass declares itself, not
        // inherited ones, and setAccessible lets private ones be called. A null result is the same
        // for a failure, a void method and a method that returns null.
        Method method = cls.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);

        returnObj = method.invoke(this, args);
    } catch (Exception e) {
        // failures are ignored and null is returned
    }
    return returnObj;
}

@Override
public Object CallbackFragmentMethod(Class<? extends Fragment> fragment, String methodName, Class[] parameterTypes, Object... args) {
    // Only fragments registered through addFragment or showFragment can be reached. The listed
    // reflection errors, and a fragment not registered (a null target), are printed and give null.
    Fragment object = this.mapFragment.get(fragment);
    Object returnObj = null;
    try {
        // The method is looked up on the class passed in, so a method declared only in one of its
        // superclasses is not found.
        Method method = fragment.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        returnObj = method.invoke(object, args);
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

protected BaseAppCompatActivity getmActivity() {
    return this;
}

public abstract boolean isFullScreen();

public abstract boolean isShowTitle();
}

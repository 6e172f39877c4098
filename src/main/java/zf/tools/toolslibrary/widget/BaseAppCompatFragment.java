/*
 * Base for fragments hosted by a BaseAppCompatActivity. On attach it stores an inflater and the
 * host, and onCreateView inflates getResLayoutId, then calls init, setValue, setEvent and loadData
 * in that order before returning the view.
 */
package zf.tools.toolslibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAppCompatFragment extends Fragment {
    public static final String KEY_PRIORFRAGMENT = "key_priorfragment";
    public LayoutInflater mLayoutInflater = null;
    public BaseAppCompatActivity mActivity = null;
    public Handler mHandler = null;
    public Message msg = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initLayoutInflater(context);
    }

    /**
     * Deprecated in API 23
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On earlier platforms both onAttach overloads can run; the null checks in
        // initLayoutInflater make the second call change nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            initLayoutInflater(activity);
    }

    /**
     * 初始化LayoutInflater和Activity
     */
    public void initLayoutInflater(Context context) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(context);
        }
        if (mActivity == null)
            mActivity = (BaseAppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment's own no-argument getView() still returns null while these hooks run, so
        // they must work on the view passed to init.
        View view = getView(inflater, container);
        init(view, savedInstanceState);
        setValue();
        setEvent();
        loadData();
        return view;
    }

    public View newView(LayoutInflater inflater, ViewGroup container, int layoutRes) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself; the container is passed only so the layout parameters can be read.
        return inflater.inflate(layoutRes, container, false);
    }

    public View getView(LayoutInflater inflater, ViewGroup container) {
        return newView(inflater, container, this.getResLayoutId());
    }

    public abstract int getResLayoutId();

    public abstract void init(View mView, Bundle savedInstanceState);

    public abstract void setValue();

    public abstract void setEvent();

    public abstract void loadData();

    public BaseAppCompatActivity getmActivity() {
        return mActivity;
    }

    /**
     * 返回一个加有父fragment的bundle
     *
     * @return
     */
    protected Bundle getNewBundle() {
        Bundle bundle = new Bundle();
        // The value is a fully qualified class name, which is the form showFragment(int, String)
        // accepts.
        bundle.putString(KEY_PRIORFRAGMENT, this.getClass().getName());
        return bundle;
    }

    public void addFragment(int p_id, Fragment p_fragment) {
        // Uses the child fragment manager, so the fragment is nested inside this one and is not
        // entered in the host's mapFragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(p_id, p_fragment).commit();
    }
}

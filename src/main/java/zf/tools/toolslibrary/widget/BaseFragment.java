/*
 * Base for fragments hosted by a BaseFragmentActivity: onAttach stores an inflater and the host,
 * and onCreateView inflates getResLayoutId, then runs init, setValue and setEvent in that order.
 */
package zf.tools.toolslibrary.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
	public static final String KEY_PRIORFRAGMENT="key_priorfragment";	
	public LayoutInflater  mLayoutInflater=null;
	public BaseFragmentActivity mActivity=null;
	/**
	 * Created when the fragment object is built, so the thread that constructs it must have a
	 * Looper.
	 */
	public Handler mHandler=new Handler();
	public Message msg=null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mLayoutInflater=LayoutInflater.from(activity);
		// The host must be a BaseFragmentActivity, or this cast throws ClassCastException.
		mActivity=(BaseFragmentActivity) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=getView(inflater, container);
		init(view, savedInstanceState);
		setValue();
		setEvent();
		return view;
	}
	public View newView(LayoutInflater inflater,ViewGroup container,int layoutRes) {
		// attachToRoot is false because the fragment manager attaches the view to the container
		// itself.
		return inflater.inflate(layoutRes, container, false);
	}
	public View getView(LayoutInflater inflater, ViewGroup container) {
		return newView(inflater, container, this.getResLayoutId());
	}
	public abstract int getResLayoutId();
	public abstract void init(View mView,Bundle savedInstanceState);
	public abstract void setValue();
	public abstract void setEvent();
	/**
	 * 返回一个加有父fragment的bundle
	 * @return
	 */
	protected Bundle getNewBundle(){
		Bundle bundle=new Bundle();
		bundle.putString(KEY_PRIORFRAGMENT, this.getClass().getName());
		return bundle;
	}
	public void addFragment(int p_id, Fragment p_fragment) {
		// Nested through the child fragment manager, so it is not entered in the host's
		// mapFragment.
		FragmentTransaction transaction=getChildFragmentManager().beginTransaction();
		transaction.add(p_id, p_fragment).commit();
	}
}

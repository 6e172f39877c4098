/*
 * Base for plain Activity screens: onCreate applies the subclass's full-screen and title choices,
 * prepares an inflater, a Handler and the layout, then calls the subclass hooks init, setValue and
 * setEvent in that order. activityToView runs another activity inside a LocalActivityManager and
 * returns that activity's decor view, which can then be placed inside this screen's own layout.
 */
package zf.tools.toolslibrary.widget;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseActivity extends Activity implements IBaseMethod {
	protected Handler mHandler=null;
	protected Intent mIntent=null;
	protected Message msg=null;
	protected LayoutInflater mLayoutInflater=null;
	protected Activity mActivity=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and requestWindowFeature must run before setContentView, because requesting
		// a window feature after content is set throws.
		if(this.isFullScreen()){
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if(!this.isShowTitle()){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		mLayoutInflater=LayoutInflater.from(this);
		mActivity=this;
		initHandler();
		// A getView of 0 means no layout is set here, so the subclass must set its content itself
		// in init.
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
	public abstract boolean isFullScreen();
	public abstract boolean isShowTitle();
	protected View activityToView(Activity p_activity,Intent p_intent,String p_activityID,boolean p_singleThread){
		// Each call creates a new LocalActivityManager, which must be created before it can start
		// an activity. The activity is started under p_activityID, and its decor view is returned,
		// or null when no window is produced.
		LocalActivityManager manager = new LocalActivityManager(p_activity, p_singleThread);
		manager.dispatchCreate(null);
		Window window= manager.startActivity(p_activityID, p_intent);
		View view = window != null ? window.getDecorView() : null;
		// The embedded view is made visible and given window focus so it can take touch and key
		// input inside its new parent.
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setFocusableInTouchMode(true);
			view.dispatchWindowFocusChanged(true);
	    }
		return view;
	}
	protected View activityToView(Activity p_activity,Intent p_intent,String p_activityID){
		return activityToView(p_activity, p_intent, p_activityID, true);
	}
}

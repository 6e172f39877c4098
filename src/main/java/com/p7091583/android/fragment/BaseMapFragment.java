/*
 * Defines the abstract fragment a map provider implements: point searches by region and page, in
 * both callback and direct forms, plus showing points, a help path and phone-number handling. The
 * one concrete method decides which thread adds a point.
 */
package com.p7091583.android.fragment;

import com.p7091583.android.bean.DisposePhoneBean;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import java.util.List;

import zf.tools.toolslibrary.widget.BaseAppCompatActivity;

/**
 * 抽象类，各家地图基本功能框架
 */
public abstract class BaseMapFragment extends MyBaseAppCompatFragment {

    public abstract void getSearch(String searchProvinceCity, String districtid, int page, IListLoad<MapItemBean> listLoad);
    public abstract List<MapItemBean> getSearch(String searchProvinceCity, String districtid, int page);
    public abstract void addShowPoint(double lng, double lat, String title, String pointDescribe);
    public abstract boolean isShowMap();
    public abstract String helpPath();
    public abstract DisposePhoneBean disposePhone(String phone);

    public abstract String phoneSeparator();
    public abstract String fixedSeparator();

    /**
     * With showPoint true and a non-null activity, the point is added later on the UI thread.
     * Otherwise it is added at once on the calling thread, whichever thread that is.
     */
    public void addShowPoint(BaseAppCompatActivity mActivity, final double lng, final double lat, final String title, final String pointDescribe, boolean showPoint){
        if(showPoint && mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addShowPoint(lng, lat, title, pointDescribe);
                }
            });
        }else{
            addShowPoint(lng, lat, title, pointDescribe);
        }
    }
}

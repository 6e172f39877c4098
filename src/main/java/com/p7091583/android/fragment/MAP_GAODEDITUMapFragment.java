/*
 * Shows an AMap 2D map with the user's location and runs keyword place searches that become
 * MapItemBean rows. It plugs into BaseMapFragment. init creates the MapView and configures the
 * map. The lifecycle overrides forward onResume, onPause, onDestroy and onSaveInstanceState to the
 * MapView. The blocking getSearch does a POI query, and the callback form wraps it. Phone strings
 * from results are split by Tools.disposePhone using this map's two separators.
 */
package com.p7091583.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.p7091583.android.R;
import com.p7091583.android.bean.DisposePhoneBean;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.log.FLog;

/**
 * 高德地图.
 */

public class MAP_GAODEDITUMapFragment extends BaseMapFragment {

    /**
     * Stamped on every search result as maptype so rows can be traced to this map source.
     */
    public static final String MAP_CODE = "MAP_GAODEDITU";
    private MapView mapGaoDe = null;
    private AMap aMap = null;


    @Override
    public int getResLayoutId() {
        return R.layout.fragment_map_gaodeditu;
    }


    @Override
    public void loadData() {

    }

    @Override
    public void setValue() {

    }

    /**
     * The MapView needs the saved state here and the other lifecycle calls below. The location
     * style refreshes every 2000 ms and shows the location dot with its button. The camera is then
     * animated to zoom level 12.
     */
    @Override
    public void init(View view, Bundle savedInstanceState) {
        mapGaoDe = (MapView) view.findViewById(R.id.mapGaoDe);
        mapGaoDe.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapGaoDe.getMap();
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);

        myLocationStyle.interval(2000);

        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);
        //设置地图缩放等级
        CameraUpdate cameraupdate = CameraUpdateFactory.zoomTo(12);
        aMap.animateCamera(cameraupdate);

    }

    @Override
    public void onResume() {
        super.onResume();
        mapGaoDe.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapGaoDe.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapGaoDe.onDestroy();
        FLog.i(getClass().getName() + ".onDestroy");
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapGaoDe.onSaveInstanceState(outState);
    }


    @Override
    public void setEvent() {

    }

    /**
     * Callers pass longitude first, but LatLng takes latitude first, hence the swap. Adds a titled
     * marker, opens its info window, and flies the camera there at zoom 12, tilt 30 and bearing 0.
     */
    @Override
    public void addShowPoint(double lon, double lat, String title, String pointDescribe) {
        LatLng ll = new LatLng(lat, lon);
        aMap.addMarker(new MarkerOptions().position(ll).title(title)
                .snippet(pointDescribe)).showInfoWindow();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(ll, 12, 30, 0)));
    }


    @Override
    public String helpPath() {
        return "http://www.helpsite.example/gaodecaiji.html";
    }

    /**
     * Runs a blocking POI search on the caller's thread for the keyword inside city, with no type
     * filter, 10 results per page. A null result, no POIs or an AMapException all give an empty
     * list, never null.
     */
    @Override
    public List<MapItemBean> getSearch(String key, String city, int page) {
        List<MapItemBean> lst = new ArrayList<>();
        PoiSearch.Query query = new PoiSearch.Query(key, "", city);
        //keyWord表示搜索字符串，
        //第二个参数表示POI搜索类型，
        //第三个参数表示POI搜索区域
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(page);// 设置查询页码
        PoiSearch poiSearch = new PoiSearch(getmActivity(), query);
        try {
            PoiResult result = poiSearch.searchPOI();
            if (result != null && result.getPois().size() > 0) {
                for (PoiItem pi : result.getPois()) {
                    MapItemBean mapItemBean = new MapItemBean();
                    FLog.i("PoiItem:" + pi.getTitle() + "," + pi.getTel() + "," + pi.getPoiId() + "," + pi.getShopID() + "," + pi.getProvinceName() + pi.getCityName() + pi.getAdName() + pi.getSnippet());
                    // The full address joins province, city, district and snippet with no
                    // separators.
                    mapItemBean.address = pi.getProvinceName() + pi.getCityName() + pi.getAdName() + pi.getSnippet();
                    mapItemBean.city = pi.getCityName();
                    mapItemBean.county = pi.getAdName();
                    mapItemBean.lat = pi.getLatLonPoint().getLatitude();
                    mapItemBean.lon = pi.getLatLonPoint().getLongitude();
                    mapItemBean.maptype = MAP_CODE;
                    mapItemBean.name = pi.getTitle();
                    mapItemBean.phone = pi.getTel();
                    mapItemBean.province = pi.getProvinceName();
                    mapItemBean.keyword = key;
                    lst.add(mapItemBean);
                }
            }
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * The search runs before loadOver, on the same thread, so the callback is only a wrapper.
     * Passed to ListFragment, an empty result leaves page unchanged.
     */
    @Override
    public void getSearch(String key, String city, int page, IListLoad<MapItemBean> iListLoad) {
        FLog.i(MAP_CODE + " getSearch keyword:" + key + ",adcode:" + city + ",page:" + page);
        List<MapItemBean> lst = getSearch(key, city, page);
        iListLoad.loadOver(lst, page);
    }

    /**
     * 进行相应地图下得到的号码进行处理。
     *
     * @param strPhone -- 原数据中取得的电话号码数据
     * @return
     */
    @Override
    public DisposePhoneBean disposePhone(String strPhone) {
        // Tools.disposePhone gets "-" as the separator for landline numbers and the shared
        // constant as the separator between several numbers.
        String fixedSeparator = fixedSeparator();
        String phoneSeparator = phoneSeparator();
        return Tools.disposePhone(strPhone, fixedSeparator, phoneSeparator);
    }

    /**
     * 固话的分割符，返回空""说明没有固话区分
     *
     * @return
     */
    @Override
    public String fixedSeparator() {
        return "-";
    }

    /**
     * 多个手机号之间的分割符，返回空""说明只有一个
     *
     * @return
     */
    @Override
    public String phoneSeparator() {
        return Constants.VALUE_PHONE_SEPARATOR;
    }

    /**
     * True tells BaseMapFragment callers that this source has a visible map.
     */
    @Override
    public boolean isShowMap() {
        return true;
    }

}

/*
 * Loads administrative divisions from the Soking server over HTTP and converts them to
 * DistrictBean lists. Each level posts to its own endpoint, and the shared getDistrictsInfo adds
 * the user id and auth token before posting. The JSON array that comes back is parsed into the
 * matching Soking bean list, whose id and parent id are mapped to adcode and paradcode.
 * Separately, initData fills the cached sokingDistrictBean in the StorageUtils singleton when that
 * cache holds no counties.
 */
package com.p7091583.android.districttools;

import android.content.Context;

import com.p7091583.android.bean.DistrictBean;
import com.p7091583.android.bean.SokingCityBean;
import com.p7091583.android.bean.SokingCountyBean;
import com.p7091583.android.bean.SokingDistrictBean;
import com.p7091583.android.bean.SokingProvinceBean;
import com.p7091583.android.myinterface.IGetDistricts;
import com.p7091583.android.myinterface.IGetDistrictsStr;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.StorageUtils;
import com.p7091583.android.utils.Urls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

/**
 * Soking平台获取行政区信息类
 */
public class SOKINGMapGetDistrictTools extends BaseMapGetDistrictTools {
    private Thread mThread = null;
    /**
     * Shared singleton holding the login credentials and the cached district data.
     */
    private StorageUtils storageUtils = StorageUtils.getInstance();

    @Override
    public void initData() {
        FLog.i("initData:"+storageUtils.sokingDistrictBean.counties.size());
        // A fresh bean is stored before the request is sent, so the response later fills that same
        // stored object.
        if (storageUtils.sokingDistrictBean == null || storageUtils.sokingDistrictBean.counties.size() == 0) {
            storageUtils.sokingDistrictBean = new SokingDistrictBean();
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put(Constants.KEY_VISIT_USER_ID, ""+storageUtils.userid);
            parameters.put(Constants.KEY_VISIT_USERAUTH, storageUtils.userauth);
            // Failures are ignored and leave the empty bean in storage; with no counties in it,
            // the next initData call requests again.
            OKHttpConnection.post(Urls.disposeUri(Urls.SOKINGS_GET_DISTRICT), parameters, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    FLog.i("SOKINGMapGetDistrictTools json:" + json);
                    FJson fjson = new FJson();
                    try {
                        // Parses straight into the stored bean; a parse error is only logged.
                        fjson.toObject(json, storageUtils.sokingDistrictBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void getProvince(Context context, IGetDistricts iGetDistricts) {
        // Filled inside the callback, so it must be effectively final for the anonymous class to
        // capture it.
        final ArrayList<DistrictBean> lst = new ArrayList<>();
        // Provinces need no parent id, only the credentials that getDistrictsInfo adds.
        HashMap<String, String> parameters = new HashMap<>();
        getDistrictsInfo(context, Urls.disposeUri(Urls.SOKINGS_GET_PROVINCES), parameters, new IGetDistrictsStr() {
            @Override
            public void getDistricts(String json) {
                ArrayList<SokingProvinceBean> lstBean = new ArrayList<>();
                FJson fjson = new FJson();
                fjson.addGenericityClass(SokingProvinceBean.class);
                try {
                    // The error is only logged; the loop below converts whatever lstBean then
                    // holds, and the caller is still called back.
                    fjson.toObject(json, lstBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for(SokingProvinceBean bean : lstBean){
                    DistrictBean districtBean = new DistrictBean();
                    districtBean.name = bean.name;
                    // Ids become strings by concatenation, so an id of 11 becomes "11". Provinces
                    // get an empty parent code.
                    districtBean.adcode = ""+bean.id;
                    districtBean.paradcode = "";
                    lst.add(districtBean);
                }
                iGetDistricts.getDistricts(lst);
            }
        });
    }

    @Override
    public void getCity(Context context, String adcode, IGetDistricts iGetDistricts) {
        final ArrayList<DistrictBean> lst = new ArrayList<>();
        HashMap<String, String> parameters = new HashMap<>();
        // The caller's adcode is sent as province_id, so it should be an adcode returned by
        // getProvince.
        parameters.put("province_id", adcode);
        getDistrictsInfo(context, Urls.disposeUri(Urls.SOKINGS_GET_CITIES), parameters, new IGetDistrictsStr() {
            @Override
            public void getDistricts(String json) {
                ArrayList<SokingCityBean> lstBean = new ArrayList<>();
                FJson fjson = new FJson();
                fjson.addGenericityClass(SokingCityBean.class);
                try {
                    fjson.toObject(json, lstBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for(SokingCityBean bean : lstBean){
                    DistrictBean districtBean = new DistrictBean();
                    districtBean.name = bean.name;
                    districtBean.adcode = ""+bean.id;
                    // paradcode comes from the server's own province_id, not from the request
                    // argument.
                    districtBean.paradcode = ""+bean.province_id;
                    lst.add(districtBean);
                }
                iGetDistricts.getDistricts(lst);
            }
        });
    }

    @Override
    public void getDistrict(Context context, String adcode, IGetDistricts iGetDistricts) {
        final ArrayList<DistrictBean> lst = new ArrayList<>();
        HashMap<String, String> parameters = new HashMap<>();
        // The caller's adcode is sent as city_id, so it should be an adcode returned by getCity.
        parameters.put("city_id", adcode);
        getDistrictsInfo(context, Urls.disposeUri(Urls.SOKINGS_GET_COUNTIES), parameters, new IGetDistrictsStr() {
            @Override
            public void getDistricts(String json) {
                ArrayList<SokingCountyBean> lstBean = new ArrayList<>();
                FJson fjson = new FJson();
                fjson.addGenericityClass(SokingCountyBean.class);
                try {
                    fjson.toObject(json, lstBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for(SokingCountyBean bean : lstBean){
                    DistrictBean districtBean = new DistrictBean();
                    districtBean.name = bean.name;
                    districtBean.adcode = ""+bean.id;
                    districtBean.paradcode = ""+bean.city_id;
                    lst.add(districtBean);
                }
                iGetDistricts.getDistricts(lst);
            }
        });
    }

    /**
     * Adds the credentials to the caller's map, overwriting any entries with the same keys, then
     * posts the map and passes the raw response body to iGetDistrictsStr.
     */
    private void getDistrictsInfo(final Context context, final String uri, final HashMap<String, String> parameters, final IGetDistrictsStr iGetDistrictsStr) {
        if(mThread != null){
            mThread.interrupt();
            mThread = null;
        }
        parameters.put(Constants.KEY_VISIT_USER_ID, ""+storageUtils.userid);
        parameters.put(Constants.KEY_VISIT_USERAUTH, storageUtils.userauth);
        OKHttpConnection.post(uri, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The caller still gets its list callback, with an empty list.
                iGetDistrictsStr.getDistricts("[]");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is not checked, so any body is handed on for parsing.
                final String json = response.body().string();
                FLog.i("SOKINGMapGet getDistrictsInfo json:" + json);
                iGetDistrictsStr.getDistricts(json);
            }
        });
    }
}

/*
 * Fetches administrative subdivisions from the AMap district search and hands them back as
 * DistrictBean lists. Province, city and district requests all go through one private routine
 * keyed by an adcode: a fixed top-level code for provinces and the parent's code otherwise. That
 * routine runs a blocking search on a new worker thread. Only the direct children of each matched
 * item are converted, and each is tagged with the queried code as its parent. The mThread field is
 * the only state shared between requests, and initData does nothing here.
 */
package com.p7091583.android.districttools;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.p7091583.android.bean.DistrictBean;
import com.p7091583.android.myinterface.IGetDistricts;

import java.util.ArrayList;

import zf.tools.toolslibrary.log.FLog;

/**
 * 高德地图获取行政区信息类
 */
public class MAP_GAODEDITUMapGetDistrictTools extends BaseMapGetDistrictTools {
    /**
     * Worker of the latest request; null before the first call.
     */
    private Thread mThread = null;
    @Override
    public void getProvince(final Context context, IGetDistricts iGetDistricts) {
        // Provinces are the children of a fixed top-level code, so one search serves all three
        // levels and only the keyword differs.
        getDistrictsInfo(context, "100000", iGetDistricts);
    }

    @Override
    public void getCity(final Context context, String adcode, IGetDistricts iGetDistricts) {
        getDistrictsInfo(context, adcode, iGetDistricts);
    }

    @Override
    public void getDistrict(final Context context, String adcode, IGetDistricts iGetDistricts) {
        getDistrictsInfo(context, adcode, iGetDistricts);
    }

    /**
     * Only the latest worker is kept. A new request interrupts the previous thread, which then
     * delivers nothing, and drops it before starting its own.
     */
    private void getDistrictsInfo(final Context context, final String adcode, final IGetDistricts iGetDistricts) {
        if(mThread != null){
            mThread.interrupt();
            mThread = null;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DistrictBean> lst = new ArrayList<>();
                try {
                    DistrictSearch districtSearch = new DistrictSearch(context);
                    DistrictSearchQuery query = new DistrictSearchQuery();
                    query.setKeywords(adcode);
                    // Boundaries are not requested, because only names and codes are read below.
                    query.setShowBoundary(false);
                    districtSearch.setQuery(query);
                    // searchDistrict blocks until the service answers, which is why the whole
                    // lookup runs off the calling thread.
                    DistrictResult districtResult = districtSearch.searchDistrict();
                    FLog.i("districtResult.getAMapException().getErrorCode"+districtResult);
                    // Each matched item contributes its direct sub-districts, not itself. For
                    // example, querying a city code yields that city's districts, each with
                    // paradcode set to the city code.
                    if(districtResult != null && districtResult.getDistrict().size() > 0) {
                        for (DistrictItem districtItem : districtResult.getDistrict()) {
                            FLog.i("DistrictItem:" + districtItem.getName() + "," + districtItem.getAdcode()+","+districtItem.getCitycode()+","+districtItem.getSubDistrict().size());
                                for(DistrictItem districtSubItem : districtItem.getSubDistrict()){
                                    FLog.i("Sub DistrictItem:" + districtSubItem.getName() + "," + districtSubItem.getAdcode()+","+districtSubItem.getCitycode()+","+districtSubItem.getSubDistrict().size());
                                    DistrictBean districtBean = new DistrictBean();
                                    districtBean.adcode = districtSubItem.getAdcode();
                                    districtBean.name = districtSubItem.getName();
                                    // The parent code is the queried keyword, not the matched
                                    // item's own adcode.
                                    districtBean.paradcode = adcode;
                                    lst.add(districtBean);
                                }
                        }
                    }
                } catch (AMapException e) {
                    // If the search throws, the callback gets the empty list.
                    e.printStackTrace();
                }
                // Runs on the worker thread. It gets an empty list when nothing matched, the
                // result was null or the search failed. A worker replaced by a newer request
                // delivers nothing.
                if (!Thread.currentThread().isInterrupted())
                    iGetDistricts.getDistricts(lst);
            }
        });
        mThread.start();
    }

    /**
     * Nothing to prepare, since each AMap search needs no preloaded data.
     */
    @Override
    public void initData() {

    }
}

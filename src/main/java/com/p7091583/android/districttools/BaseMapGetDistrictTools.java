/*
 * Declares the contract for a district source: province, city and district lookups that answer
 * through an IGetDistricts callback, plus an initData preparation hook.
 */
package com.p7091583.android.districttools;

import android.content.Context;

import com.p7091583.android.myinterface.IGetDistricts;

/**
 * 地图上获取区域信息的基类，省，市，区获取方法由子类重写
 */
public abstract class BaseMapGetDistrictTools {

    public abstract void getProvince(Context context, IGetDistricts iGetDistricts);
    public abstract void getCity(Context context, String adcode, IGetDistricts iGetDistricts);
    public abstract void getDistrict(Context context, String adcode, IGetDistricts iGetDistricts);
    public abstract void initData();
}

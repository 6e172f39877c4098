/*
 * Groups province, city and county lists, each starting empty.
 */
package com.p7091583.android.bean;

import java.util.ArrayList;

import zf.tools.toolslibrary.json.IUserClass;

@SuppressWarnings("unused")
public class SokingDistrictBean implements IUserClass {
    public ArrayList<SokingProvinceBean> provinces = new ArrayList<>();
    /**
     * Cities carry a province_id and counties a city_id, matching the ids of entries in the lists
     * above.
     */
    public ArrayList<SokingCityBean> cities = new ArrayList<>();
    public ArrayList<SokingCountyBean> counties = new ArrayList<>();
}

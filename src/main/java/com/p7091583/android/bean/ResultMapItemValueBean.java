/*
 * Carries a map item whose coordinates are strings, in contrast to the double fields in
 * MapItemBean.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

@SuppressWarnings("unused")
public class ResultMapItemValueBean implements IUserClass {
    public int _id = 0;
    public long id = 0L;
    public String maptype = "";
    public String name = "";
    public String address = "";
    public String phone = "";
    /**
     * lon and lat default to "0" rather than an empty string, so parsing them as numbers works on
     * an unset bean; MapItemBean's phonesplitcount and hintPhone have no counterpart here.
     */
    public String lon = "0";
    public String lat = "0";
    public long user_id = 0L;
    public String province = "";
    public String city = "";
    public String county = "";
    public String keyword = "";
    public int phonecount = 0;
    public long created_at_json = 0L;
}

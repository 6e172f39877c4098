/*
 * Holds a city's id, its province_id and its name.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class SokingCityBean implements IUserClass {
    public long id = 0L;
    public long province_id = 0L;
    public String name = "";
}

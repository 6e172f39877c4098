/*
 * Holds a province's id and name.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

@SuppressWarnings("unused")
public class SokingProvinceBean implements IUserClass {
    public long id = 0L;
    public String name = "";
}

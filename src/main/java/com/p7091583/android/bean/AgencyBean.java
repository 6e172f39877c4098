/*
 * Holds an id, a name and a phone, defaulting to zero and empty strings.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class AgencyBean implements IUserClass {
    public long id = 0L;
    public String name = "";
    public String phone = "";
}

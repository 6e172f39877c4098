/*
 * Holds a phone-code reply: a msg code, two integer timing values and error text.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class PhoneCodeBean implements IUserClass {
    public int msg = 0;
    public int cachetime = 0;
    public int intervaltime = 0;
    public String errinfo = "";
}

/*
 * Holds a msg code and error text.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class ResultMsgBean implements IUserClass {
    public int msg = 0;
    public String errinfo = "";
}

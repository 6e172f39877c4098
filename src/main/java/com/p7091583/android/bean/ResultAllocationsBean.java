/*
 * Holds a msg code with a vkey and value string pair.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class ResultAllocationsBean implements IUserClass {
    public int msg = 0;
    public String vkey = "";
    public String value = "";
}

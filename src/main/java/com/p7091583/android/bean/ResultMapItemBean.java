/*
 * Holds a msg code, a today count and the map item as a single string.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class ResultMapItemBean implements IUserClass {
    public int msg = 0;
    public int todaycount = 0;
    public String mapitem = "";
}

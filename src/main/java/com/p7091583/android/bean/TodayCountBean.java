/*
 * Holds a single count value.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class TodayCountBean implements IUserClass {
    public int count = 0;
}

/*
 * Holds a msg code with a provision count and a demand count.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

@SuppressWarnings("unused")
public class ResultPostCountBean implements IUserClass {
    public int msg = 0;
    public int proivisioncount = 0;
    public int demandcount = 0;
}

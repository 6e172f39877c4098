/*
 * Holds a login reply: a msg code, error text, the user id and an auth string.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

@SuppressWarnings("unused")
public class LoginBean implements IUserClass {
    public int msg = 0;
    public String errinfo = "";
    public long user_id = 0L;
    public String userauth = "";
}

/*
 * Holds per-field lists of login error messages.
 */
package com.p7091583.android.bean;

import java.util.ArrayList;

import zf.tools.toolslibrary.json.IUserClass;

@SuppressWarnings("unused")
public class ErrInfoLoginBean implements IUserClass {
    /**
     * Each field gets its own list, and every list starts empty rather than null, so callers can
     * test isEmpty without a null check.
     */
    public ArrayList<String> params = new ArrayList<>();
    public ArrayList<String> phone = new ArrayList<>();
    public ArrayList<String> password = new ArrayList<>();
    public ArrayList<String> deviceid = new ArrayList<>();
    public ArrayList<String> isenable = new ArrayList<>();
}

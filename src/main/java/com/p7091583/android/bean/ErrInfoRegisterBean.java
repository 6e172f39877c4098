/*
 * Holds per-field lists of registration error messages.
 */
package com.p7091583.android.bean;

import java.util.ArrayList;

import zf.tools.toolslibrary.json.IUserClass;

public class ErrInfoRegisterBean implements IUserClass {
    /**
     * Every list starts empty rather than null; phonecode and dberr sit alongside the form fields
     * password, password_confirmation, phone and deviceid.
     */
    public ArrayList<String> phonecode = new ArrayList<>();
    public ArrayList<String> dberr = new ArrayList<>();
    public ArrayList<String> password = new ArrayList<>();
    public ArrayList<String> password_confirmation = new ArrayList<>();
    public ArrayList<String> phone = new ArrayList<>();
    public ArrayList<String> deviceid = new ArrayList<>();
}

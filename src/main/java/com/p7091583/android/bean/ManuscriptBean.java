/*
 * Holds one manuscript entry with four string fields, each defaulting to an empty string.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

@SuppressWarnings("unused")
public class ManuscriptBean implements IUserClass {
    public String biaoti = "";
    public String tupian = "";
    public String leixing = "";
    public String biaoma = "";
}

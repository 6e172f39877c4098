/*
 * Holds a district's adcode, its name and its parent's adcode as strings.
 */
package com.p7091583.android.bean;

public class DistrictBean {
    public String adcode = "";
    public String name = "";
    public String paradcode = "";
}

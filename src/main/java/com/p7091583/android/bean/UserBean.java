/*
 * Holds a user's identity, account flags, search counters, time values and linked agency and
 * company records.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

@SuppressWarnings("unused")
public class UserBean implements IUserClass {
    public long id = 0L;
    public String name = "";
    public String phone = "";
    public boolean isenable = false;
    public boolean isactivate = false;
    public int todaysearchcount = 0;
    /**
     * Both limit flags default to true, while the other booleans default to false.
     */
    public boolean isimposemapcount = true;
    public boolean isimposesokingcount = true;
    public long lastlongtime_json = 0L;
    public long begintime_json = 0L;
    public long endtime_json = 0L;
    public boolean soking_auth = false;
    /**
     * agency and company are created up front, so their fields can be read without a null check
     * unless they are replaced with null.
     */
    public AgencyBean agency = new AgencyBean();
    public AgencyBean company = new AgencyBean();
}

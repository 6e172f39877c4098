/*
 * Holds a provision entry's id, name, phone, content, status, sort, creation time, image URL and
 * page views.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

@SuppressWarnings("unused")
public class ProivisionBean implements IUserClass {
    public long id = 0L;
    public String name = "";
    public String phone = "";
    public String content = "";
    public boolean stutas = false;
    /**
     * sort starts at 200, not 0, unlike the other numeric fields.
     */
    public int sort = 200;
    public long created_at_json = 0L;
    public String image_url = "";
    public int pageviewf = 0;
}

/*
 * Holds a map authorisation entry: an id, a name and a mapcode.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class MapAuthBean implements IUserClass {
    public long id = 0L;
    public String name = "";
    public String mapcode = "";
}

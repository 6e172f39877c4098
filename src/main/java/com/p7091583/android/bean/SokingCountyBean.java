/*
 * Holds a county's id, its city_id and its name.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class SokingCountyBean implements IUserClass {
	public long id = 0L;
	public long city_id = 0L;
	public String name = "";
}

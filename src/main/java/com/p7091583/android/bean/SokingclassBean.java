/*
 * Holds an id and a name.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class SokingclassBean implements IUserClass {
	public long id = 0L;
	public String name = "";
}

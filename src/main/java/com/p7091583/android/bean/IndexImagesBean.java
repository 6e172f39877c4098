/*
 * Holds one index image entry: its id, title, link path, sort value and image URL.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class IndexImagesBean implements IUserClass {
    public long id = 0L;
    public String title = "";
    public String linkpath = "";
    public int sort = 0;
    public String image_url = "";
}

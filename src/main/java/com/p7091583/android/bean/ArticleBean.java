/*
 * Holds an article's id, title, content, page-view count, enabled flag and creation time, all zero
 * or empty until set.
 */
package com.p7091583.android.bean;

import zf.tools.toolslibrary.json.IUserClass;

public class ArticleBean implements IUserClass {
    public long id = 0L;
    public String title = "";
    public String content = "";
    public int pageviewf = 0;
    public boolean isenable = false;
    public long created_at_json = 0L;
}

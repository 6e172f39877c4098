/*
 * Wraps a list of ManuscriptBean entries, which starts out empty.
 */
package com.p7091583.android.bean;

import java.util.ArrayList;

import zf.tools.toolslibrary.json.IUserClass;

@SuppressWarnings("unused")
public class NewsListBean implements IUserClass {
    public ArrayList<ManuscriptBean> leibiao = new ArrayList<>();
}

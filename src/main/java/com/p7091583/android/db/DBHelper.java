/*
 * Opens a version 1 SQLite database through the library helper and registers MapItemBean as its
 * one table class.
 */
package com.p7091583.android.db;

import android.content.Context;

import com.p7091583.android.bean.MapItemBean;

import zf.tools.toolslibrary.sqlite.DatabaseHelper;

public class DBHelper  extends DatabaseHelper{

    public DBHelper(Context context) {
        super(context, "test20190707_1143.db", 1);
    }

    @Override
    public Class<?>[] getTablesClass() {
        return new Class<?>[] {MapItemBean.class};
    }
}

package com.p7091583.android.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Subclasses create and attach a layout manager. setLayoutManager keeps it in mLayoutManager for
 * later use.
 */
public abstract class RecyclerParams {

    public LinearLayoutManager mLayoutManager = null;

    public RecyclerParams() {

    }

    public void setLayoutManager(Context context, RecyclerView recyclerView) {
        mLayoutManager = initParams(context, recyclerView);
        // A null result throws at once rather than leaving mLayoutManager unset.
        if (mLayoutManager == null) {
            throw new RuntimeException("LayoutManager不可以为空");
        }
    }

    public abstract LinearLayoutManager initParams(Context context, RecyclerView recyclerView);
}

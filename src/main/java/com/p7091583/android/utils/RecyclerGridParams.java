/*
 * Grid variant of RecyclerParams: initParams attaches a GridLayoutManager with spanCount columns
 * and returns it.
 */
package com.p7091583.android.utils;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class RecyclerGridParams extends RecyclerParams {

    /**
     * The constructor always replaces the 4; a change made to this field before initParams runs
     * still takes effect.
     */
    public int spanCount = 4;

    public RecyclerGridParams(int count) {
        spanCount = count;
    }

    @Override
    public LinearLayoutManager initParams(Context context, RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        // 创建一个网格布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        // 给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // GridLayoutManager extends LinearLayoutManager, so it meets the return type that
        // RecyclerParams.setLayoutManager stores.
        return layoutManager;
    }
}

/*
 * List variant of RecyclerParams: initParams attaches a LinearLayoutManager, a default item
 * animator and a divider drawn from bg_divider.
 */
package com.p7091583.android.utils;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.p7091583.android.R;
import com.p7091583.android.widget.RecycleViewDivider;

public class RecyclerLinearParams extends RecyclerParams {

    @Override
    public LinearLayoutManager initParams(Context context, RecyclerView recyclerView) {
        // Declares that adapter content changes do not change the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // 给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置间隔线
        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, R.drawable.bg_divider));
        return layoutManager;
    }
}

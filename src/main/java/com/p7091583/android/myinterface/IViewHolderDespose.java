/*
 * Callback given an adapter, a position and its list to set that row's data.
 */
package com.p7091583.android.myinterface;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public interface IViewHolderDespose<T> {

    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position, List<T> list);

}

package com.p7091583.android.myinterface;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.p7091583.android.utils.RecyclerParams;

import java.util.List;

/**
 * Supplies data loading, view holders, view types and click and scroll handling for a RecyclerView
 * list of T.
 */
public interface IListController<T> {

    /**
     * json is the reply for page, or null when the list has no path. Results arrive later through
     * listLoad.loadOver, not as a return value.
     */
    public void getItems(String json, int page, IListLoad<T> listLoad);

    public T getItem(int position, List<T> list);

    public T getBottomItem();

    public int getItemCount(List<T> list);

    public boolean isRefresh();

    public boolean isLoadMore();

    public int isLoadData();

    /**
     * 设置recycleview参数
     *
     * @return
     */
    public RecyclerParams setRecyclerViewParams();

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public int getItemViewType(int position, T item, List<T> list);

    public void onItemClick(View view, int position, int type, T item);

    public void onItemLongClick(View view, int position, int type, T item);

    public void onScrollStateChanged(RecyclerView recyclerView, int newState);

    public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager layoutManager);

}

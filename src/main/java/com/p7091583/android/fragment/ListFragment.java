/*
 * A generic paged RecyclerView screen whose data, layout manager, rows and clicks all come from an
 * IListController that must be set first. getResLayoutId reads the controller's refresh and
 * load-more flags, and init depends on them. setValue builds the layout manager and adapter, and
 * setEvent wires pull-to-refresh and scroll-to-end. loadList either posts to path with user id,
 * auth, page and otherParams, or asks the controller directly when path is empty. loadListOver
 * applies each batch on the UI thread and advances page. isLoading stops a second load from
 * starting while one is running.
 */
package com.p7091583.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.p7091583.android.R;
import com.p7091583.android.adapter.RecyclerAdapter;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.StorageUtils;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.widget.BaseAppCompatActivity;

/**
 * RecyclerView List
 */

public class ListFragment<T> extends MyBaseAppCompatFragment {
    public SwipeRefreshLayout srlRefresh = null;         //下拉刷新控件
    public RecyclerView rclvList = null;                 //RecyclerView 控件
    public LinearLayout llShowNoData = null;             //没有获得数据时显示的图层

    /**
     * An empty string, which init sets when this is null, selects the local load branch in
     * loadList.
     */
    public String path = null;      //URL地址 如果有地址就默认此处请求数据
    /**
     * Starts at 1 and rises by one after each non-empty batch. A value of 1 makes loadList clear
     * the list first.
     */
    public int page = 1;         //当前页

    //存储在手机上的数据
    public StorageUtils su = StorageUtils.getInstance();

    //参数类
    public RecyclerParams mRecycleParams = null;

    //接口类
    public IListController<T> iListController = null;

    //是否正在加载数据
    public boolean isLoading = false;

    //RecyclerViewAdapter
    public RecyclerAdapter<T> mRecyclerAdapter = null;

    public boolean isRefresh = true;   //默认打开刷新功能 布局使用
    public boolean isLoadMore = true;  //默认打开加载更多功能 布局使用
    public boolean isHeightMatch = true; //布局 宽高都为match_parent

    /**
     * Updated in onScrolled and compared in onScrollStateChanged to detect reaching the end.
     */
    public int lastVisibleItem = 0;    //最后一个可见的item position
    public int firstVisibleItem = 0;   //第一个可见的item position


    /**
     * Merged into the request after the standard keys, so an entry with the same key replaces the
     * user id, auth or page value.
     */
    public HashMap<String, String> otherParams = new HashMap<>();

    /**
     * Also caches the controller's flags, which init and the listeners use later. Without refresh,
     * isHeightMatch picks between a match_parent layout and the plain one.
     */
    @Override
    public int getResLayoutId() {
        isRefresh = iListController.isRefresh();
        isLoadMore = iListController.isLoadMore();
        if (isRefresh) return R.layout.fragment_list;   //带刷新功能的布局
        if (isHeightMatch) return R.layout.fragment_list_nosr_match;  //不带刷新功能的布局
        return R.layout.fragment_list_nosr;
    }


    @Override
    public void loadData() {
        loadList();
    }


    @Override
    public void init(View view, Bundle savedInstanceState) {
        if (iListController == null) {
            throw new RuntimeException("IListController不可以为空");
        }
        if (isRefresh) srlRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srlRefresh);
        rclvList = (RecyclerView) view.findViewById(R.id.rclvList);
        llShowNoData = (LinearLayout) view.findViewById(R.id.llShowNoData);

        // Null is turned into "" so loadList never sees null and takes the local branch.
        if (path == null) {
            //路径为空--1，此处不加载数据 mRecyclerAdapter.setItems  2、在其它地方加载数据
            path = "";
            page = 1;
        }

    }


    /**
     * setLayoutManager is expected to fill mRecycleParams.mLayoutManager, which onScrolled queries
     * for visible positions.
     */
    @Override
    public void setValue() {
        mRecycleParams = iListController.setRecyclerViewParams();
        if (mRecycleParams == null) {
            throw new RuntimeException("RecycleParams不可以为空");
        }
        mRecycleParams.setLayoutManager(mActivity, rclvList);


        mRecyclerAdapter = new RecyclerAdapter<>(this, iListController);
        rclvList.setAdapter(mRecyclerAdapter);


    }

    @Override
    public void setEvent() {

        if (srlRefresh != null) {
            srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // When pulled, setPath resets page to 1 so loadList clears the list and
                    // reloads from the first page.
                    if (isRefresh) {
                        setPath(path);
                        loadList();
                    } else {
                        srlRefresh.setRefreshing(false);
                    }
                }
            });
        }

        rclvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Skips load-more while a refresh is showing, so a refresh and a next-page load do
                // not overlap.
                if (srlRefresh != null && srlRefresh.isRefreshing()) {
                    return;
                }

                //停止滚动且到达最后一项时加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem == (mRecyclerAdapter.getItemCount() - 1)
                        && isLoadMore) {
                    loadList();
                }
                iListController.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mRecycleParams.mLayoutManager.findLastVisibleItemPosition();
                firstVisibleItem = mRecycleParams.mLayoutManager.findFirstVisibleItemPosition();
                iListController.onScrolled(recyclerView, dx, dy, mRecycleParams.mLayoutManager);

            }
        });

    }


    /**
     * Starts at most one load at a time. A call while isLoading is true does nothing. Both
     * branches end in loadListOver, which clears isLoading.
     */
    private void loadList() {

        // With loading off, a pull refresh that already started is ended at once.
        if (!isLoadData()) {
            if (srlRefresh != null) {
                srlRefresh.setRefreshing(false);
            }
            return;
        }

        if (path != null && !"".equals(path) && !isLoading) {
            isLoading = true;
            if (srlRefresh != null) {
                srlRefresh.setRefreshing(isLoading);
            }
            FLog.i("mRecyclerAdapter.lstItems" + mRecyclerAdapter);
            // On page 1 the list is emptied before the request, so it stays empty until results
            // arrive; the adapter is told so the RecyclerView drops the old rows.
            if (page == 1) {  //刷新和第一次加载执行
                mRecyclerAdapter.lstItems.clear();
                mRecyclerAdapter.notifyDataSetChanged();
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Constants.KEY_VISIT_USER_ID, su.userid + "");
            params.put(Constants.KEY_VISIT_USERAUTH, su.userauth);
            params.put(Constants.KEY_VISIT_PAGE, page + "");
            // Copied last so these keys override the standard ones.
            for (Map.Entry<String, String> m : otherParams.entrySet()) {
                params.put(m.getKey(), m.getValue());
            }
            OKHttpConnection.post(path, params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //请求失败时结束加载状态，否则无法再次刷新
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resets the flag on the UI thread; otherwise isLoading would stay
                            // true and block every later load and refresh.
                            isLoading = false;
                            if (srlRefresh != null) {
                                srlRefresh.setRefreshing(false);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read whole and parsed by the controller, which reports back
                    // through loadOver. The page it returns (r_page) is ignored.
                    String body = response.body().string();
                    iListController.getItems(body, page, new IListLoad<T>() {
                        @Override
                        public void loadOver(List<T> lst, int r_page) {
                            loadListOver(lst);
                        }
                    });
                }
            });
        } else if (!isLoading) {

            isLoading = true;
            if (srlRefresh != null) {
                srlRefresh.setRefreshing(isLoading);
            }
            if (page == 1) {  //刷新和第一次加载执行
                mRecyclerAdapter.lstItems.clear();
                mRecyclerAdapter.notifyDataSetChanged();
            }
            // Local source: the controller gets a null body and supplies items itself, possibly
            // synchronously as IndexMenuFragment does.
            iListController.getItems(null, page, new IListLoad<T>() {
                @Override
                public void loadOver(List<T> lst, int r_page) {
                    loadListOver(lst);
                }
            });
        }
    }


    /**
     * page is advanced on the calling thread before the UI work is posted. Example: first batch of
     * 10 gives page 2, rows appended, empty view hidden. An empty list on page 1 leaves page at 1
     * and shows the empty view. An empty or null batch later appends the controller's bottom item
     * if it is non-null. Null on page 1 changes no view.
     */
    private void loadListOver(final List<T> items) {

        if (items != null && items.size() > 0) {
            page++;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                if (srlRefresh != null) {
                    srlRefresh.setRefreshing(isLoading);
                }

                if (items != null && items.size() > 0) {
                    mRecyclerAdapter.addItems(items);
                    llShowNoData.setVisibility(View.GONE);
                } else if (items != null && items.size() == 0 && page == 1) {
                    llShowNoData.setVisibility(View.VISIBLE);
                } else if (items == null || items.size() == 0) {
                    if (page > 1) {
                        T bottomItem = iListController.getBottomItem();
                        if (bottomItem != null) {
                            mRecyclerAdapter.addItem(bottomItem);
                            llShowNoData.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

    }


    public IListController<T> getiListController() {
        return iListController;
    }

    public List<T> getItems() {
        return mRecyclerAdapter.lstItems;
    }

    /**
     * Only a controller value of exactly 1 enables loading.
     */
    public boolean isLoadData() {
        return iListController.isLoadData() == 1;
    }


    public void putOtherParams(String key, String value) {
        otherParams.put(key, value);
    }

    /**
     * Always restarts paging at 1, so the next load replaces rather than appends.
     */
    public void setPath(String path) {
        this.path = path;
        setPage(1);
    }

    public String getPath() {
        return path;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setListController(IListController<T> iListController) {
        this.iListController = iListController;
    }

    public void setItems(List<T> lstItems) {
        mRecyclerAdapter.setItems(lstItems);
    }

    public void addItems(List<T> lstAddItem) {
        mRecyclerAdapter.addItems(lstAddItem);
    }

    /**
     * Posts the append to the given activity's UI thread, so it can be called from a background
     * callback.
     */
    public void addItems(BaseAppCompatActivity mActivity, final List<T> lst) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addItems(lst);
            }
        });
    }

    public void addItem(BaseAppCompatActivity mActivity, final T lstAddItem) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addItem(lstAddItem);
            }
        });
    }

    public void addItem(T data) {
        mRecyclerAdapter.addItem(data);
    }

    public void addItem(int position, T data) {
        mRecyclerAdapter.addItem(position, data);
    }

    public void removeItem(int position) {
        mRecyclerAdapter.removeItem(position);
    }

    /**
     * Returns 0 until setValue has created the adapter.
     */
    public int getItemCount() {
        if (mRecyclerAdapter != null) return mRecyclerAdapter.getItemCount();
        return 0;
    }

    public void scrollToPosition(int position) {
        rclvList.scrollToPosition(position);
    }

}

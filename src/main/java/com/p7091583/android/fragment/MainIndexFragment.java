/*
 * Builds the index page from three child fragments: an ad strip, a menu grid and a list of
 * articles. init only creates the children. setValue attaches each child to its container and
 * configures the list with a request path, an extra articleclass_id parameter and an
 * IListController. The controller turns the response JSON into ArticleBean items and shows at most
 * one row. Tapping that row opens WebActivity on the article's page. Scrolling the list resets
 * runnowtime to RUNPROIVISIONTIME.
 */
package com.p7091583.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.p7091583.android.R;
import com.p7091583.android.activity.WebActivity;
import com.p7091583.android.bean.ArticleBean;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.viewholder.ArticleContentViewHolder;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class MainIndexFragment extends MyBaseAppCompatFragment {
    private IndexADFragment mIndexADFragment = null;//广告条Fragment
    private IndexMenuFragment mIndexMenuFragment = null;//九宫格Fragment

    private ListFragment<ArticleBean> mListFragment = null;
    /**
     * Value of 3 that runnowtime starts at and that onScrolled puts back.
     */
    public static final int RUNPROIVISIONTIME = 3;

    /**
     * No code in this class counts it down; it is only reset when the list scrolls.
     */
    private int runnowtime = RUNPROIVISIONTIME;
    private int runshowposition = 0;
    private Timer timer = null;
    private TimerTask timerTask = null;

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_main_index;
    }

    /**
     * Only creates the child fragments. setValue attaches and configures them, so it relies on
     * this having run first.
     */
    @Override
    public void init(View v, Bundle b) {
        mIndexADFragment = new IndexADFragment();
        mIndexMenuFragment = new IndexMenuFragment();

        mListFragment = new ListFragment<>();
    }

    @Override
    public void setValue() {
        addFragment(R.id.flAD, mIndexADFragment);
        addFragment(R.id.flMenu, mIndexMenuFragment);

        // The path is built by Urls.disposeUri, and articleclass_id=2 is added as an extra request
        // parameter.
        mListFragment.setPath(Urls.disposeUri(Urls.ARTICLES));
        mListFragment.putOtherParams("articleclass_id", "2");
        // The controller is set before the list fragment is added at the end of setValue.
        mListFragment.setListController(new IListController<ArticleBean>() {
            @Override
            public RecyclerParams setRecyclerViewParams() {
                return new RecyclerParams() {
                    @Override
                    public LinearLayoutManager initParams(Context context, RecyclerView rv) {
                        // Fixed size tells RecyclerView that item changes will not resize the
                        // view, so it can skip re-measuring it.
                        rv.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        rv.setLayoutManager(layoutManager);
                        rv.setItemAnimator(new DefaultItemAnimator());
                        return layoutManager;
                    }
                };
            }

            @Override
            public ArticleBean getBottomItem() {
                return null;
            }

            // Pull-to-refresh and load-more are both turned off, so the list is filled once.
            @Override
            public boolean isRefresh() {
                return false;
            }

            @Override
            public boolean isLoadMore() {
                return false;
            }

            @Override
            public int isLoadData() {
                return 1;
            }

            // If parsing throws, the stack trace is printed and loadOver is still called with
            // whatever ds holds, possibly an empty list, so the listener always gets an answer for
            // this page.
            @Override
            public void getItems(String json, int page, IListLoad<ArticleBean> loadListener) {
                FLog.i("MainIndexFragment getItems" + page + json);
                ArrayList<ArticleBean> ds = new ArrayList<>();
                FLog.i("loadItem json:" + json);
                FJson f = new FJson();
                f.addGenericityClass(ArticleBean.class);
                try {
                    f.toObject(json, ds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadListener.loadOver(ds, page);
            }

            // Shows one row at most. For example, 5 parsed articles give 1, so only the article at
            // position 0 is shown; an empty list gives 0.
            @Override
            public int getItemCount(List<ArticleBean> ds) {
                if (ds.size() > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }

            // Returns 1 every time, which is the only case onCreateViewHolder handles; any other
            // type would get a null holder.
            @Override
            public int getItemViewType(int position, ArticleBean itemData, List<ArticleBean> ds) {
                return 1;
            }

            @Override
            public ArticleBean getItem(int position, List<ArticleBean> d) {
                return d.get(position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                FLog.i("onCreateViewHolder:" + viewType);
                switch (viewType) {
                    case 1:
                        // The holder receives mListFragment along with the inflated
                        // rclvitem_index_note row.
                        return new ArticleContentViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_index_note, viewGroup, false), mListFragment);
                    default:
                        break;
                }
                return null;
            }

            // Builds the URL from "/articles/" plus the article id through Urls.disposeUri, then
            // appends the query string that Tools.disposeGetParams returns for it. WebActivity
            // gets that URL and the title 通知公告 through the Constants keys.
            @Override
            public void onItemClick(View v, int position, int type, ArticleBean data) {
                String url = Urls.disposeUri("/articles/" + data.id);
                String urlget = Tools.disposeGetParams(url);
                url += urlget;
                Intent i = new Intent(mActivity, WebActivity.class);
                Bundle b = new Bundle();
                b.putString(Constants.KEY_TITLE, "通知公告");
                b.putString(Constants.KEY_URL, url);
                i.putExtras(b);
                mActivity.startActivity(i);
            }

            @Override
            public void onItemLongClick(View v, int position, int type, ArticleBean data) {

            }

            // Called for every scroll step, and each call puts runnowtime back to
            // RUNPROIVISIONTIME.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager layoutManager) {
                runnowtime = RUNPROIVISIONTIME;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        // Added last, so the list fragment already has its path, parameters and controller when it
        // is attached to flProivisionGeneralize.
        addFragment(R.id.flProivisionGeneralize, mListFragment);
    }

    @Override
    public void setEvent() {

    }

    @Override
    public void loadData() {

    }

}

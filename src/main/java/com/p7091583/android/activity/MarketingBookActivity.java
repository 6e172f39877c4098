/*
 * Shows a paged list of articles from article class "1" under a navigation bar titled with TITLE,
 * and opens a tapped article in WebActivity. init creates both fragments. setValue attaches the
 * navigation fragment and points the list fragment at the articles endpoint with the class filter.
 * setEvent installs an IListController and then attaches the list fragment. The controller parses
 * each page's JSON, picks a row layout for each item and builds the detail URL on click. The later
 * steps use the fragments built in init, so init has to run first.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.p7091583.android.R;
import com.p7091583.android.bean.ArticleBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerLinearParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.viewholder.ArticleLastViewHolder;
import com.p7091583.android.viewholder.ArticleViewHolder;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class MarketingBookActivity extends MyBaseAppCompatActivity {

    /**
     * Used both as the navigation title and as the title extra given to WebActivity, so the list
     * and the detail screen share one heading.
     */
    public final static String TITLE = "营销宝典";

    private NavigationFragment navigationFragment = null;
    private ListFragment<ArticleBean> listFragment = null;

    @Override
    public void init(Bundle savedInstanceState) {

        navigationFragment = new NavigationFragment();
        listFragment = new ListFragment<>();
    }

    @Override
    public void setValue() {

        this.addFragment(R.id.flNavigation, navigationFragment);
        navigationFragment.setTitle(TITLE);

        // The request path is the articles endpoint, and the extra parameter limits it to article
        // class "1"; NoteActivity queries the same endpoint with class "2".
        listFragment.setPath(Urls.disposeUri(Urls.ARTICLES));
        listFragment.putOtherParams("articleclass_id", "1");
    }

    @Override
    public void setEvent() {

        // The controller is set before the fragment is added at the end of this method, so the
        // fragment already holds it when it is attached.
        listFragment.setListController(new IListController<ArticleBean>() {

            @Override
            public RecyclerParams setRecyclerViewParams() {
                return new RecyclerLinearParams();
            }

            @Override
            public void getItems(String json, final int page, IListLoad<ArticleBean> iListLoad) {

                FLog.i("MarketingBook json:" + json);

                ArrayList<ArticleBean> items = new ArrayList<>();
                FJson fJson = new FJson();
                fJson.addGenericityClass(ArticleBean.class);
                // A parse exception is only printed. loadOver below still runs with the list as it
                // stands, so the fragment gets its completion call for this page anyway.
                try {
                    fJson.toObject(json, items);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                iListLoad.loadOver(items, page);
            }

            @Override
            public int isLoadData() {
                return 1;
            }

            @Override
            public boolean isRefresh() {
                return true;
            }

            @Override
            public boolean isLoadMore() {
                return true;
            }

            @Override
            public ArticleBean getItem(int position, List<ArticleBean> items) {
                return items.get(position);
            }

            @Override
            public int getItemCount(List<ArticleBean> items) {
                return items.size();
            }

            // A positive id gives type 1 and the article row. Any other id, such as 0 or a
            // negative value, gives -1, which onCreateViewHolder sends to the last-row layout.
            @Override
            public int getItemViewType(int position, ArticleBean item, List<ArticleBean> items) {

                if(item.id > 0){
                    return 1;
                }
                return -1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                // Only type 1 builds an article row; every other type, including -1, gets
                // ArticleLastViewHolder.
                if(viewType == 1){
                    return new ArticleViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_article, parent, false), listFragment);
                }else {
                    return new ArticleLastViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_last, parent, false), listFragment);
                }
            }

            @Override
            public void onItemClick(View v, int position, int viewType, final ArticleBean item) {

                // For id 42 the path is "/articles/42". It is passed through Urls.disposeUri, and
                // then the string that Tools.disposeGetParams returns for that result is appended.
                String temp = Urls.disposeUri("/articles/" + item.id);
                String url = temp + Tools.disposeGetParams(temp);

                Intent intent = new Intent(getmActivity(), WebActivity.class);
                intent.putExtra(Constants.KEY_TITLE, MarketingBookActivity.TITLE);
                intent.putExtra(Constants.KEY_URL, url);
                getmActivity().startActivity(intent);

            }

            @Override
            public void onItemLongClick(View v, int position, int viewType, ArticleBean item) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager linearLayoutManager) {

            }

            // This list supplies no bottom item.
            @Override
            public ArticleBean getBottomItem() {
                return null;
            }
        });

        this.addFragment(R.id.flListFragment, listFragment);

    }

    @Override
    public void loadData() {

    }

    @Override
    public int getView() {
        // The layout must contain the flNavigation and flListFragment containers that addFragment
        // fills.
        return R.layout.activity_marketingbook;
    }

}

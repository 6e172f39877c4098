/*
 * Shows a paged list of ProivisionBean entries from the PROIVISIONS_MYPOST endpoint under a fixed
 * navigation title, and opens a tapped entry in WebActivity. init creates the fragments. setValue
 * titles and attaches the navigation fragment, sets the list path and controller, and then
 * attaches the list fragment. The controller parses each page, uses one row layout for every item
 * and builds the detail URL on click.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.p7091583.android.R;
import com.p7091583.android.bean.ProivisionBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerLinearParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.viewholder.ProivisionMyPostViewHolder;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class ProivisionsMyPostActivity extends MyBaseAppCompatActivity {

    private NavigationFragment navigationFragment = null;
    private ListFragment<ProivisionBean> listFragment = null;

    @Override
    public void init(Bundle savedInstanceState) {

        navigationFragment = new NavigationFragment();
        listFragment = new ListFragment<>();

    }

    @Override
    public void setValue() {

        // This literal is also used as the WebActivity title in onItemClick, so the two have to be
        // changed together.
        navigationFragment.setTitle("我的供应");
        this.addFragment(R.id.flNavigation, navigationFragment);

        // No extra request parameters are added, unlike the class-filtered provision list.
        listFragment.setPath(Urls.disposeUri(Urls.PROIVISIONS_MYPOST));
        // Everything is configured here before the fragment is attached, so setEvent has nothing
        // left to do.
        listFragment.setListController(new IListController<ProivisionBean>() {

            @Override
            public RecyclerParams setRecyclerViewParams() {
                return new RecyclerLinearParams();
            }

            @Override
            public void getItems(String json, final int page, IListLoad<ProivisionBean> iListLoad) {

                FLog.i("ProivisionsMyPostActivity json:" + json);

                ArrayList<ProivisionBean> items = new ArrayList<>();
                FJson fJson = new FJson();
                fJson.addGenericityClass(ProivisionBean.class);
                // An exception is only printed. Control still reaches loadOver, so the fragment
                // gets this page's result even after a parse failure.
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
            public ProivisionBean getItem(int position, List<ProivisionBean> items) {
                return items.get(position);
            }

            @Override
            public int getItemCount(List<ProivisionBean> items) {
                return items.size();
            }

            @Override
            public int getItemViewType(int position, ProivisionBean item, List<ProivisionBean> items) {
                // A single view type, so every row is built by ProivisionMyPostViewHolder.
                return 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Uses the my-post row layout and passes listFragment to the holder.
                return new ProivisionMyPostViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_index_proivision_mypost, parent, false), listFragment);
            }

            @Override
            public ProivisionBean getBottomItem() {
                return null;
            }

            @Override
            public void onItemClick(View v, int position, int type, final ProivisionBean item) {

                // For id 7 the URL is Urls.disposeUri("/proivisions/7") followed by what
                // Tools.disposeGetParams returns for that string. This is the same detail path the
                // class-filtered list opens.
                String temp = Urls.disposeUri("/proivisions/" + item.id);
                String url = temp + Tools.disposeGetParams(temp);

                Intent intent = new Intent(getmActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.KEY_TITLE, "我的供应");
                bundle.putString(Constants.KEY_URL, url);
                intent.putExtras(bundle);
                getmActivity().startActivity(intent);

            }

            @Override
            public void onItemLongClick(View v, int position, int type, ProivisionBean item) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager linearLayoutManager) {

            }
        });


        // Attached last, once path and controller are both set.
        this.addFragment(R.id.flListFragment, listFragment);

    }

    @Override
    public void loadData() {

    }

    @Override
    public void setEvent() {

    }

    @Override
    public int getView() {
        // The layout must contain the flNavigation and flListFragment containers.
        return R.layout.activity_proivisions_mypost;
    }
}

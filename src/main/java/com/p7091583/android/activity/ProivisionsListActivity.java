/*
 * Shows a paged list of ProivisionBean entries for one class, taking the screen title and class id
 * from the launching intent, and opens a tapped entry in WebActivity. init reads the extras and
 * creates the fragments. setValue sets the title, attaches the navigation fragment, configures the
 * list path, filter and controller, and then attaches the list fragment. The title read in init is
 * reused both in the navigation bar and as the WebActivity title.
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
import com.p7091583.android.viewholder.ProivisionViewHolder;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class ProivisionsListActivity extends MyBaseAppCompatActivity {

    private NavigationFragment navigationFragment = null;
    private ListFragment<ProivisionBean> listFragment = null;

    /**
     * Both stay "" when the intent has no extras or lacks the key; an empty class id is still sent
     * as the filter value.
     */
    private String title = "";
    private String proivisionclassid = "";

    @Override
    public void init(Bundle savedInstanceState) {

        // getExtras returns null when the intent carries no extras, so the check keeps both fields
        // at their defaults.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            title = bundle.getString(Constants.KEY_TITLE, "");
            proivisionclassid = bundle.getString(Constants.KEY_ID, "");
        }

        navigationFragment = new NavigationFragment();
        listFragment = new ListFragment<>();

    }

    @Override
    public void setValue() {

        // The title is set before the fragment is attached.
        navigationFragment.setTitle(title);
        this.addFragment(R.id.flNavigation, navigationFragment);

        listFragment.setPath(Urls.disposeUri(Urls.PROIVISIONS));
        // Filters the list request to the class id that was passed in.
        listFragment.putOtherParams("proivisionclass_id", proivisionclassid);
        // All list setup happens here, so setEvent is left empty.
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
                // A parse exception is printed and swallowed; loadOver below still runs, so the
                // page load finishes either way.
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
                // Every row has type 1 and uses the single provision row layout.
                return 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ProivisionViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_index_proivision, parent, false), listFragment);
            }

            @Override
            public ProivisionBean getBottomItem() {
                return null;
            }

            @Override
            public void onItemClick(View v, int position, int type, final ProivisionBean item) {

                String temp = Urls.disposeUri("/proivisions/" + item.id);
                String url = temp + Tools.disposeGetParams(temp);

                Intent intent = new Intent(getmActivity(), WebActivity.class);
                // Title and URL go into one Bundle that is attached with putExtras, under the same
                // Constants keys the article screens use.
                Bundle bundle = new Bundle();
                bundle.putString(Constants.KEY_TITLE, title);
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


        // Added only after the controller is set above.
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
        // Shares its layout with ProivisionsMyPostActivity, and that layout must hold flNavigation
        // and flListFragment.
        return R.layout.activity_proivisions_mypost;
    }
}

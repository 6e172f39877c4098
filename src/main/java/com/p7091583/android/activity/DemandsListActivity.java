/*
 * Lists the demands of one category. init reads the title and category id from the launching
 * Intent's extras. setValue shows the title in the navigation bar and sets up a ListFragment that
 * requests the DEMANDS path with demandclass_id added as an extra parameter. The controller parses
 * each page of JSON into ProivisionBean items and, on tap, opens the demand's web page under the
 * same category title.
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
import com.p7091583.android.viewholder.DemandViewHolder;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class DemandsListActivity extends MyBaseAppCompatActivity {
    private NavigationFragment navigationFragment = null;
    private ListFragment<ProivisionBean> listFragment = null;
    /**
     * Empty defaults keep title and id non-null when the Intent has no extras or lacks a key.
     */
    private String title = "";
    private String demandclassid = "";


    @Override
    public void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the activity is started without extras; the defaults above
        // then remain.
        if (bundle != null) {
            title = bundle.getString(Constants.KEY_TITLE, "");
            demandclassid = bundle.getString(Constants.KEY_ID, "");
        }
        navigationFragment = new NavigationFragment();
        listFragment = new ListFragment<>();
    }

    @Override
    public void setValue() {
        // title was read in init, so init must run before setValue.
        navigationFragment.setTitle(title);
        addFragment(R.id.flNavigation, navigationFragment);

        listFragment.setPath(Urls.disposeUri(Urls.DEMANDS));
        // Filters the list by category; an empty id from a missing extra is passed on unchanged.
        listFragment.putOtherParams("demandclass_id", demandclassid);
        listFragment.setListController(new IListController<ProivisionBean>() {
            @Override
            public RecyclerParams setRecyclerViewParams() {
                return new RecyclerLinearParams();
            }

            @Override
            public void getItems(String json, final int page, final IListLoad<ProivisionBean> listLoad) {
                FLog.i("ProivisionsMyPostActivity json:" + json);
                ArrayList<ProivisionBean> items = new ArrayList<>();
                FJson fjson = new FJson();
                // Registers the element type so FJson fills the ArrayList with ProivisionBean
                // objects.
                fjson.addGenericityClass(ProivisionBean.class);
                // A parse failure is only printed; loadOver still receives items, which may be
                // empty, so the page load completes.
                try {
                    fjson.toObject(json, items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listLoad.loadOver(items, page);
            }

            @Override
            public ProivisionBean getItem(int position, List<ProivisionBean> lstDatas) {
                return lstDatas.get(position);
            }

            @Override
            public int getItemCount(List<ProivisionBean> lstDatas) {
                return lstDatas.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new DemandViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_index_demand, parent, false), listFragment);
            }

            @Override
            public void onItemClick(View view, int position, int type, ProivisionBean data) {
                // Detail URL is /demands/ plus the id, then the query string that
                // Tools.disposeGetParams computes from that URL.
                String urlstr = Urls.disposeUri("/demands/" + data.id);
                urlstr += Tools.disposeGetParams(urlstr);
                Intent intent = new Intent(getmActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                // The web page is titled with this screen's category title, not a fixed text.
                bundle.putString(Constants.KEY_TITLE, title);
                bundle.putString(Constants.KEY_URL, urlstr);
                intent.putExtras(bundle);
                getmActivity().startActivity(intent);
            }

            @Override
            public void onScrollStateChanged(RecyclerView parent, int state) {
            }

            @Override
            public void onScrolled(RecyclerView parent, int dx, int dy, LinearLayoutManager manager) {
            }

            @Override
            public void onItemLongClick(View view, int position, int type, ProivisionBean data) {
            }

            @Override
            public int getItemViewType(int position, ProivisionBean data, List<ProivisionBean> lstDatas) {
                return 1;
            }

            @Override
            public ProivisionBean getBottomItem() {
                return null;
            }

            @Override
            public boolean isRefresh() {
                // Refresh and paging are both on, so the fragment can reload and append pages of
                // this category.
                return true;
            }

            @Override
            public boolean isLoadMore() {
                return true;
            }

            @Override
            public int isLoadData() {
                return 1;
            }
        });
        addFragment(R.id.flListFragment, listFragment);
    }

    @Override
    public void setEvent() {
    }

    @Override
    public int getView() {
        // Layout must contain flNavigation and flListFragment, since setValue adds fragments to
        // both.
        return R.layout.activity_proivisions_mypost;
    }

    @Override
    public void loadData() {

    }


}

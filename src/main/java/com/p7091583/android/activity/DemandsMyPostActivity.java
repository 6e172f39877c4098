/*
 * Shows a paged list of demand posts fetched from the DEMANDS_MYPOST address, under a titled
 * navigation bar. init creates both fragments and setValue configures and attaches them. The
 * ListFragment is given an IListController that turns each page of JSON into ProivisionBean rows
 * and builds one kind of row. Tapping a row opens WebActivity on that demand's page. loadData and
 * setEvent are empty, so all fetching is left to the ListFragment.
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
import com.p7091583.android.viewholder.DemandMyPostViewHolder;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class DemandsMyPostActivity extends MyBaseAppCompatActivity {
    private NavigationFragment navigationFragment=null;
    /**
     * Created in init and configured in setValue; the anonymous controller and every row holder it
     * builds also keep a reference to it.
     */
    private ListFragment<ProivisionBean> listFragment=null;

    @Override
    public int getView() {
        return R.layout.activity_proivisions_mypost;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        navigationFragment=new NavigationFragment();
        listFragment=new ListFragment<ProivisionBean>();
    }

    @Override
    public void setValue() {
        navigationFragment.setTitle("我的需求");
        addFragment(R.id.flNavigation,navigationFragment);

        // The list address goes through Urls.disposeUri, the same way the row detail addresses are
        // built in onItemClick.
        listFragment.setPath(Urls.disposeUri(Urls.DEMANDS_MYPOST));
        listFragment.setListController(new IListController<ProivisionBean>() {
            @Override
            public RecyclerParams setRecyclerViewParams() {
                return new RecyclerLinearParams();
            }

            @Override
            public void getItems(String json, int page, IListLoad<ProivisionBean> load) {
                FLog.i("ProivisionsMyPostActivity json:"+json);
                ArrayList<ProivisionBean> lst=new ArrayList<ProivisionBean>();
                FJson myjson=new FJson();
                myjson.addGenericityClass(ProivisionBean.class);
                try {
                    myjson.toObject(json,lst);
                }catch (Exception e){
                    e.printStackTrace();
                }
                load.loadOver(lst,page);
            }

            @Override
            public ProivisionBean getItem(int position, List<ProivisionBean> lst) {
                return lst.get(position);
            }

            @Override
            public int getItemCount(List<ProivisionBean> lst) {
                return lst.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every row uses the same my-post item layout, so viewType is not consulted; false
                // leaves attaching the view to the RecyclerView, and the holder also receives
                // listFragment.
                return new DemandMyPostViewHolder<ProivisionBean>(mLayoutInflater.inflate(R.layout.rclvitem_index_demand_mypost,parent,false), listFragment);
            }

            @Override
            public int getItemViewType(int position, ProivisionBean data, List<ProivisionBean> lst) {
                // Only one row type exists, so every position reports 1.
                return 1;
            }

            @Override
            public void onItemClick(View itemView, int position, int type, ProivisionBean bean) {
                // Builds the detail address from the bean id, e.g. id 42 gives the path
                // /demands/42, then appends the suffix Tools.disposeGetParams derives from that
                // URL. Title and URL reach WebActivity as Bundle extras under the Constants keys.
                String url=Urls.disposeUri("/demands/"+bean.id);
                url=url+Tools.disposeGetParams(url);
                Intent intent=new Intent(getmActivity(), WebActivity.class);
                Bundle b= new Bundle();
                b.putString(Constants.KEY_TITLE,"我的需求");
                b.putString(Constants.KEY_URL,url);
                intent.putExtras(b);
                getmActivity().startActivity(intent);
            }

            @Override
            public void onItemLongClick(View itemView, int position, int type, ProivisionBean bean) {

            }

            @Override
            public ProivisionBean getBottomItem() {
                // No extra bottom item is supplied for this list.
                return null;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager layoutManager) {

            }

            @Override
            public int isLoadData() {
                // Returns 1 unconditionally, unlike the search screen, which returns 0 until a
                // keyword has been submitted.
                return 1;
            }

            @Override
            public boolean isLoadMore() {
                // Paging further results and pull-to-refresh are both enabled, here and in
                // isRefresh below.
                return true;
            }

            @Override
            public boolean isRefresh() {
                return true;
            }
        });
        // Added only after setPath and setListController, so the fragment already holds both when
        // it is attached.
        addFragment(R.id.flListFragment,listFragment);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setEvent() {

    }
}

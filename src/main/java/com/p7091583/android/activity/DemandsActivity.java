/*
 * Shows the demand library. The screen has a navigation bar, a four-column grid of eight fixed
 * categories and a paged list of demands fetched from the DEMANDS path. Each ListFragment is
 * driven by an IListController. The menu controller hands back the locally built lstMenus and
 * ignores any fetched data, while the demand controller parses the fetched JSON into
 * ProivisionBean items. Tapping a category opens DemandsListActivity for it, and tapping a demand
 * opens its web page. The three buttons open search, posting (for activated users only) and the
 * user's own posts.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.p7091583.android.R;
import com.p7091583.android.bean.MenuBean;
import com.p7091583.android.bean.ProivisionBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerGridParams;
import com.p7091583.android.utils.RecyclerLinearParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.viewholder.DemandViewHolder;
import com.p7091583.android.viewholder.MenuViewHolder;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class DemandsActivity extends MyBaseAppCompatActivity {
    private NavigationFragment navigationFragment = null;
    private ListFragment<MenuBean> menuListFragment = null;
    private ListFragment<ProivisionBean> listFragment = null;
    private LinearLayout llbtnSearch = null;
    private LinearLayout llbtnPostNew = null;
    private LinearLayout llbtnMyPost = null;
    /**
     * Fixed category entries filled by initMenu; this list is the menu grid's only data.
     */
    private ArrayList<MenuBean> lstMenus = new ArrayList<>();


    @Override
    public void init(Bundle savedInstanceState) {
        // initMenu runs first so lstMenus is complete before the menu controller can hand it out.
        initMenu();
        navigationFragment = new NavigationFragment();
        menuListFragment = new ListFragment<>();
        listFragment = new ListFragment<>();

        llbtnSearch = (LinearLayout) findViewById(R.id.llbtnSearch);
        llbtnPostNew = (LinearLayout) findViewById(R.id.llbtnPostNew);
        llbtnMyPost = (LinearLayout) findViewById(R.id.llbtnMyPost);
    }

    @Override
    public void setValue() {
        navigationFragment.setTitle("需求库");
        addFragment(R.id.flNavigation, navigationFragment);

        menuListFragment.setListController(new IListController<MenuBean>() {
            @Override
            public RecyclerParams setRecyclerViewParams() {
                // Four columns, so the eight categories fill two rows.
                return new RecyclerGridParams(4);
            }

            @Override
            public void getItems(String json, int page, final IListLoad<MenuBean> listLoad) {
                // The json argument is ignored; every load receives the same local list with the
                // page number it asked for.
                listLoad.loadOver(lstMenus, page);
            }

            @Override
            public MenuBean getItem(int position, List<MenuBean> lstDatas) {
                return lstDatas.get(position);
            }

            @Override
            public int getItemCount(List<MenuBean> lstDatas) {
                return lstDatas.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MenuViewHolder<MenuBean>(mLayoutInflater.inflate(R.layout.rclvitem_index_menu, parent, false), menuListFragment);
            }

            @Override
            public void onItemClick(View view, int position, int type, MenuBean data) {
                Intent intent = new Intent(getmActivity(), DemandsListActivity.class);
                Bundle bundle = new Bundle();
                // The category name becomes the next screen's title, and its mapcode becomes the
                // id that DemandsListActivity sends as demandclass_id; for example, 互联网 passes id
                // "2".
                bundle.putString(Constants.KEY_TITLE, data.name);
                bundle.putString(Constants.KEY_ID, data.mapcode);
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
            public void onItemLongClick(View view, int position, int type, MenuBean data) {
            }

            @Override
            public int getItemViewType(int position, MenuBean data, List<MenuBean> lstDatas) {
                // Every cell uses the same view type, so viewType in onCreateViewHolder is not
                // consulted.
                return 1;
            }

            @Override
            public MenuBean getBottomItem() {
                return null;
            }

            // The fixed menu offers neither refresh nor load-more, since its data never changes.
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
        });
        addFragment(R.id.flMenuFragment, menuListFragment);

        // Same DEMANDS path as DemandsListActivity, but with no demandclass_id, so this list is
        // not filtered by category.
        listFragment.setPath(Urls.disposeUri(Urls.DEMANDS));
        listFragment.setListController(new IListController<ProivisionBean>() {
            @Override
            public RecyclerParams setRecyclerViewParams() {
                return new RecyclerLinearParams();
            }

            @Override
            public void getItems(String json, final int page, final IListLoad<ProivisionBean> listLoad) {
                FLog.i("MainIndexFragment getItems" + page + json);
                ArrayList<ProivisionBean> items = new ArrayList<>();
                FLog.i("loadItem json:" + json);
                FJson fjson = new FJson();
                // Registers the element type so FJson fills the ArrayList with ProivisionBean
                // objects.
                fjson.addGenericityClass(ProivisionBean.class);
                // Parse errors are only printed, and loadOver still runs with whatever items
                // holds, possibly nothing, so the page load always completes.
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
                // Detail URL is the demand id under /demands/; for example, id 42 gives
                // disposeUri("/demands/42"), then the query string from Tools.disposeGetParams,
                // computed from the URL built so far, is appended.
                String urlstr = Urls.disposeUri("/demands/" + data.id);
                urlstr += Tools.disposeGetParams(urlstr);
                Intent intent = new Intent(getmActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.KEY_TITLE, "需求库");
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

            // The demand list supports both refresh and paging, unlike the menu grid.
            @Override
            public boolean isRefresh() {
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
        llbtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getmActivity(), DemandsSearchActivity.class);
                getmActivity().startActivity(intent);
            }
        });
        llbtnPostNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs an activated account; otherwise only a toast is shown and nothing
                // opens.
                if (Tools.isUserActivate()) {
                    Intent intent = new Intent(getmActivity(), DemandsPostNewActivity.class);
                    getmActivity().startActivity(intent);
                } else {
                    CustomToast.makeView(getmActivity(), Constants.VALUE_ALERT_USER_NOT_ACTIVATE);
                }
            }
        });
        llbtnMyPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getmActivity(), DemandsMyPostActivity.class);
                getmActivity().startActivity(intent);
            }
        });
    }

    /**
     * Eight categories in display order; the mapcode values "1" to "8" are the ids passed on when
     * a category is tapped.
     */
    private void initMenu() {
        MenuBean menu;
        menu = new MenuBean();
        menu.name = "工农业";
        menu.iconRes = R.drawable.ico_demands_1;
        menu.mapcode = "1";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "互联网";
        menu.iconRes = R.drawable.ico_demands_2;
        menu.mapcode = "2";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "金融";
        menu.iconRes = R.drawable.ico_demands_3;
        menu.mapcode = "3";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "原材料";
        menu.iconRes = R.drawable.ico_demands_4;
        menu.mapcode = "4";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "服饰鞋包";
        menu.iconRes = R.drawable.ico_demands_5;
        menu.mapcode = "5";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "商务服务";
        menu.iconRes = R.drawable.ico_demands_6;
        menu.mapcode = "6";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "小商品";
        menu.iconRes = R.drawable.ico_demands_7;
        menu.mapcode = "7";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "其他";
        menu.iconRes = R.drawable.ico_demands_8;
        menu.mapcode = "8";
        lstMenus.add(menu);
    }

    @Override
    public int getView() {
        // Layout must hold flNavigation, flMenuFragment, flListFragment and the three button ids
        // used in init.
        return R.layout.activity_demands;
    }

    @Override
    public void loadData() {
    }


}

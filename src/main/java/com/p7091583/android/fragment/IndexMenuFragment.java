/*
 * Builds the home screen's fixed menu and shows it as a four-column grid by hosting a ListFragment
 * whose controller serves a local list rather than a server response. init fills lstMenu and
 * creates the ListFragment with an anonymous controller. setValue then adds it to the flMenu
 * container. The list fragment reads that controller for its layout flags, grid params, items and
 * clicks. Tapping an item starts the activity class it carries, with its optional extras.
 */
package com.p7091583.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.p7091583.android.R;
import com.p7091583.android.activity.GatherActivity;
import com.p7091583.android.activity.MarketingBookActivity;
import com.p7091583.android.activity.NoteActivity;
import com.p7091583.android.activity.ServiceActivity;
import com.p7091583.android.activity.SokingActivity;
import com.p7091583.android.activity.WebActivity;
import com.p7091583.android.bean.MenuBean;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerGridParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.viewholder.MenuViewHolder;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.log.FLog;

/**
 * 首页菜单
 */

public class IndexMenuFragment extends MyBaseAppCompatFragment {
    /**
     * Hosted list; its controller must be set before it is added in setValue, because ListFragment
     * reads the controller in getResLayoutId and throws in init when it is null.
     */
    private ListFragment<MenuBean> menuBeanListFragment = null;
    /**
     * Filled only by initMenu and handed unchanged to the list through getItems.
     */
    private ArrayList<MenuBean> lstMenu = new ArrayList<>();   //菜单项

    /**
     * Builds the menu data before wiring the controller, so getItems always has entries to return.
     */
    @Override
    public void init(View view, Bundle savedInstanceState) {
        menuBeanListFragment = new ListFragment<>();
        initMenu();
        menuBeanListFragment.setListController(new IListController<MenuBean>() {
            @Override
            public RecyclerParams setRecyclerViewParams() {
                // Four cells per row; the six entries from initMenu fill one full row and two
                // cells of a second.
                return new RecyclerGridParams(4);   //每行4个
            }

            // Ignores body because this list has no path. ListFragment.init turns the null path
            // into "", which sends loadList down its local branch with body null and page 1. The
            // menu is returned in one batch, and loadListOver then moves the page to 2.
            @Override
            public void getItems(String body, int page, IListLoad<MenuBean> iListLoad) {
                iListLoad.loadOver(lstMenu, page);
            }

            @Override
            public MenuBean getItem(int position, List<MenuBean> lstData) {
                return lstData.get(position);
            }

            @Override
            public int getItemCount(List<MenuBean> lstData) {
                return lstData.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MenuViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_index_menu, parent, false),
                        menuBeanListFragment);
            }

            // Entries with a jumpClass open that activity, copying the entry's bundle into the
            // intent when present. Entries without one only show a toast of the name plus a fixed
            // notice. Every entry built in initMenu sets jumpClass.
            @Override
            public void onItemClick(View view, int position, int type, MenuBean item) {
                Class<?> jumpClass = item.jumpClass;
                if (jumpClass != null) {
                    FLog.i("onItemClick" + jumpClass.getName());
                    Intent intent = new Intent(mActivity, jumpClass);
                    if (item.bundle != null) {
                        intent.putExtras(item.bundle);
                    }
                    mActivity.startActivity(intent);
                } else {
                    //没有跳转页面的菜单
                    CustomToast.makeView(mActivity, item.name + " " + Constants.VALUE_ALERT_CODING_WATING);
                }
            }

            // Null means nothing is appended when a later page comes back empty.
            @Override
            public MenuBean getBottomItem() {
                return null;
            }

            // A single view type for all cells, matching the one layout built in
            // onCreateViewHolder.
            @Override
            public int getItemViewType(int position, MenuBean item, List<MenuBean> lstData) {
                return 1;
            }

            // 1 lets ListFragment.loadList run; any other value skips loading.
            @Override
            public int isLoadData() {
                return 1;
            }

            // No load-more, so reaching the last cell never calls getItems again.
            @Override
            public boolean isLoadMore() {
                return false;
            }

            // No pull-to-refresh, so ListFragment picks a layout without the refresh widget and
            // srlRefresh stays null.
            @Override
            public boolean isRefresh() {
                return false;
            }

            @Override
            public void onItemLongClick(View view, int position, int type, MenuBean item) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager llm) {

            }
        });
    }

    @Override
    public void setValue() {
        addFragment(R.id.flMenu, menuBeanListFragment);
    }

    /**
     * Clears first so a repeated init rebuilds the six entries instead of appending duplicates.
     * List order is display order.
     */
    private void initMenu() {
        lstMenu.clear();

        MenuBean soking = new MenuBean();
        soking.iconRes = R.drawable.ico_index_menu_soking;
        soking.name = "超级搜客";
        soking.jumpClass = SokingActivity.class;
        lstMenu.add(soking);

        MenuBean gather = new MenuBean();
        gather.iconRes = R.drawable.ico_index_menu_map;
        gather.name = "全网采集";
        gather.jumpClass = GatherActivity.class;
        lstMenu.add(gather);

        MenuBean marketingBook = new MenuBean();
        marketingBook.iconRes = R.drawable.ico_index_menu_marketingbook;
        marketingBook.name = "营销宝典";
        marketingBook.jumpClass = MarketingBookActivity.class;
        lstMenu.add(marketingBook);

        MenuBean note = new MenuBean();
        note.iconRes = R.drawable.ico_index_menu_note;
        note.name = "通知公告";
        note.jumpClass = NoteActivity.class;
        lstMenu.add(note);

        // The help entry is the only one with extras: its title and a page address for WebActivity
        // to load.
        MenuBean help = new MenuBean();
        help.iconRes = R.drawable.ico_index_menu_help;
        help.name = "使用帮助";
        help.jumpClass = WebActivity.class;
        help.bundle = new Bundle();
        help.bundle.putString(Constants.KEY_TITLE, help.name);
        help.bundle.putString(Constants.KEY_URL, "http://www.helpsite.example/bangzhuzhongxin.html");
        lstMenu.add(help);

        MenuBean service = new MenuBean();
        service.iconRes = R.drawable.ico_index_menu_service;
        service.name = "联系客服";
        service.jumpClass = ServiceActivity.class;
        lstMenu.add(service);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_index_menu;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setEvent() {

    }
}

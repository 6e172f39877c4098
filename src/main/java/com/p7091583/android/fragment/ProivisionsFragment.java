/*
 * Shows a screen with two embedded lists and three buttons. A four-column grid shows eight fixed
 * category menus from lstMenus, and tapping one opens ProivisionsListActivity with that menu's
 * name and mapcode. A linear list fetches JSON from a server path, parses it into ProivisionBean
 * objects and opens the tapped entry's page in WebActivity. init must run before setValue and
 * setEvent, because it creates the two ListFragment instances and finds the button views that
 * those methods dereference. The buttons open the search screen, the my-posts screen and, only
 * when Tools.isUserActivate() is true, the post-new screen.
 */
package com.p7091583.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.p7091583.android.R;
import com.p7091583.android.activity.ProivisionsListActivity;
import com.p7091583.android.activity.ProivisionsMyPostActivity;
import com.p7091583.android.activity.ProivisionsPostNewActivity;
import com.p7091583.android.activity.ProivisionsSearchActivity;
import com.p7091583.android.activity.WebActivity;
import com.p7091583.android.bean.MenuBean;
import com.p7091583.android.bean.ProivisionBean;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerGridParams;
import com.p7091583.android.utils.RecyclerLinearParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.viewholder.MenuViewHolder;
import com.p7091583.android.viewholder.ProivisionViewHolder;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class ProivisionsFragment extends MyBaseAppCompatFragment{
    /**
     * Holds the category grid. It is created in init, given its controller in setValue, and passed
     * to each MenuViewHolder.
     */
    private ListFragment<MenuBean> menuListFragment = null;
    /**
     * Holds the server-backed list, which is set up the same way as menuListFragment but with a
     * path and JSON parsing.
     */
    private ListFragment<ProivisionBean> listFragment = null;
    private LinearLayout llbtnSearch = null;
    private LinearLayout llbtnPostNew = null;
    private LinearLayout llbtnMyPost = null;

    /**
     * Filled only by initMenus. The field is created once per instance and initMenus only appends,
     * so a second init on the same instance would add another eight entries.
     */
    private ArrayList<MenuBean> lstMenus = new ArrayList<MenuBean>();

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_proivisions;
    }

    @Override
    public void init(View view, Bundle savedInstanceState) {
        // Fills lstMenus before the menu controller exists, so the list is complete whenever the
        // grid's loader calls getItems.
        initMenus();

        // Both lists are created empty here. Their controllers and server path are attached in
        // setValue, which dereferences these fields.
        menuListFragment = new ListFragment<MenuBean>();
        listFragment = new ListFragment<ProivisionBean>();

        llbtnSearch = (LinearLayout)view.findViewById(R.id.llbtnSearch);
        llbtnPostNew = (LinearLayout)view.findViewById(R.id.llbtnPostNew);
        llbtnMyPost = (LinearLayout)view.findViewById(R.id.llbtnMyPost);
    }

    @Override
    public void setValue() {
        // The controller for the fixed menu grid. Its data never comes from the network.
        menuListFragment.setListController(new IListController<MenuBean>() {

            @Override
            public RecyclerParams setRecyclerViewParams() {
                // Uses four columns, so the eight menus built by initMenus fill two rows of four.
                return new RecyclerGridParams(4);
            }

            // Ignores json completely. The grid always receives the eight locally built menus,
            // whatever the response holds.
            @Override
            public void getItems(String json, int page, IListLoad<MenuBean> listLoad) {
                // Passes the shared field itself, not a copy, with whatever page value the loader
                // supplied.
                listLoad.loadOver(lstMenus, page);
            }

            @Override
            public int isLoadData() {
                return 1;
            }

            @Override
            public boolean isRefresh() {
                return false;
            }

            @Override
            public boolean isLoadMore() {
                return false;
            }

            @Override
            public int getItemViewType(int position, MenuBean itemBean, List<MenuBean> lst) {
                return 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each holder gets a reference to menuListFragment, the fragment that owns it.
                return new MenuViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_index_menu, parent, false), menuListFragment);
            }

            @Override
            public MenuBean getItem(int position, List<MenuBean> lst) {
                return lst.get(position);
            }

            @Override
            public int getItemCount(List<MenuBean> lst) {
                return lst.size();
            }

            @Override
            public void onItemClick(View view, int position, int type, MenuBean itemBean) {
                // The tapped menu's name becomes the title and its mapcode becomes the id. For
                // example, the third entry sends mapcode "3".
                Intent intent = new Intent(getmActivity(), ProivisionsListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.KEY_TITLE, itemBean.name);
                bundle.putString(Constants.KEY_ID, itemBean.mapcode);
                intent.putExtras(bundle);
                getmActivity().startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, int type, MenuBean itemBean) {

            }

            @Override
            public MenuBean getBottomItem() {
                return null;
            }

            @Override
            public void onScrolled(RecyclerView recyclerview, int dx, int dy, LinearLayoutManager layoutManager){

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState){

            }
        });
        // Attaches the grid only after its controller is set, so the grid has a controller
        // whenever it later asks for data.
        addFragment(R.id.flMenuFragment, menuListFragment);

        // The path is set before the controller and before addFragment, so the list already knows
        // where to fetch from when it is attached.
        listFragment.setPath(Urls.disposeUri(Urls.PROIVISIONS));
        // The controller for the server list. Each response string is parsed into a fresh list and
        // returned through loadOver.
        listFragment.setListController(new IListController<ProivisionBean>() {

            @Override
            public RecyclerParams setRecyclerViewParams() {
                return new RecyclerLinearParams();
            }

            @Override
            public void getItems(String json, int page, IListLoad<ProivisionBean> listLoad) {
                FLog.i("MainIndexFragment getItems" + page + json);

                // Starts empty for every call, so items from earlier pages are never carried over.
                ArrayList<ProivisionBean> lst = new ArrayList<ProivisionBean>();

                // The same JSON text is logged twice, once with page.
                FLog.i("loadItem json:" + json);

                FJson fj = new FJson();
                // ProivisionBean is registered with this FJson instance before toObject fills lst.
                fj.addGenericityClass(ProivisionBean.class);
                // A parse failure only prints the stack trace. loadOver still runs with whatever
                // lst holds, possibly an empty list, so the loader always gets its callback.
                try {
                    fj.toObject(json, lst);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                listLoad.loadOver(lst, page);
            }

            @Override
            public int isLoadData() {
                return 1;
            }

            @Override
            public boolean isRefresh() {
                // Unlike the menu grid, this list returns true for both refresh and load-more.
                return true;
            }

            @Override
            public boolean isLoadMore() {
                return true;
            }

            @Override
            public int getItemViewType(int position, ProivisionBean itemBean, List<ProivisionBean> lst) {
                return 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each holder gets a reference to listFragment, the fragment that owns it.
                return new ProivisionViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_index_proivision, parent, false), listFragment);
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
            public void onItemClick(View view, int position, int type, ProivisionBean itemBean) {
                // Builds the detail address from the item id. For id 42, strUrl is
                // Urls.disposeUri("/proivisions/42"), and Tools.disposeGetParams, computed on that
                // address, is then appended to it.
                String strUrl = Urls.disposeUri("/proivisions/" + itemBean.id);
                String params = Tools.disposeGetParams(strUrl);
                strUrl = strUrl + params;

                Intent intent = new Intent(mActivity, WebActivity.class);
                Bundle bundle = new Bundle();
                // Every detail page opens under this one fixed title, whatever item was tapped.
                bundle.putString(Constants.KEY_TITLE, "供应库");
                bundle.putString(Constants.KEY_URL, strUrl);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, int type, ProivisionBean itemBean) {

            }

            @Override
            public ProivisionBean getBottomItem() {
                return null;
            }

            @Override
            public void onScrolled(RecyclerView recyclerview, int dx, int dy, LinearLayoutManager layoutManager){

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState){

            }
        });
        // Attaches the server list into its own container, separate from the menu grid's
        // container.
        addFragment(R.id.flListFragment, listFragment);
    }

    @Override
    public void setEvent() {
        llbtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getmActivity(), ProivisionsSearchActivity.class);
                getmActivity().startActivity(intent);
            }
        });

        // Posting is gated. When Tools.isUserActivate() is false, no activity starts and only a
        // toast with a fixed message appears.
        llbtnPostNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Tools.isUserActivate()) {
                    Intent intent = new Intent(getmActivity(), ProivisionsPostNewActivity.class);
                    getmActivity().startActivity(intent);
                }else{
                    CustomToast.makeView(getmActivity(), Constants.VALUE_ALERT_USER_NOT_ACTIVATE);
                }
            }
        });

        llbtnMyPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getmActivity(), ProivisionsMyPostActivity.class);
                getmActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void loadData() {

    }

    /**
     * Builds eight menus with mapcodes "1" to "8", each paired with the matching numbered icon.
     */
    private void initMenus(){
        MenuBean menu = new MenuBean();
        menu.name = "教育培训";
        menu.iconRes = R.drawable.ico_proivisions_1;
        menu.mapcode = "1";
        lstMenus.add(menu);

        // A new MenuBean is needed for each entry. If the same object were reused, every list slot
        // would point to one bean holding the last values assigned.
        menu = new MenuBean();
        menu.name = "互联网";
        menu.iconRes = R.drawable.ico_proivisions_2;
        menu.mapcode = "2";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "汽车";
        menu.iconRes = R.drawable.ico_proivisions_3;
        menu.mapcode = "3";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "母婴";
        menu.iconRes = R.drawable.ico_proivisions_4;
        menu.mapcode = "4";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "餐饮";
        menu.iconRes = R.drawable.ico_proivisions_5;
        menu.mapcode = "5";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "珠宝钻石";
        menu.iconRes = R.drawable.ico_proivisions_6;
        menu.mapcode = "6";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "小商品";
        menu.iconRes = R.drawable.ico_proivisions_7;
        menu.mapcode = "7";
        lstMenus.add(menu);

        menu = new MenuBean();
        menu.name = "旅游";
        menu.iconRes = R.drawable.ico_proivisions_8;
        menu.mapcode = "8";
        lstMenus.add(menu);
    }
}

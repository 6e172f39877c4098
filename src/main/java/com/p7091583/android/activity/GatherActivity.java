/*
 * Shows a four-column grid of menu entries and opens the target screen for the tapped entry, while
 * also fetching the user's map authorizations and the local count of gathered items. initMaps
 * fills lstMenus in init, and the list controller hands that list to the grid. On every resume
 * getSelectCount posts the user id and auth to the authorization URL on a worker thread and keeps
 * the raw JSON in jsonMapAuth. It then writes a comma-wrapped code list to storageUtils.mapauth,
 * counts local database rows and updates the count text on the UI thread. Both the count button
 * and the map entries pass jsonMapAuth on to the next screen.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.MapAuthBean;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.bean.MenuBean;
import com.p7091583.android.db.DBHelper;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerGridParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.viewholder.MapViewHolder;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.CustomWaitDialog;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.sqlite.DBAdapter;

/******************************************************************************
 * Module_name:    选择地图 Activity 文件名:  GatherActivity.java
 *
 * 说明：          选择地图界面
 ******************************************************************************/

public class GatherActivity extends MyBaseAppCompatActivity
{
    private NavigationFragment navigationFragment = null;
    private ListFragment<MenuBean> mapListFragment = null;

    /*控件变量*/
    private LinearLayout llbtnGatherCount;      // 采集总数按钮
    private LinearLayout llbtnExportCount;      // 待导出按钮
    private LinearLayout llbtnHelp;             // 帮助按钮
    private TextView txtGatherCount;            // 采集总数文本框
    private TextView txtExportCount;            // 待导出文本框

    /**
     * Menu entries shown in the grid, in display order; filled by initMaps and passed whole to the
     * list through getItems.
     */
    private ArrayList<MenuBean> lstMenus = new ArrayList<>();

    /**
     * Parsed authorization entries from the last response, cleared before each parse.
     */
    private ArrayList<MapAuthBean> lstMapAuth = new ArrayList<>();
    /**
     * Raw authorization JSON; it stays empty until the first request returns a body, and the count
     * button will not open the next screen while it is empty.
     */
    private String jsonMapAuth = "";

    /**
     * Rows read from the local database; only its size is used, for the gather count, and it
     * starts empty so the count shows 0 if the query never runs.
     */
    private ArrayList<MapItemBean> mapItemBeans = new ArrayList<>();
    /**
     * Recreated on every getSelectCount call.
     */
    private DBAdapter<MapItemBean> mDBAdapter = null;

    // 自定义等待框
    private CustomWaitDialog customWaitDialog = null;

    @Override
    public int getView()
    {
        return R.layout.activity_gather;
    }

    @Override
    public void init(Bundle savedInstanceState)
    {
        // 自定义等待框
        customWaitDialog = new CustomWaitDialog(getmActivity(), null);

        // ******************** 创建Fragment ********************
        navigationFragment = new NavigationFragment();
        mapListFragment = new ListFragment<>();
        // ******************** 创建Fragment ********************

        // 控件初始化
        llbtnGatherCount = (LinearLayout) findViewById(R.id.llbtnGatherCount);
        llbtnExportCount = (LinearLayout) findViewById(R.id.llbtnExportCount);
        llbtnHelp = (LinearLayout) findViewById(R.id.llbtnHelp);
        txtGatherCount = (TextView) findViewById(R.id.txtGatherCount);
        txtExportCount = (TextView) findViewById(R.id.txtExportCount);

        // lstMenus is built here; the list controller reads it later through getItems.
        initMaps();
    }

    @Override
    public void setEvent()
    {
        llbtnHelp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mIntent = new Intent(getmActivity(), WebActivity.class);

                // 传递参数给WebActivity
                Bundle bundle = new Bundle();
                // WebActivity gets its title and address through the KEY_TITLE and KEY_URL bundle
                // entries, the same keys the web menu entry uses in initMaps.
                bundle.putString(Constants.KEY_TITLE, "使用帮助");
                bundle.putString(Constants.KEY_URL, "http://www.appmaker.example/bangzhuzhongxin.html");
                mIntent.putExtras(bundle);

                getmActivity().startActivity(mIntent);
            }
        });

        llbtnGatherCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // jsonMapAuth becomes non-empty once a response body has been read, even if
                // parsing it later failed; until then a toast asks the user to wait.
                if (!jsonMapAuth.equals(""))
                {
                    mIntent = new Intent(getmActivity(), GatherShowActivity.class);

                    // 传递参数给GatherShowActivity
                    mIntent.putExtra(Constants.KEY_MAPAUTH, jsonMapAuth);

                    getmActivity().startActivity(mIntent);
                }
                else
                {
                    CustomToast.makeView(getmActivity(), "请等待数据加载完毕");
                }
            }
        });

    }

    @Override
    public void setValue()
    {
        navigationFragment.setTitle("全网采集");
        // 向activity_gather添加或替换fragment
        addFragment(R.id.flNavigation, navigationFragment);

        mapListFragment.setListController(new IListController<MenuBean>()
        {
            // Four columns per row.
            @Override
            public RecyclerParams setRecyclerViewParams() {return new RecyclerGridParams(4);}

            @Override
            public boolean isRefresh() {return false;}

            @Override
            public boolean isLoadMore() {return false;}

            @Override
            public int isLoadData() {return 1;}

            @Override
            public void getItems(String json, int page, IListLoad<MenuBean> iListLoad)
            {
                // The grid's only data source is the fixed list built by initMaps.
                iListLoad.loadOver(lstMenus, page);
            }

            @Override
            public MenuBean getItem(int position, List<MenuBean> list)
            {
                return list.get(position);
            }

            @Override
            public int getItemCount(List<MenuBean> list) {return list.size();}

            @Override
            public int getItemViewType(int position, MenuBean item, List<MenuBean> list) {return 1;}

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
            {
                return new MapViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_gather_map, viewGroup, false), mapListFragment);
            }

            @Override
            public void onItemClick(View view, int position, int type, MenuBean item)
            {
                // Entries without a target class only show a toast with their name and the waiting
                // text.
                if (item.jumpClass != null)
                {
                    mIntent = new Intent(getmActivity(), item.jumpClass);

                    // An entry's own bundle replaces the default extras; otherwise the map code,
                    // name as title and current jsonMapAuth are sent, and jsonMapAuth may still be
                    // empty if the request has not finished.
                    if (item.bundle != null)
                    {
                        mIntent.putExtras(item.bundle);
                    }
                    else
                    {
                        mIntent.putExtra(Constants.KEY_MAPCODE, item.mapcode);
                        mIntent.putExtra(Constants.KEY_TITLE, item.name);
                        mIntent.putExtra(Constants.KEY_MAPAUTH, jsonMapAuth);
                    }

                    getmActivity().startActivity(mIntent);
                }
                else
                {
                    CustomToast.makeView(getmActivity(), item.name + " " + Constants.VALUE_ALERT_CODING_WATING);
                }
            }

            @Override
            public void onItemLongClick(View view, int position, int type, MenuBean item) {}

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager linearLayoutManager) {}

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

            @Override
            public MenuBean getBottomItem() {return null;}
        });

        // 向activity_gather添加或替换fragment
        addFragment(R.id.flMaps, mapListFragment);

        FLog.i("Tools.sHA1:" + Tools.sHA1(this));
    }

    @Override
    public void loadData()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Every resume refetches authorizations and recounts local rows, so the count is refreshed
        // after returning from any screen opened here.
        getSelectCount();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (customWaitDialog != null)
            customWaitDialog.dismiss();
    }

    public void getSelectCount()
    {
        // The dialog is hidden only by the UI runnable posted from the finally block, which runs
        // whether or not the request succeeds.
        customWaitDialog.show();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Raw HashMap carrying the user id as a string and the user auth value as POST
                    // parameters.
                    HashMap params = new HashMap<>();
                    // 参数
                    params.put(Constants.KEY_VISIT_USER_ID, storageUtils.userid + "");
                    params.put(Constants.KEY_VISIT_USERAUTH, storageUtils.userauth);
                    // 请求数据
                    Response response = OKHttpConnection.post(Urls.disposeUri(Urls.MAP_AUTHORIZE), params);
                    // The body is stored before parsing, so a body that fails to parse still
                    // leaves jsonMapAuth non-empty.
                    jsonMapAuth = response.body().string();
                    FLog.i("json:" + jsonMapAuth);
                    // 解析json
                    lstMapAuth.clear();
                    FJson fJson = new FJson();
                    fJson.addGenericityClass(MapAuthBean.class);
                    fJson.toObject(jsonMapAuth, lstMapAuth);

                    // Codes are joined with a leading and trailing comma: codes A and B give
                    // ",A,B,", and no entries give ","; every code, including the first and last,
                    // is surrounded by commas.
                    String mapauth = ",";
                    for (MapAuthBean bean : lstMapAuth)
                    {
                        mapauth += bean.mapcode + ",";
                    }
                    storageUtils.mapauth = mapauth;

                    // *************** 获取本地采集总数 ***************
                    mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
                    // Only the _id column of every row is read, with no selection, since just the
                    // row count is displayed.
                    mapItemBeans = mDBAdapter.find(false, new String[]{"_id"}, null, null, null, null, null, null);
                    // *************** 获取本地采集总数 ***************

                } catch (IllegalAccessException e)
                {
                    // Each failure is only printed; fields keep whatever the last completed step
                    // wrote, and the finally block still updates the UI.
                    e.printStackTrace();
                } catch (InstantiationException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    try
                    {
                        // The worker thread pauses 100 ms, then posts the count update and dialog
                        // hide to the UI thread, since views are touched only there.
                        Thread.sleep(100);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    getmActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Shows the number of local rows; after a failed query it shows the
                            // previous list size, 0 on the first run.
                            txtGatherCount.setText(mapItemBeans.size() + "");
                            customWaitDialog.hide();
                        }
                    });
                }
            }
        }).start();
    }

    /***************************************************************************************************
     *
     * <p>说明：初始化地图列表</p>
     */
    private void initMaps()
    {
        // Cleared first so calling this again does not duplicate entries.
        lstMenus.clear();

        // *************** 高德地图 ***************
        MenuBean gaodeditu = new MenuBean();
        // Has no bundle, so a click opens GatherMapActivity with this map code, the name as title
        // and the authorization JSON as extras.
        gaodeditu.iconRes = R.drawable.ico_gather_map_gaodeditu;
        gaodeditu.name = "高德地图";
        gaodeditu.version = "1.1.1";
        gaodeditu.jumpClass = GatherMapActivity.class;
        gaodeditu.mapcode = "MAP_GAODEDITU";
        lstMenus.add(gaodeditu);
        // *************** 高德地图 ***************

        // *************** 拼拼团 ***************
        MenuBean pinpintuan = new MenuBean();
        pinpintuan.iconRes = R.drawable.ico_gather_map_pinpintuan;   // 图标
        pinpintuan.name = "拼拼团";                                   // 名称
        pinpintuan.version = "1.1.1";                               // 版本
        pinpintuan.jumpClass = WebActivity.class;
        pinpintuan.mapcode = "ITEM_PINPINTUAN";
        // This entry has a bundle, so a click passes only its title and URL to WebActivity and no
        // map code.
        pinpintuan.bundle = new Bundle();
        pinpintuan.bundle.putString(Constants.KEY_TITLE, pinpintuan.name);
        pinpintuan.bundle.putString(Constants.KEY_URL, "http://group.partner.example");    // 跳转地址
        lstMenus.add(pinpintuan);
        // *************** 拼拼团 ***************

        // *************** 腾讯地图 ***************
        MenuBean tengxunditu = new MenuBean();
        tengxunditu.iconRes = R.drawable.ico_gather_map_dingzhikaifa1;
        tengxunditu.name = "腾讯地图";
        tengxunditu.version = "1.1.1";
        // Null target: a click only shows the item name followed by
        // Constants.VALUE_ALERT_CODING_WATING as a toast.
        tengxunditu.jumpClass = null;
        tengxunditu.mapcode = "MAP_TENGXUNDITU";
        lstMenus.add(tengxunditu);
        // *************** 腾讯地图 ***************

        // *************** 阿里巴巴 ***************
        MenuBean alibaba = new MenuBean();
        alibaba.iconRes = R.drawable.ico_gather_map_dingzhikaifa2;
        alibaba.name = "阿里巴巴";
        alibaba.version = "1.1.1";
        // Also null, so this entry only shows the same toast.
        alibaba.jumpClass = null;
        alibaba.mapcode = "ITEM_ALIBABA";
        lstMenus.add(alibaba);
        // *************** 阿里巴巴 ***************
    }

}

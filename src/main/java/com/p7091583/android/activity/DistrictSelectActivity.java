/*
 * Lets the user pick a region step by step and returns the choice to the caller through setResult.
 * init reads the starting level, map code and adcode from the intent and loads a district-lookup
 * class by reflection from the map code. onResume then calls getDistricts, which asks that class
 * for the list at the current level and fills listFragment on the UI thread. A click stores the
 * item, then nextDistrict moves the shared level, adcode and parname state one step down. The list
 * then either reloads or, once level is empty, the screen finishes with the selection; only the
 * province level steps further, so city and district clicks end the screen.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.p7091583.android.R;
import com.p7091583.android.bean.DistrictBean;
import com.p7091583.android.districttools.BaseMapGetDistrictTools;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.myinterface.IGetDistricts;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerLinearParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.viewholder.DistrictViewHolder;
import com.p7091583.android.widget.CustomWaitDialog;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.util.List;

import zf.tools.toolslibrary.log.FLog;

/***********************************************************************************************************************
 *
 * <p>说明：选择城市</p>
 */

public class DistrictSelectActivity extends MyBaseAppCompatActivity
{
    /**
     * Level values compared against the KEY_LEVEL extra; any other value, including null, makes
     * setTitle show an empty title and getDistricts load nothing.
     */
    public static final String LEVEL_PROVINCE = "province";    // 省
    public static final String LEVEL_CITY = "city";     // 市
    public static final String LEVEL_DISTRICT = "district";    // 区（县）

    private NavigationFragment navigationFragment = null;
    private ListFragment<DistrictBean> listFragment = null;
    private BaseMapGetDistrictTools baseMapGetDistrictTools = null;

    /**
     * Current step of the selection; nextDistrict changes it, and an empty value tells onItemClick
     * to return the result instead of reloading.
     */
    private String level = "";
    private String mapcode = "";    // 当前地图代码
    /**
     * Name of the province picked on this screen; it stays empty when the screen starts below
     * province level, so the result then carries an empty parent name.
     */
    private String parname = "";    // 上级区域名称
    /**
     * Parent code used to query cities or districts; after a province click it holds that
     * province's adcode, and it is returned as the parent adcode.
     */
    private String adcode = "";     // 当前区域编码
    /**
     * Last clicked item's name and adcode, written by onItemClick before nextDistrict reads them.
     */
    private String selectname = "";     // 已选中名称
    private String selectadcode = "";       // 已经选中区域编码

    // 自定义等待框
    private CustomWaitDialog customWaitDialog = null;

    @Override
    public int getView()
    {
        return R.layout.activity_district_select;
    }

    @Override
    public void init(Bundle savedInstanceState)
    {
        // ******************** 获取上个页面传递的数据 ********************
        Intent intent = getIntent();
        // Missing extras come back as null and are stored as such; the equals checks and
        // TextUtils.isEmpty below accept null.
        String level = intent.getStringExtra(Constants.KEY_LEVEL);
        String mapcode = intent.getStringExtra(Constants.KEY_MAPCODE);
        String cityadcode = intent.getStringExtra(Constants.KEY_ADCODE);
        // ******************** 获取上个页面传递的数据 ********************

        this.level = level;
        this.mapcode = mapcode;
        this.adcode = cityadcode;

        // ******************** 创建Fragment ********************
        navigationFragment = new NavigationFragment();
        listFragment = new ListFragment<>();
        // ******************** 创建Fragment ********************

        try
        {
            // 按地图代码加载对应的区域获取工具类
            baseMapGetDistrictTools = (BaseMapGetDistrictTools) Class.
                    forName("com.p7091583.android.districttools." + mapcode + "MapGetDistrictTools").newInstance();

            // Reached only when the class was found; its name is the districttools package plus
            // mapcode plus MapGetDistrictTools, so mapcode "ABC" loads ABCMapGetDistrictTools and
            // a null mapcode looks for nullMapGetDistrictTools.
            FLog.i(baseMapGetDistrictTools.getClass().getName());
        } catch (ClassNotFoundException e)
        {
            // On any of these failures the field stays null, which getDistricts treats as nothing
            // to list.
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (InstantiationException e)
        {
            e.printStackTrace();
        }

        // 自定义等待框
        customWaitDialog = new CustomWaitDialog(this, null);
    }

    @Override
    public void setEvent()
    {

    }

    @Override
    public void setValue()
    {
        // 向activity_district_select添加或替换fragment
        addFragment(R.id.flNavigation, navigationFragment);

        // 导航栏标题
        setTitle();

        // 列表控制器
        listFragment.setListController(new IListController<DistrictBean>()
        {
            @Override
            public RecyclerParams setRecyclerViewParams() {return new RecyclerLinearParams();}

            @Override
            public boolean isRefresh() {return false;}

            @Override
            public boolean isLoadMore() {return false;}

            @Override
            public int isLoadData() {return 1;}

            @Override
            public void getItems(String json, int page, IListLoad<DistrictBean> iListLoad)
            {
                // The fragment's own load path gets no items; the list is filled only by setItems
                // calls from getDistricts.
                iListLoad.loadOver(null, page);
            }

            @Override
            public DistrictBean getItem(int position, List<DistrictBean> list)
            {
                return list.get(position);
            }

            @Override
            public int getItemCount(List<DistrictBean> list) {return list.size();}

            @Override
            public int getItemViewType(int position, DistrictBean item, List<DistrictBean> list) {return 1;}

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
            {
                // Each row is inflated from rclvitem_district and receives listFragment; there is
                // one row layout because getItemViewType always returns 1.
                return new DistrictViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_district, viewGroup, false), listFragment);
            }

            @Override
            public void onItemClick(View view, int position, int type, DistrictBean item)
            {
                selectname = item.name;
                selectadcode = item.adcode;
                FLog.i("selectname:" + selectname + ",selectadcode:" + selectadcode);

                // nextDistrict must run before the level check: it either moves province to city
                // or clears level, and an empty level is what ends the screen.
                nextDistrict();

                if (TextUtils.isEmpty(level))
                {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.KEY_NAME, selectname);
                    intent.putExtra(Constants.KEY_ADCODE, selectadcode);
                    intent.putExtra(Constants.KEY_PAR_NAME, parname);
                    intent.putExtra(Constants.KEY_PAR_ADCODE, adcode);
                    // True when the current list holds two or fewer rows; at district level the
                    // list includes the added all entry, so one real district plus that entry
                    // gives 2 and true.
                    intent.putExtra(Constants.KEY_IS_CITY_ONLYONE, listFragment.getItemCount() <= 2);

                    // KEY_ADCODE is empty here when the added all entry was the one picked.
                    getmActivity().setResult(RESULT_OK, intent);
                    getmActivity().finish();
                }
                else
                {
                    // Only reached after a province click, so the title switches to the city
                    // prompt and the clicked province's cities load into the same list.
                    setTitle();
                    getDistricts();
                }
            }

            @Override
            public void onItemLongClick(View view, int position, int type, DistrictBean item) {}

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager linearLayoutManager) {}

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

            @Override
            public DistrictBean getBottomItem() {return null;}
        });

        // 向activity_district_select添加或替换fragment
        addFragment(R.id.flListFragment, listFragment);
    }

    @Override
    public void loadData()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Every resume reloads the list for the current level, which is also the first load since
        // loadData does nothing.
        getDistricts();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The wait dialog is dismissed so it is not left attached to a destroyed activity.
        if (customWaitDialog != null)
            customWaitDialog.dismiss();
    }

    /***************************************************************************************************
     *
     * <p>说明：设置标题</p>
     */
    public void setTitle()
    {
        // Titles follow the level string; any unknown or null level gives an empty title.
        if (LEVEL_PROVINCE.equals(level))
            navigationFragment.setTitle("选择省");
        else if (LEVEL_CITY.equals(level))
            navigationFragment.setTitle("选择市");
        else if (LEVEL_DISTRICT.equals(level))
            navigationFragment.setTitle("选择区（县）");
        else
            navigationFragment.setTitle("");
    }

    /***************************************************************************************************
     *
     * <p>说明：获取下级区域信息</p>
     */
    public void getDistricts()
    {
        FLog.i("getDistricts()" + level + adcode);
        // The dialog is shown before any branch, so every branch, including the fallbacks, must
        // hide it.
        customWaitDialog.show();
        // A map code without a district tool class lists nothing.
        if (baseMapGetDistrictTools == null)
        {
            customWaitDialog.hide();
        }
        else if (LEVEL_PROVINCE.equals(level))
        {
            baseMapGetDistrictTools.getProvince(getmActivity(), new IGetDistricts()
            {
                @Override
                public void getDistricts(final List<DistrictBean> lst)
                {
                    // The callback thread waits 100 ms; list and dialog changes are then posted
                    // with runOnUiThread, so the callback may arrive on any thread.
                    try
                    {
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
                            listFragment.setItems(lst);
                            customWaitDialog.hide();
                        }
                    });
                }
            });
        }
        else if (LEVEL_CITY.equals(level))
        {
            // Queried by adcode: the province just clicked, which nextDistrict copied there, or the
            // adcode extra when the screen started at city level.
            baseMapGetDistrictTools.getCity(getmActivity(), adcode, new IGetDistricts()
            {
                @Override
                public void getDistricts(final List<DistrictBean> lst)
                {
                    try
                    {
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
                            listFragment.setItems(lst);
                            // The same RecyclerView may have been scrolled through the province
                            // list, so it is moved back to the top for the cities.
                            listFragment.rclvList.scrollToPosition(0);
                            customWaitDialog.hide();
                        }
                    });
                }
            });
        }
        else if (LEVEL_DISTRICT.equals(level))
        {
            FLog.i("getDistricts() LEVEL_DISTRICT" + level + adcode);
            baseMapGetDistrictTools.getDistrict(getmActivity(), adcode, new IGetDistricts()
            {
                @Override
                public void getDistricts(final List<DistrictBean> lst)
                {
                    try
                    {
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
                            // A synthetic first row stands for the whole parent area: its adcode
                            // is empty and its paradcode is the parent code; inserting it requires
                            // lst to be a mutable list.
                            DistrictBean allDistrict = new DistrictBean();
                            allDistrict.adcode = "";
                            allDistrict.name = getResources().getString(R.string.map_gather_select_district_all);
                            allDistrict.paradcode = adcode;
                            lst.add(0, allDistrict);

                            listFragment.setItems(lst);
                            customWaitDialog.hide();
                        }
                    });
                }
            });
        }
        else
        {
            // Unknown or empty level: nothing is requested and the dialog is closed.
            customWaitDialog.hide();
        }
    }

    /***************************************************************************************************
     *
     * <p>说明：下一级城市选择</p>
     */
    public void nextDistrict()
    {
        // Only the province level descends, making the clicked province the parent adcode and name
        // for the city query. For example, starting at province and clicking a province sets level
        // to city; the next click, on a city, sets level to empty and ends the screen.
        if (LEVEL_PROVINCE.equals(level))
        {
            level = LEVEL_CITY;
            adcode = selectadcode;
            parname = selectname;
        }
        else if (LEVEL_CITY.equals(level))
        {
            // City and district selections are final, so level is cleared to trigger the result.
            level = "";
        }
        else if (LEVEL_DISTRICT.equals(level))
        {
            level = "";
        }
        else
        {
            level = "";
        }
    }

}

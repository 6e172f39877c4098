/*
 * Runs a gather screen: the user picks a city, optionally a district, and a keyword, and a
 * background GatherThread pages through a map-specific search fragment and collects the results
 * that carry a phone number. The fragment and a district helper are chosen by reflection from the
 * mapcode extra, and that same code filters the local database rows. When Tools.isUserMap grants
 * this map, each new phone is checked against the local database, posted to the server and stored
 * with the server's id and daily count; otherwise items are only prepared locally and throttled.
 * Every kept item goes to the list fragment and, if the map switch is on, onto the map, while the
 * counters refresh from the database or the list. stopGatherThread ends a run from either thread,
 * re-enables the inputs and records keyword, area and page so that an identical restart resumes
 * there.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.DisposePhoneBean;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.bean.ResultMapItemBean;
import com.p7091583.android.bean.ResultMapItemValueBean;
import com.p7091583.android.db.DBHelper;
import com.p7091583.android.districttools.BaseMapGetDistrictTools;
import com.p7091583.android.fragment.BaseMapFragment;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerLinearParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.viewholder.MapItemViewHolder;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.sqlite.DBAdapter;

public class GatherMapActivity extends MyBaseAppCompatActivity {
    private NavigationFragment navigationFragment = null;
    private EditText edtKeyword = null;
    private LinearLayout llbtnSelectCity = null;
    private LinearLayout llbtnSelectCounties = null;
    private TextView txtSelectCity = null;
    private TextView txtSelectCounties = null;
    private Switch swcOpenMapView = null;
    private TextView txtbtnOpenMapView = null;
    private TextView txtNowGatherCount = null;
    private TextView txtTotalGatherCount = null;
    private FrameLayout flListFragment = null;
    private FrameLayout flMapFragment = null;
    private TextView txtbtnStartGather = null;
    private TextView txtbtnExport = null;
    /**
     * Holds only what the gather thread adds through addItem; its controller never loads data of
     * its own.
     */
    private ListFragment<MapItemBean> listFragment = null;
    /**
     * Created by reflection in init; stays null when no class matches the mapcode, and setValue
     * then disables the map switch.
     */
    private BaseMapFragment baseMapFragment = null;
    /**
     * Created by reflection in init, and initData is called on it right after.
     */
    private BaseMapGetDistrictTools baseMapGetDistrictTools = null;

    private String title = "";
    /**
     * Used as the class-name prefix for reflection, as the maptype filter in the count queries,
     * and passed on to DistrictSelectActivity.
     */
    private String mapcode = "";
    /**
     * Passed unchanged to GatherShowActivity by the export button.
     */
    private String jsonMapAuth = "";
    private String cityname = "";
    /**
     * Empty means no city has been chosen yet; both the district picker and the Start button
     * refuse to go on while it is empty.
     */
    private String cityadcode = "";
    private String districtname = "";
    /**
     * Empty means the whole city; a new city choice resets it to empty.
     */
    private String districtadcode = "";
    private String parname = "";//上级地区名称
    /**
     * Becomes the thread's provincecode, which GatherThread.init uses as the search area when
     * iscityonlyone is true and no district is set.
     */
    private String paradcode = "";//上级地区代码
    private boolean iscityonlyone = false;//所选城市是否只有唯一个
    /**
     * Rows gathered in the current run; also shown in the toast when a run ends.
     */
    private int selectcount = 0;
    /**
     * All rows stored for this mapcode when authorized, otherwise equal to selectcount.
     */
    private int selecttotalcount = 0;
    /**
     * Start time of the current run, reset on each Start. It is stamped as searchtime on every
     * item and sent as gathergroup, so the query searchtime>=nowtime counts only this run: a run
     * started at time T skips rows whose searchtime is an earlier T.
     */
    private long nowtime = System.currentTimeMillis();

    /**
     * Chooses between the two paths in the gather loop: server post plus database insert, or
     * local-only preparation with a pause per item.
     */
    private boolean ishaveauth = false;

    /**
     * The current run, or null when none is active; set by Start and cleared only in
     * stopGatherThread.
     */
    private GatherThread mGatherThread = null;
    /**
     * Rebuilt with a fresh DBHelper before every query or insert, from both the UI thread and the
     * gather thread.
     */
    DBAdapter<MapItemBean> mDBAdapter = null;

    /**
     * Snapshot of the last stopped run, taken in stopGatherThread; Start compares the four values
     * to decide whether to resume from lastpage.
     */
    private String lastcitycode = "";
    private String lastdistrictcode = "";
    private String lastkeyword = "";
    private int lastpage = 0;
    @Override
    public int getView() {
        return R.layout.activity_gather_map;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        title = intent.getStringExtra(Constants.KEY_TITLE);
        mapcode = intent.getStringExtra(Constants.KEY_MAPCODE);
        jsonMapAuth = intent.getStringExtra(Constants.KEY_MAPAUTH);
        ishaveauth = Tools.isUserMap(mapcode);
        storageUtils.currentMapAuth = ishaveauth;

        navigationFragment = new NavigationFragment();
        edtKeyword = (EditText) findViewById(R.id.edtKeyword);
        llbtnSelectCity = (LinearLayout) findViewById(R.id.llbtnSelectCity);
        llbtnSelectCounties = (LinearLayout) findViewById(R.id.llbtnSelectCounties);
        txtSelectCity = (TextView) findViewById(R.id.txtSelectCity);
        txtSelectCounties = (TextView) findViewById(R.id.txtSelectCounties);
        swcOpenMapView = (Switch) findViewById(R.id.swcOpenMapView);
        txtbtnOpenMapView = (TextView) findViewById(R.id.txtbtnOpenMapView);
        txtNowGatherCount = (TextView) findViewById(R.id.txtNowGatherCount);
        txtTotalGatherCount = (TextView) findViewById(R.id.txtTotalGatherCount);
        flListFragment = (FrameLayout) findViewById(R.id.flListFragment);
        flMapFragment = (FrameLayout) findViewById(R.id.flMapFragment);
        txtbtnStartGather = (TextView) findViewById(R.id.txtbtnStartGather);
        txtbtnExport = (TextView) findViewById(R.id.txtbtnExport);

        listFragment = new ListFragment<>();
        try {
            // The class name is built from mapcode, so a mapcode of "X" loads XMapFragment and
            // XMapGetDistrictTools. A missing class only prints the stack trace, and if the first
            // lookup succeeds but the second fails, baseMapFragment is set while the district
            // helper stays null.
            baseMapFragment= (BaseMapFragment) Class.forName("com.p7091583.android.fragment."+mapcode+"MapFragment").newInstance();
            baseMapGetDistrictTools= (BaseMapGetDistrictTools) Class.forName("com.p7091583.android.districttools."+mapcode+"MapGetDistrictTools").newInstance();
            baseMapGetDistrictTools.initData();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setValue() {
        navigationFragment.setTitle(title+"采集");
        addFragment(R.id.flNavigation,navigationFragment);


        // The controller turns off loading, refresh and load-more, so the list shows exactly the
        // items added during gathering, all with view type 1.
        listFragment.setListController(new IListController<MapItemBean>() {
            @Override
            public RecyclerParams setRecyclerViewParams() {
                return new RecyclerLinearParams();
            }

            @Override
            public int isLoadData() {
                return 1;
            }

            @Override
            public void getItems(String json, int page, IListLoad<MapItemBean> listLoad) {

                // Reports an empty load with a null list, since the list never fetches anything
                // itself.
                listLoad.loadOver(null,page);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MapItemViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_map_item, parent, false),listFragment);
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
            public int getItemCount(List<MapItemBean> items) {
                return items.size();
            }

            @Override
            public MapItemBean getItem(int position, List<MapItemBean> items) {
                return items.get(position);
            }

            @Override
            public MapItemBean getBottomItem() {
                return null;
            }

            @Override
            public int getItemViewType(int position, MapItemBean item, List<MapItemBean> items) {
                return 1;
            }

            @Override
            public void onItemClick(View v, int position, int type, MapItemBean item) {

            }

            @Override
            public void onItemLongClick(View v, int position, int type, MapItemBean item) {

            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager manager) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        addFragment(R.id.flListFragment,listFragment);
        // The map container is added only when the fragment exists and wants a map; the switch
        // toggles its visibility and the text button flips the switch. In the else case the switch
        // stays off, so the gather thread never adds map points.
        if(baseMapFragment!=null&&baseMapFragment.isShowMap()){
            addFragment(R.id.flMapFragment,baseMapFragment);
            swcOpenMapView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    flMapFragment.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
            txtbtnOpenMapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swcOpenMapView.setChecked(!swcOpenMapView.isChecked());
                }
            });
        }else{
            swcOpenMapView.setChecked(false);
            swcOpenMapView.setEnabled(false);
        }
    }

    @Override
    public void setEvent() {
        // The help action is set only when there is a map fragment and it gives a non-empty help path.
        if(baseMapFragment!=null&&baseMapFragment.helpPath()!=null&&baseMapFragment.helpPath().length()>0){
            navigationFragment.setAlertOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getmActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.KEY_TITLE, "采集帮助");
                    bundle.putString(Constants.KEY_URL,baseMapFragment.helpPath());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        // Opens the district picker at province level with request code 1, passing the current
        // city code so the picker can mark it; the result lands in onActivityResult.
        llbtnSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIntent = new Intent(getmActivity(), DistrictSelectActivity.class);
                mIntent.putExtra(Constants.KEY_LEVEL, "province");
                mIntent.putExtra(Constants.KEY_MAPCODE, mapcode);
                mIntent.putExtra(Constants.KEY_ADCODE,cityadcode);
                getmActivity().startActivityForResult(mIntent, 1);
            }
        });
        // District choice needs a chosen city, because the city code is the parent the picker
        // lists districts for; it uses request code 2.
        llbtnSelectCounties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!("").equals(cityadcode)) {
                    mIntent = new Intent(getmActivity(), DistrictSelectActivity.class);
                    mIntent.putExtra(Constants.KEY_LEVEL, "district");
                    mIntent.putExtra(Constants.KEY_MAPCODE, mapcode);
                    mIntent.putExtra(Constants.KEY_ADCODE, cityadcode);
                    getmActivity().startActivityForResult(mIntent, 2);
                } else {
                    CustomToast.makeView(getmActivity(), "请先选择城市");
                }
            }
        });
        // One button both starts and stops a run. The checks on todaycount, city and keyword run
        // before the running test, so they apply to a stop tap as well; a todaycount of -1 shows
        // the init error toast.
        txtbtnStartGather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = edtKeyword.getText().toString();
                FLog.i("storageUtils.todaycount:" + storageUtils.todaycount);
                if (storageUtils.todaycount == -1) {
                    CustomToast.makeView(getmActivity(), R.string.error_info_init);
                } else if (storageUtils.todaycount >= storageUtils.user.todaysearchcount) {
                    CustomToast.makeView(getmActivity(), R.string.map_gather_todaycount_over);
                } else if (cityadcode.equals("")) {
                    CustomToast.makeView(getmActivity(), "请先选择城市和区（县）");
                } else if (keyword.equals("")) {
                    CustomToast.makeView(getmActivity(), "请输入关键字");
                } else {
                    if (mGatherThread != null && mGatherThread.isRun) {

                        stopGatherThread();
                    } else {
                        // A new timestamp starts a new gathergroup and resets what the current-run
                        // count covers.
                        nowtime = System.currentTimeMillis();
                        // Inputs are locked while running, so keyword and area cannot change
                        // between this start and the snapshot stopGatherThread takes.
                        setViewEnable(false);

                        txtbtnStartGather.setText(R.string.map_gather_stop);
                        // 同一关键字和地区时从上次停止的页继续
                        int nowpage=1;
                        // Example: a run for keyword "x" in city A with no district stops on page
                        // 4; a restart with the same three values searches page 4 again, and with
                        // the database phone check the items already stored there are skipped on
                        // the authorized path. If the last run ended on an empty page, that empty
                        // page is lastpage, so an identical restart stops at once.
                        if(lastkeyword.equals(keyword)&&lastcitycode.equals(cityadcode)&&lastdistrictcode.equals(districtadcode)){
                            nowpage=lastpage;
                        }
                        mGatherThread = new GatherThread(keyword, paradcode, cityadcode, districtadcode, iscityonlyone,nowpage);
                        mGatherThread.start();
                    }
                }
            }
        });
        // Export is refused while a thread is marked running, so GatherShowActivity opens only
        // between runs.
        txtbtnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGatherThread != null && mGatherThread.isRun) {
                    CustomToast.makeView(getmActivity(), "采集中，请采集结束之后再导出！");
                } else {
                    mIntent = new Intent(getmActivity(), GatherShowActivity.class);
                    mIntent.putExtra(Constants.KEY_MAPAUTH, jsonMapAuth);
                    getmActivity().startActivity(mIntent);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Shows the starting counts on the main thread; nowtime is still the activity's creation
        // time here.
        getSelectCount(false);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        FLog.i( "onActivityResult:" + requestCode + "," + resultCode);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            cityname = data.getExtras().getString(Constants.KEY_NAME);
            cityadcode = data.getExtras().getString(Constants.KEY_ADCODE);
            parname = data.getExtras().getString(Constants.KEY_PAR_NAME);
            paradcode = data.getExtras().getString(Constants.KEY_PAR_ADCODE);
            iscityonlyone= data.getExtras().getBoolean(Constants.KEY_IS_CITY_ONLYONE);
            txtSelectCity.setText(cityname);
            // A new city clears the district, because the old district code belonged to the
            // previous city; the label falls back to the whole-city text.
            districtname = "";
            districtadcode = "";
            txtSelectCounties.setText(R.string.map_gather_select_district_all);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            districtname = data.getExtras().getString(Constants.KEY_NAME);
            districtadcode = data.getExtras().getString(Constants.KEY_ADCODE);
            txtSelectCounties.setText(districtname);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens (GatherShowActivity) set currentMapAuth for their own rows; this screen masks by its own grant.
        storageUtils.currentMapAuth = ishaveauth;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public Resources getResources() {
        // Returns the base context's resources instead of going through the superclass.
        Resources res = getBaseContext().getResources();
        return res;
    }
    /**
     * Fills selectcount and selecttotalcount and writes them to the two counters. isui must be
     * true when called off the main thread, since the views are then updated through
     * runOnUiThread.
     */
    public void getSelectCount(boolean isui) {
        if(ishaveauth) {
            try {
                mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
                // Only _id is fetched and the list size is the count: rows of this map whose
                // searchtime is at or after nowtime, that is, rows from the current run.
                List<MapItemBean> selectList = mDBAdapter.find(false, new String[]{"_id"}, "maptype=? and searchtime>=?", new String[]{mapcode, nowtime + ""}, null, null, null, null);
                selectcount = selectList.size();

                mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
                // COUNT(_id) gives one row, so the loop reads that single value; if the column is
                // not found, selecttotalcount keeps its old value.
                Cursor cursor = mDBAdapter.findData(false, new String[]{"COUNT(_id)"}, "maptype=?", new String[]{mapcode}, null, null, null, null);
                int count = cursor.getCount();

                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    int columnIndex = cursor.getColumnIndex("COUNT(_id)");
                    if (columnIndex > -1) {
                        selecttotalcount = cursor.getInt(columnIndex);
                    }
                }
                cursor.close();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }else{
            // Reads the list adapter, so on this path the call has to happen on the main thread.
            selectcount=listFragment.getItemCount();
            selecttotalcount=selectcount;
        }
        if(isui) {
            getmActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtNowGatherCount.setText(selectcount + "");
                    txtTotalGatherCount.setText(selecttotalcount + "");
                }
            });
        }else{
            txtNowGatherCount.setText(selectcount + "");
            txtTotalGatherCount.setText(selecttotalcount + "");
        }
    }

    /**
     * Covers every input that feeds a GatherThread's parameters; the Start button itself stays
     * enabled so it can act as Stop.
     */
    public void setViewEnable(boolean benable) {
        llbtnSelectCity.setEnabled(benable);
        txtSelectCity.setEnabled(benable);
        llbtnSelectCounties.setEnabled(benable);
        txtSelectCounties.setEnabled(benable);
        edtKeyword.setEnabled(benable);
    }
    /**
     * Each instance is one run with its keyword and area fixed at construction; page is the only
     * parameter that changes while it runs.
     */
    public class GatherThread extends Thread{
        // Set from creation, so a second tap before run() starts stops this run instead of starting another.
        public boolean isRun = true;
        /**
         * Page currently being searched; it moves on only after a whole page has been handled, and
         * stopGatherThread copies it as the resume point.
         */
        public int page=0;
        public String provincecode="";
        public String citycode="";
        public String districtcode="";
        public boolean iscityonlyone=false;
        public String keyword="";
        /**
         * Area code actually searched, chosen once in init.
         */
        public String code="";
        /**
         * The item being processed, overwritten by every item of a page, which is why a final copy
         * is handed to the UI runnable.
         */
        public MapItemBean bean=null;
        public FJson fJson=new FJson();

        public GatherThread(String keyword, String provincecode, String citycode, String districtcode,boolean iscityonlyone,int page) {
            this.keyword=keyword;
            this.provincecode=provincecode;
            this.citycode=citycode;
            this.districtcode=districtcode;
            this.iscityonlyone=iscityonlyone;
            this.page=page;
            init();
        }

        /**
         * Priority is district, then province when the city is the only one, then city. Example:
         * city chosen, no district, iscityonlyone true gives the code of paradcode.
         */
        private void init() {
            if(!districtcode.equals("")) {
                code = districtcode;
            }else {
                if(iscityonlyone){
                    code = provincecode;
                }else {
                    code = citycode;
                }
            }
        }

        /**
         * The interrupt wakes the thread from sleep and, through the IOException branch, from a
         * blocking post.
         */
        public void stopGather() {
            isRun=false;
            interrupt();
        }

        @Override
        public void run() {
            isRun = true;
            CustomToast.makeView(getmActivity(), "开始运行", true);
            searchPOIInLoop();


        }

        /**
         * Each pass fetches one page synchronously, handles its items, pauses 200 ms and advances
         * page; an empty page ends the run.
         */
        private void searchPOIInLoop() {

            FLog.i( "GatherThread searchPOI keyword:" + keyword + ",code:" + code+",page:"+page);
            while (isRun) {
                List<MapItemBean> mapItemBeanList = baseMapFragment.getSearch(keyword, code,page);
                if (mapItemBeanList.size() > 0) {
                    for (MapItemBean item : mapItemBeanList) {
                        // Checked per item so a stop takes effect between items, not only between
                        // pages.
                        if(!isRun){//拦截
                            stopGatherThread();
                            return;
                        }
                        bean = item;
                        // Items without a phone are neither posted nor listed nor counted.
                        if (TextUtils.isEmpty(item.phone)) {
                            continue;
                        }
                        if (ishaveauth) {

                            // The daily limit is enforced locally only when isimposemapcount is
                            // set; todaycount is refreshed from each server reply further down.
                            if (storageUtils.todaycount >= storageUtils.user.todaysearchcount && storageUtils.user.isimposemapcount) {
                                CustomToast.makeView(getmActivity(), R.string.map_gather_todaycount_over, true);
                                stopGatherThread();
                                return;
                            }

                            try {
                                mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
                                // The phone is looked up across every stored row, without a
                                // maptype filter, so a number saved from any map is skipped
                                // without being posted or listed. If the query throws, the item is
                                // posted anyway.
                                List<MapItemBean> samePhoneItems = mDBAdapter.find(false, new String[]{"_id", "name", "phone"}, "phone=?", new String[]{bean.phone}, null, null, null, null);

                                if (samePhoneItems.size() > 0) {
                                    continue;
                                }

                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            }

                            // gathergroup carries nowtime, so every item posted by one run shares
                            // the same group value.
                            HashMap httpValue = new HashMap<>();
                            httpValue.put("maptype", bean.maptype);
                            httpValue.put("name", bean.name);
                            httpValue.put("address", bean.address);
                            httpValue.put("phone", bean.phone);
                            httpValue.put("lon", "" + bean.lon);
                            httpValue.put("lat", "" + bean.lat);
                            httpValue.put("province", bean.province);
                            httpValue.put("city", bean.city);
                            httpValue.put("county", bean.county);
                            httpValue.put("keyword", bean.keyword);
                            httpValue.put("gathergroup", "" + nowtime);
                            httpValue.put(Constants.KEY_VISIT_USER_ID, "" + storageUtils.userid);
                            httpValue.put(Constants.KEY_VISIT_USERAUTH, storageUtils.userauth);

                            //提交
                            String uri = Urls.disposeUri(Urls.MAP_POSTITEM);
                            okhttp3.Response response = null;
                            try {
                                response = OKHttpConnection.post(uri, httpValue);
                                if (null != response) {
                                    // The body is read in full before the response is closed.
                                    String data = response.body().string();//返回信息
                                    response.close();
                                    ResultMapItemBean result = new ResultMapItemBean();
                                    fJson.toObject(data, result);

                                    // Any reply that is not a success is treated as the daily
                                    // limit being reached and ends the run.
                                    if (result.msg == Constants.VALUE_SUCCESS) {
                                        // The server's count replaces the local one, so the limit
                                        // check for the next item uses it.
                                        storageUtils.todaycount = result.todaycount;

                                        ResultMapItemValueBean valueBean = new ResultMapItemValueBean();
                                        fJson.toObject(result.mapitem, valueBean);
                                        bean.id = valueBean.id;
                                        bean.created_at_json = valueBean.created_at_json;
                                        bean.phonecount = valueBean.phonecount;

                                        DisposePhoneBean disposePhoneBean = baseMapFragment.disposePhone(bean.phone);//提取有用的电话
                                        bean.hintPhone = disposePhoneBean.newPhone;
                                        bean.searchtime = nowtime;
                                        bean.ismobile = disposePhoneBean.isMobile;
                                        bean.isfixed = disposePhoneBean.isFixed;
                                        // phonesplitcount is the number of phone parts returned by
                                        // disposePhone.
                                        bean.phonesplitcount = disposePhoneBean.phones.length;

                                        mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
                                        // Inserted only after the server accepts the item, so the
                                        // phone lookup above skips later duplicates in the same
                                        // run.
                                        mDBAdapter.insert(bean);
                                    } else {
                                        CustomToast.makeView(getmActivity(), "搜索数到达当天最大限制", true);
                                        stopGatherThread();
                                        return;
                                    }
                                } else {
                                    CustomToast.makeView(getmActivity(), "数据提交错误1", true);
                                    stopGatherThread();
                                    return;
                                }
                            } catch (IOException e) {
                                // An IOException with the message "thread interrupted" is taken as
                                // the effect of stopGather's interrupt, so it ends the run without
                                // a toast or a second stop. Any other one, even without a message,
                                // stops the run.
                                if (!"thread interrupted".equals(e.getMessage())) {
                                    e.printStackTrace();
                                    FLog.i("数据提交错误2" + e.getMessage());
                                    CustomToast.makeView(getmActivity(), "数据提交错误2" + e.getMessage(), true);
                                    stopGatherThread();
                                }
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                CustomToast.makeView(getmActivity(), "数据提交错误3" + ex.getMessage(), true);
                                stopGatherThread();
                                return;
                            }
                        } else {
                            // Without authorization nothing is posted or stored; server-side
                            // fields are zeroed and only the phone details are derived locally.
                            bean.id = 0;
                            bean.created_at_json = 0;
                            bean.phonecount = 0;

                            DisposePhoneBean disposePhoneBean = baseMapFragment.disposePhone(bean.phone);//提取有用的电话
                            bean.hintPhone = disposePhoneBean.newPhone;
                            bean.searchtime = nowtime;
                            bean.ismobile = disposePhoneBean.isMobile;
                            bean.isfixed = disposePhoneBean.isFixed;
                            bean.phonesplitcount = disposePhoneBean.phones.length;
                        }
                        // Without authorization the counts come from the list, so they are taken on
                        // the main thread once the item is in it.
                        if (ishaveauth) getSelectCount(true);
                        final MapItemBean finalbean = bean;
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listFragment.addItem(finalbean);
                                if (!ishaveauth) getSelectCount(false);
                                // Points go to the map only while the switch is on; items gathered
                                // while it is off are not added afterwards.
                                if (swcOpenMapView.isChecked()) {
                                    baseMapFragment.addShowPoint(finalbean.lon, finalbean.lat, finalbean.name, Tools.choicePhone(finalbean));
                                }
                            }
                        });

                        // Paces the local-only path at one item per 250 ms; on interrupt, break
                        // leaves just the item loop, and the while condition then ends the run
                        // once isRun is false.
                        if(!ishaveauth){
                            try {
                                sleep(250);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                    //等待运行
                    System.gc();
                    try {
                        // Pause between pages; an interrupt here stops the run, and
                        // stopGatherThread does nothing if another thread has already cleared or
                        // replaced mGatherThread.
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        stopGatherThread();
                        break;
                    }
                    page++;
                } else {
                    // An empty page means the results are used up; the page recorded for resuming
                    // is this empty one.
                    isRun = false;
                    stopGatherThread();
                    break;
                }
            }
        }
        /**
         * Same per-item handling as searchPOIInLoop, but the page arrives through an IListLoad
         * callback and the next page is requested from inside that callback. Sleeps in it block
         * whichever thread the fragment uses to deliver loadOver.
         */
        private void searchPOI() {

            FLog.i( "GatherThread searchPOI keyword:" + keyword + ",code:" + code+",page:"+page);
                baseMapFragment.getSearch(keyword, code,page,new IListLoad<MapItemBean>(){
                    @Override
                    public void loadOver(List<MapItemBean> list, int loadpage) {
                        // Unlike searchPOIInLoop, this path runs only once per callback, and the
                        // recursion below replaces the while loop.
                        if(list.size()>0){
                            for (MapItemBean item : list) {
                                if(!isRun){//拦截
                                    stopGatherThread();
                                    return;
                                }
                                bean = item;
                                if (TextUtils.isEmpty(item.phone)) {
                                    continue;
                                }
                                if (ishaveauth) {

                                    if (storageUtils.todaycount >= storageUtils.user.todaysearchcount && storageUtils.user.isimposemapcount) {
                                        CustomToast.makeView(getmActivity(), R.string.map_gather_todaycount_over, true);
                                        stopGatherThread();
                                        return;
                                    }

                                    try {
                                        mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
                                        List<MapItemBean> samePhoneItems = mDBAdapter.find(false, new String[]{"_id", "name", "phone"}, "phone=?", new String[]{bean.phone}, null, null, null, null);
                                        if (samePhoneItems.size() > 0) {
                                            continue;
                                        }
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InstantiationException e) {
                                        e.printStackTrace();
                                    }

                                    HashMap httpValue = new HashMap<>();
                                    httpValue.put("maptype", bean.maptype);
                                    httpValue.put("name", bean.name);
                                    httpValue.put("address", bean.address);
                                    httpValue.put("phone", bean.phone);
                                    httpValue.put("lon", "" + bean.lon);
                                    httpValue.put("lat", "" + bean.lat);
                                    httpValue.put("province", bean.province);
                                    httpValue.put("city", bean.city);
                                    httpValue.put("county", bean.county);
                                    httpValue.put("keyword", bean.keyword);
                                    httpValue.put("gathergroup", "" + nowtime);
                                    httpValue.put(Constants.KEY_VISIT_USER_ID, "" + storageUtils.userid);
                                    httpValue.put(Constants.KEY_VISIT_USERAUTH, storageUtils.userauth);
                                    //提交
                                    String uri = Urls.disposeUri(Urls.MAP_POSTITEM);
                                    okhttp3.Response response = null;
                                    try {
                                        response = OKHttpConnection.post(uri, httpValue);
                                        if (null != response) {
                                            String data = response.body().string();//返回信息
                                            response.close();
                                            ResultMapItemBean result = new ResultMapItemBean();
                                            fJson.toObject(data, result);

                                            if (result.msg == Constants.VALUE_SUCCESS) {
                                                storageUtils.todaycount = result.todaycount;

                                                ResultMapItemValueBean valueBean = new ResultMapItemValueBean();
                                                fJson.toObject(result.mapitem, valueBean);
                                                bean.id = valueBean.id;
                                                bean.created_at_json = valueBean.created_at_json;
                                                bean.phonecount = valueBean.phonecount;

                                                DisposePhoneBean disposePhoneBean = baseMapFragment.disposePhone(bean.phone);//提取有用的电话
                                                bean.hintPhone = disposePhoneBean.newPhone;
                                                bean.searchtime = nowtime;
                                                bean.ismobile = disposePhoneBean.isMobile;
                                                bean.isfixed = disposePhoneBean.isFixed;
                                                bean.phonesplitcount = disposePhoneBean.phones.length;

                                                mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
                                                mDBAdapter.insert(bean);
                                            } else {
                                                CustomToast.makeView(getmActivity(), "搜索数到达当天最大限制", true);
                                                stopGatherThread();
                                                return;
                                            }
                                        } else {
                                            CustomToast.makeView(getmActivity(), "数据提交错误1", true);
                                            stopGatherThread();
                                            return;
                                        }
                                    } catch (IOException e) {
                                        if (!"thread interrupted".equals(e.getMessage())) {
                                            e.printStackTrace();
                                            CustomToast.makeView(getmActivity(), "数据提交错误2" + e.getMessage(), true);
                                            stopGatherThread();
                                        }
                                        return;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        CustomToast.makeView(getmActivity(), "数据提交错误3" + ex.getMessage(), true);
                                        stopGatherThread();
                                        return;
                                    }
                                } else {
                                    bean.id = 0;
                                    bean.created_at_json = 0;
                                    bean.phonecount = 0;

                                    DisposePhoneBean disposePhoneBean = baseMapFragment.disposePhone(bean.phone);//提取有用的电话
                                    bean.hintPhone = disposePhoneBean.newPhone;
                                    bean.searchtime = nowtime;
                                    bean.ismobile = disposePhoneBean.isMobile;
                                    bean.isfixed = disposePhoneBean.isFixed;
                                    bean.phonesplitcount = disposePhoneBean.phones.length;
                                }
                                    getSelectCount(true);
                                final MapItemBean finalbean = bean;
                                getmActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listFragment.addItem(finalbean);
                                        if (swcOpenMapView.isChecked()) {
                                            baseMapFragment.addShowPoint(finalbean.lon, finalbean.lat, finalbean.name, Tools.choicePhone(finalbean));
                                        }
                                    }
                                });

                                if(!ishaveauth){
                                    try {
                                        // This variant waits 500 ms per item on the local-only
                                        // path.
                                        sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                            //等待运行
                            System.gc();
                            try {
                                sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                stopGatherThread();
                                return;
                            }
                            page++;
                            // The next page is requested from within the current page's callback.
                            searchPOI();
                        }else{
                            stopGatherThread();
                        }
                    }
                });
        }
    }
    /**
     * This can be called from the gather thread as well as from the UI, so it is synchronized and
     * view changes are posted to the main thread. Clearing mGatherThread makes later calls do
     * nothing and lets the next Start create a fresh thread; a gather thread that is no longer the
     * current run leaves the new run alone.
     */
    public synchronized void stopGatherThread() {
        // Example: the UI stops run A and starts run B; when A later reaches its own stop call,
        // mGatherThread is B, not A, so the condition fails and B keeps running.
        if (mGatherThread != null && (!(Thread.currentThread() instanceof GatherThread) || Thread.currentThread() == mGatherThread)) {
            mGatherThread.stopGather();

            // These thread values, not the current inputs, are what Start compares against, and
            // page is read as the thread left it at this moment.
            lastcitycode=mGatherThread.citycode;
            lastdistrictcode=mGatherThread.districtcode;
            lastkeyword=mGatherThread.keyword;
            lastpage=mGatherThread.page;
            mGatherThread = null;
            getmActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setViewEnable(true);
                    txtbtnStartGather.setText(R.string.map_gather_start);
                    // selectcount is whatever the last getSelectCount call computed, so it can
                    // miss an item still waiting in the UI queue.
                    CustomToast.makeView(getmActivity(), "搜索结束，本次共采集"+selectcount+"个");
                }
            });
        }
    }
}

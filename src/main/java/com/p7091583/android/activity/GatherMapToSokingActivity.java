/*
 * Collects map search results for a keyword in a chosen city or district, uploads each new item to
 * the server and keeps the accepted ones in a local SQLite table. The map fragment and the
 * district tools are loaded by reflection from the mapcode extra. Tapping start creates a
 * GatherThread that pages through the fragment's search results. For each item it checks the phone
 * number against the local table, posts the item, stores it on success and pushes it to the list
 * and the map on the UI thread. The UI thread and the worker share the counters, nowtime and
 * mDBAdapter. stopGatherThread is the common exit, and it saves keyword, city, district and page
 * so that a restart with the same inputs resumes on that page.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.sqlite.DBAdapter;

public class GatherMapToSokingActivity extends MyBaseAppCompatActivity{
    /**
     * Matched in onActivityResult together with RESULT_OK; results with any other request code are
     * ignored.
     */
    public final static int REQUEST_SELECT_PROVINCE=1;                  //选择城市
    public final static int REQUEST_SELECT_DISTRICT=2;                  //选择投放区域

    private NavigationFragment navigationFragment=null;                 //标题栏
    private EditText edtKeyword=null;                                   //关键字输入框
    private LinearLayout llbtnSelectCity=null;                          //选择投放城市
    private LinearLayout llbtnSelectCounties=null;                      //选择投放区
    private TextView txtSelectCity=null;                                //城市名
    private TextView txtSelectCounties=null;                            //投放区名
    private Switch swcOpenMapView=null;                                 //地图开关
    private TextView txtbtnOpenMapView=null;                            //地图开关
    private TextView txtNowGatherCount=null;                            //当前采集的数量
    private TextView txtTotalGatherCount=null;                          //总采集的数量
    private FrameLayout flListFragment=null;                            //搜索结果列表
    private FrameLayout flMapFragment=null;                             //地图控件
    private TextView txtbtnStartGather=null;                            //开始搜索
    private ListFragment listFragment=null;                             //列表控件
    private BaseMapFragment baseMapFragment = null;                     //显示地图公共类
    private BaseMapGetDistrictTools baseMapGetDistrictTools = null;     //获取省市区

    private String title="";
    /**
     * Chooses which MapFragment and MapGetDistrictTools classes are loaded by name, filters the
     * local table by maptype, and enables the map view only when it starts with "MAP_".
     */
    private String mapcode="";
    private String cityname="";
    private String cityadcode="";
    private String districtname="";
    private String districtadcode="";
    /**
     * Parent adcode returned by the city selection; it becomes the search code when iscityonlyone
     * is set and no district is chosen.
     */
    private String paradcode="";
    private boolean iscityonlyone=false;
    private int selectcount=0;      //当前采集的数量
    private int selecttotalcount=0; //总采集的数量
    /**
     * Rows whose created_at_json is at or after this value count as gathered in the current run;
     * it is reset on each start and also stored as each item's searchtime.
     */
    private long nowtime=System.currentTimeMillis();    //当前点击采集的时间戳
    private GatherThread mGatherThread=null;            //采集线程
    /**
     * Replaced with a new adapter before each query or insert, by both the UI thread and the
     * worker, so it only ever holds the most recently created one.
     */
    DBAdapter<MapItemBean> mDBAdapter=null;             //数据库查询
    /**
     * Resume state written by stopGatherThread and compared on the next start to decide the
     * starting page.
     */
    private String lastcitycode="";
    private String lastdistrictcode="";
    private String lastkeyword="";
    private int lastpage=0;
    /**
     * Category posted as "keyword" to the server; it is the alias after "|" when one is given,
     * otherwise the keyword itself.
     */
    private String sokingclass="";
    private int success=0;
    /**
     * Items skipped as duplicates in the current run, whether found locally or reported by the
     * server.
     */
    private int repetition=0;
    @Override
    public int getView() {
        return R.layout.activity_gather_map;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Title and mapcode come only from the launching intent; mapcode decides every class
        // loaded below.
        Intent intent=getIntent();
        title=intent.getStringExtra(Constants.KEY_TITLE);
        mapcode=intent.getStringExtra(Constants.KEY_MAPCODE);

        navigationFragment=new NavigationFragment();
        edtKeyword=findViewById(R.id.edtKeyword);
        llbtnSelectCity=findViewById(R.id.llbtnSelectCity);
        llbtnSelectCounties=findViewById(R.id.llbtnSelectCounties);
        txtSelectCity=findViewById(R.id.txtSelectCity);
        txtSelectCounties=findViewById(R.id.txtSelectCounties);
        swcOpenMapView=findViewById(R.id.swcOpenMapView);
        txtbtnOpenMapView=findViewById(R.id.txtbtnOpenMapView);
        txtNowGatherCount=findViewById(R.id.txtNowGatherCount);
        txtTotalGatherCount=findViewById(R.id.txtTotalGatherCount);
        flListFragment=findViewById(R.id.flListFragment);
        flMapFragment=findViewById(R.id.flMapFragment);
        txtbtnStartGather=findViewById(R.id.txtbtnStartGather);
        listFragment=new ListFragment<>();

        //获取省份，城市，区（县）工具
        try {
            // Class names are built by concatenation: a mapcode "MAP_X" loads
            // com.p7091583.android.fragment.MAP_XMapFragment and
            // com.p7091583.android.districttools.MAP_XMapGetDistrictTools. If the first lookup
            // fails, both fields stay null and setValue disables the map switch. If only the
            // second fails, the fragment is kept but initData is not called.
            baseMapFragment = (BaseMapFragment) Class.forName("com.p7091583.android.fragment." + mapcode + "MapFragment").newInstance();
            baseMapGetDistrictTools = (BaseMapGetDistrictTools) Class.forName("com.p7091583.android.districttools." + mapcode + "MapGetDistrictTools").newInstance();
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
        //标题栏
        navigationFragment.setTitle(title+"采集");
        addFragment(R.id.flNavigation,navigationFragment);

        //设置结果显示列表
        listFragment.setListController(new IListController<MapItemBean>() {
            @Override
            public RecyclerParams setRecyclerViewParams() {
                return new RecyclerLinearParams();
            }

            @Override
            public void getItems(String json, int page, IListLoad<MapItemBean> listLoad) {
                //搜索结果只作显示，不在这里获取数据
                listLoad.loadOver(null,page);
            }

            @Override
            public MapItemBean getItem(int position, List<MapItemBean> items) {
                return items.get(position);
            }

            @Override
            public int getItemCount(List<MapItemBean> items) {
                return items.size();
            }

            @Override
            public boolean isLoadMore() {
                return false;
            }

            @Override
            public boolean isRefresh() {
                return false;
            }

            @Override
            public int isLoadData() {
                return 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MapItemViewHolder<>(GatherMapToSokingActivity.this.mLayoutInflater.inflate(R.layout.rclvitem_map_item, parent, false), listFragment);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager linearLayoutManager) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onItemClick(View view, int position, int type, MapItemBean item) {

            }

            @Override
            public void onItemLongClick(View view, int position, int type, MapItemBean item) {

            }

            @Override
            public int getItemViewType(int index, MapItemBean item, List<MapItemBean> items) {
                return 1; //返回大于0
            }

            @Override
            public MapItemBean getBottomItem() {
                return null;
            }
        });
        addFragment(R.id.flListFragment,listFragment);

        //设置地图显示
        if(baseMapFragment!=null&&mapcode.startsWith("MAP_")){
            addFragment(R.id.flMapFragment,baseMapFragment);
            swcOpenMapView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                    flMapFragment.setVisibility(ischecked?View.VISIBLE:View.GONE);
                }
            });
            txtbtnOpenMapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label toggles the switch, which in turn fires the listener above to show
                    // or hide the map container.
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
                public void onClick(View view) {
                    // Opens the help path in WebActivity, passing the title and URL as extras.
                    Intent intent=new Intent(getmActivity(),WebActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString(Constants.KEY_TITLE,"采集帮助");
                    bundle.putString(Constants.KEY_URL,baseMapFragment.helpPath());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        //选择城市
        llbtnSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to onActivityResult with REQUEST_SELECT_PROVINCE; the
                // current city adcode is passed along with the level and mapcode.
                mIntent=new Intent(getmActivity(), DistrictSelectActivity.class);
                mIntent.putExtra(Constants.KEY_LEVEL,"province");
                mIntent.putExtra(Constants.KEY_MAPCODE,mapcode);
                mIntent.putExtra(Constants.KEY_ADCODE,cityadcode);
                getmActivity().startActivityForResult(mIntent, REQUEST_SELECT_PROVINCE);
            }
        });

        //选择投放区
        llbtnSelectCounties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // District selection needs a city first: cityadcode is empty until a province
                // result has arrived.
                if(!"".equals(cityadcode)){
                    mIntent=new Intent(getmActivity(), DistrictSelectActivity.class);
                    mIntent.putExtra(Constants.KEY_LEVEL,"district");
                    mIntent.putExtra(Constants.KEY_MAPCODE,mapcode);
                    mIntent.putExtra(Constants.KEY_ADCODE,cityadcode);
                    getmActivity().startActivityForResult(mIntent, REQUEST_SELECT_DISTRICT);
                }else{
                    CustomToast.makeView(getmActivity(),"请先选择城市");
                }
            }
        });

        //开始搜索或停止搜索
        txtbtnStartGather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关键字格式 "关键字|关键字别名"
                 String[] keywords=edtKeyword.getText().toString().split("\\|");
                 String keyword=keywords[0];
                 sokingclass=keyword;
                 if(keywords.length==2){
                     sokingclass=keywords[1];
                 }
                FLog.i("storageUtils.todaycount:"+storageUtils.todaycount);
                // A todaycount of -1 blocks the start with the init error message, before any
                // other check.
                if(storageUtils.todaycount==-1){
                    CustomToast.makeView(getmActivity(),R.string.error_info_init);
                }else if(cityadcode.equals("")){
                    CustomToast.makeView(getmActivity(),"请先选择城市和区（县）");
                }else if(keyword.equals("")){
                    CustomToast.makeView(getmActivity(),"请输入关键字");
                }else if(mGatherThread!=null&&mGatherThread.isRun){
                    stopGatherThread();
                }else{
                    // Resetting nowtime restarts the current-run count in getSelectCount, and
                    // repetition restarts the duplicate count shown in the end toast.
                    nowtime=System.currentTimeMillis();
                    repetition=0;
                    setViewEnable(false);
                    txtbtnStartGather.setText(R.string.map_gather_stop);
                    // Local copies fix the selection passed to the thread; the selection controls
                    // are disabled for the whole run by setViewEnable(false).
                    String paradcode=GatherMapToSokingActivity.this.paradcode;
                    String cityadcode=GatherMapToSokingActivity.this.cityadcode;
                    String districtadcode=GatherMapToSokingActivity.this.districtadcode;
                    boolean iscityonlyone=GatherMapToSokingActivity.this.iscityonlyone;
                    int page=1;
                    // Resumes only when keyword, city and district all match the last stopped run.
                    // For example, a run stopped on page 4 with the same inputs restarts at page
                    // 4; any change starts at page 1. lastkeyword starts empty and the keyword
                    // here is non-empty, so the initial lastpage of 0 is never used.
                    if(GatherMapToSokingActivity.this.lastkeyword.equals(keyword)&&
                            GatherMapToSokingActivity.this.lastcitycode.equals(cityadcode)&&
                            GatherMapToSokingActivity.this.lastdistrictcode.equals(districtadcode)){
                        page=GatherMapToSokingActivity.this.lastpage;
                    }
                    mGatherThread=new GatherThread(keyword,paradcode,cityadcode,districtadcode,iscityonlyone,page);
                    mGatherThread.start();
                }
            }
        });
    }

    @Override
    public void loadData() {
        getSelectCount(false);
    }

    /**
     * Called on the UI thread with false and from the worker with true; in the worker case the
     * text updates are posted with runOnUiThread. The first query counts this mapcode's rows
     * created since nowtime. The second gets the total for the mapcode with a COUNT query. If
     * building an adapter throws, the earlier counts are kept and shown again.
     */
    public void getSelectCount(boolean isrun) {
        try {
            mDBAdapter=new DBAdapter<MapItemBean>(new DBHelper(getmActivity()),MapItemBean.class);
            //本次采集的数量（创建时间不早于本次开始采集的时间）
            selectcount=mDBAdapter.find(false,new String[]{BaseColumns._ID},"maptype=? and created_at_json>=?",new String[]{mapcode,nowtime+""},null,null,null,null).size();
            //获取总数
            mDBAdapter=new DBAdapter<MapItemBean>(new DBHelper(getmActivity()),MapItemBean.class);
            // The COUNT query yields one row, and the column is looked up by the same expression
            // string; the loop keeps the value from the last row it reads.
            Cursor cursor=mDBAdapter.findData(false,new String[]{"COUNT("+BaseColumns._ID+")"},"maptype=?",new String[]{mapcode},null,null,null,null);
            int _COUNT = cursor.getCount();
            for (int index = 0; index < _COUNT; index++) {
                cursor.moveToPosition(index);
                int columnIndex = cursor.getColumnIndex("COUNT("+BaseColumns._ID+")");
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
        FLog.i("getSelectCount:"+selectcount+","+selecttotalcount);
        if(isrun){
            getmActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtNowGatherCount.setText(selectcount+"");
                    txtTotalGatherCount.setText(selecttotalcount+"");
                }
            });
        }else{
            txtNowGatherCount.setText(selectcount+"");
            txtTotalGatherCount.setText(selecttotalcount+"");
        }
    }
    /**
     *
     * @param requestCode 请求码 1：返回城市选择结果 2：返回区（县）选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        FLog.i("onActivityResult:"+requestCode+","+resultCode);
        // A new city clears the district and shows the "all districts" label, so the next run
        // searches by city, or by the parent code when the city is the only one.
        if(requestCode==REQUEST_SELECT_PROVINCE&&resultCode==RESULT_OK){
            cityname=data.getExtras().getString(Constants.KEY_NAME);
            cityadcode=data.getExtras().getString(Constants.KEY_ADCODE);
            paradcode=data.getExtras().getString(Constants.KEY_PAR_ADCODE);
            iscityonlyone=data.getExtras().getBoolean(Constants.KEY_IS_CITY_ONLYONE);
            txtSelectCity.setText(cityname);
            districtname="";
            districtadcode="";
            txtSelectCounties.setText(R.string.map_gather_select_district_all);
        }else if(requestCode==REQUEST_SELECT_DISTRICT&&resultCode==RESULT_OK){
            districtname=data.getExtras().getString(Constants.KEY_NAME);
            districtadcode=data.getExtras().getString(Constants.KEY_ADCODE);
            txtSelectCounties.setText(districtname);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends any run and saves its resume state, so the worker does not keep
        // uploading in the background.
        stopGatherThread();
    }

    /**
     * Only the selection and keyword inputs are toggled; the start button stays enabled so it can
     * stop the run.
     */
    public void setViewEnable(boolean enable){
        llbtnSelectCity.setEnabled(enable);
        txtSelectCity.setEnabled(enable);
        llbtnSelectCounties.setEnabled(enable);
        txtSelectCounties.setEnabled(enable);
        edtKeyword.setEnabled(enable);
    }
    /**
     * Called from both the UI thread and the worker, so it is synchronized and the view updates are
     * posted with runOnUiThread. A worker that is no longer the current run leaves the new run
     * alone. The resume fields are copied before the reference is cleared. The toast shows this
     * run's counts; repetition is reset at each start.
     */
    public synchronized void stopGatherThread(){
        if(mGatherThread!=null&&(!(Thread.currentThread() instanceof GatherThread)||Thread.currentThread()==mGatherThread)) {
            // stopGather clears the flag and interrupts the worker; when the worker calls this on
            // itself, it returns right after.
            mGatherThread.stopGather();
            lastcitycode=mGatherThread.citycode;
            lastdistrictcode=mGatherThread.districtcode;
            lastkeyword=mGatherThread.keyword;
            // The page saved is the one in progress, because page is incremented only after a
            // whole page has been handled. A resumed run fetches that page again, and items
            // already stored are caught by the local phone check.
            lastpage=mGatherThread.page;
            mGatherThread=null;
            getmActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViewEnable(true);
                    txtbtnStartGather.setText(R.string.map_gather_start);
                    CustomToast.makeView(getmActivity(), "搜索结束，本次共采集" + selectcount + "个,重复"+repetition+"个。");
                }
            });
        }
    }

    public class GatherThread extends Thread {
        // Set from creation, so a second tap before run() starts stops this run instead of starting another.
        public boolean isRun = true;    //控制采集进程
        public int page = 0;
        public String provincecode = "";
        public String citycode = "";
        public String districtcode = "";
        public boolean iscityonlyone = false;
        public String keyword = "";
        /**
         * Area code sent to every search, chosen once in init from the constructor arguments.
         */
        public String code = "";
        /**
         * Item being processed, replaced on each pass of the item loop.
         */
        public MapItemBean bean=null;
        public FJson fJson = new FJson();
        public GatherThread(String keyword, String provincecode, String citycode, String districtcode, boolean iscityonlyone, int page) {
            this.keyword = keyword;
            this.provincecode = provincecode;
            this.citycode = citycode;
            this.districtcode = districtcode;
            this.iscityonlyone = iscityonlyone;
            this.page = page;
            init();
        }

        private void init() {
            FLog.i("GatherThread init"+ iscityonlyone+","+provincecode);
            // District wins, then the parent code when the city is the only one, then the city.
            // For example, districtcode "" with iscityonlyone true uses provincecode, which the
            // start handler fills from paradcode.
            if (!districtcode.equals("")) {
                code = districtcode;
            }else if(iscityonlyone){
                code=provincecode;
            }else{
                code=citycode;
            }
        }

        @Override
        public void run() {
            isRun = true;
            CustomToast.makeView(getmActivity(), "开始运行", true);
            List<MapItemBean> mapItemBeans = null;
            Response response = null;
            // Each pass handles one page. The loop ends on an empty page, when isRun is cleared,
            // or when the sleep between pages is interrupted.
            while (isRun) {
                // Each call returns one page of results for the keyword, the code and the current
                // page number, on this worker thread.
                mapItemBeans = baseMapFragment.getSearch(keyword, code, page);
                FLog.i("baseMapFragment.getSearch.size:"+mapItemBeans.size()+","+keyword+","+code+","+page);
                // An empty page is the normal end of the results; the break leads to the
                // stopGatherThread call after the loop.
                if (mapItemBeans.size() <= 0) {
                    break;
                }
                for (MapItemBean bean:mapItemBeans) {
                    // Stop requests are checked before every item, so the thread exits as soon as
                    // it reaches the next item.
                    if (!isRun) {
                        stopGatherThread();
                        return;
                    }
                    this.bean=bean;
                    FLog.i("mib.phone:"+bean.phone);
                    // Items without a phone are neither posted nor counted, and they skip the
                    // pause as well.
                    if (!TextUtils.isEmpty(bean.phone)) {
                        try {
                            // The local check matches the exact phone across all stored rows,
                            // whatever the maptype. A match adds to repetition and moves on with
                            // no upload and no pause. If the adapter cannot be built, the check is
                            // skipped and the item is posted anyway.
                            mDBAdapter = new DBAdapter<MapItemBean>(new DBHelper(getmActivity()),MapItemBean.class);
                            ArrayList<MapItemBean> samePhoneItems=mDBAdapter.find(false,new String[]{BaseColumns._ID,"name","phone"},"phone=?",new String[]{this.bean.phone},null,null,null,null);
                            FLog.i("mapItemBeans.size:"+samePhoneItems.size());
                            if(samePhoneItems.size()>0){
                                //数据重复不再上传
                                repetition++;
                                continue;
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        }
                        //设置上传数据
                        Map<String, String> postData = new HashMap<String, String>();
                        postData.put("name", this.bean.name);
                        postData.put("address", this.bean.address);
                        postData.put("phone", this.bean.phone);
                        postData.put("lon", this.bean.lon + "");
                        postData.put("lat", this.bean.lat + "");
                        postData.put("province", this.bean.province);
                        postData.put("city", this.bean.city);
                        postData.put("county", this.bean.county);
                        //行业分类，有别名时用别名代替
                        postData.put("keyword", sokingclass);
                        postData.put(Constants.KEY_VISIT_USER_ID, storageUtils.userid + "");
                        postData.put(Constants.KEY_VISIT_USERAUTH, storageUtils.userauth);
                        FLog.i("province city county"+this.bean.province+this.bean.city+this.bean.county);
                        //上传数据，获取返回
                        String json;
                        try {
                            response = OKHttpConnection.post(Urls.disposeUri(Urls.SOKINGS_POSTITEM), postData);
                            // A null response ends the whole run with a toast rather than skipping
                            // the item.
                            if (response == null) {
                                CustomToast.makeView(getmActivity(), "数据提交错误1", true);
                                stopGatherThread();
                                return;
                            }
                            // The body is read in full before the response is closed.
                            json = response.body().string();
                            response.close();
                            FLog.i("MAP_POSTITEM json:" + json);
                            ResultMapItemBean result=new ResultMapItemBean();
                            fJson.toObject(json,result);
                            // Three outcomes: the success value stores the item locally, 2 counts
                            // as a server-side duplicate, and any other value skips the item
                            // without counting it. Only a stored item reaches the count refresh,
                            // the UI update and the pause below.
                            if (result.msg == Constants.VALUE_SUCCESS) {
                                //添加数据到本地
                                this.bean.created_at_json = System.currentTimeMillis();
                                this.bean.phonecount = 0;
                                DisposePhoneBean disposePhoneBean = baseMapFragment.disposePhone(this.bean.phone);
                                this.bean.hintPhone = disposePhoneBean.newPhone;
                                this.bean.searchtime = nowtime;
                                this.bean.ismobile = disposePhoneBean.isMobile;
                                this.bean.isfixed = disposePhoneBean.isFixed;
                                this.bean.phonesplitcount = disposePhoneBean.phones.length;
                                mDBAdapter = new DBAdapter<MapItemBean>(new DBHelper(getmActivity()),MapItemBean.class);
                                mDBAdapter.insert(this.bean);
                                success++;
                            } else if (result.msg == 2) {
                                //数据重复不再上传
                                repetition++;
                                continue;
                            } else {
                                FLog.i("result.msg:"+result.msg);
                                //数据提交失败，跳过
                                continue;
                            }
                        } catch (IOException e) {
                            // An interrupt from stopGather during the request surfaces as an
                            // IOException with this message; the stop is already under way, so the
                            // thread only returns, without a toast. Any other one stops the run.
                            if(!"thread interrupted".equals(e.getMessage())){
                                //停止采集过程中触发的异常不弹窗
                                e.printStackTrace();
                                CustomToast.makeView(getmActivity(), "数据提交错误2", true);
                                stopGatherThread();
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomToast.makeView(getmActivity(), "数据提交错误3", true);
                            stopGatherThread();
                            return;
                        }

                        // Counts are read back from the database after each stored item, not kept
                        // in memory.
                        getSelectCount(true);
                        // Copied to a final local because this.bean is replaced on the next pass
                        // before the posted Runnable may run.
                        final MapItemBean finalbean=this.bean;
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listFragment.addItem(finalbean);
                                // Tools.choicePhone picks which phone is shown for the point on
                                // the map.
                                baseMapFragment.addShowPoint(finalbean.lon, finalbean.lat, finalbean.name, Tools.choicePhone(finalbean));
                            }
                        });

                        try {
                            // A 200 ms pause follows each stored item. An interrupt here leaves
                            // the item loop early, and the page increment and the page pause still
                            // run before the while test sees isRun false.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
                // Advances to the next page only after the item loop has finished or been broken
                // out of.
                page++;
                try {
                    // A 200 ms pause between pages; an interrupt ends the while loop and falls
                    // through to stopGatherThread.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // The normal end path. If this run was already stopped from the UI, mGatherThread is
            // null or belongs to a newer run, so the call does nothing.
            stopGatherThread();
        }

        public void stopGather() {
            // The flag is checked at item and page boundaries. The interrupt wakes a sleep or
            // aborts a request in progress, which then ends in the IOException branch.
            isRun = false;
            interrupt();
        }
    }
}

/*
 * Lets a user pick a category, a city and optionally a district, sends them as a search, and lists
 * the returned businesses. The listed numbers can then be imported as contacts or sent an SMS, and
 * the imported contacts can be wiped. Categories are fetched over HTTP at load time into
 * lstSokingclass and shown in the spinner. City and district codes come back from
 * DistrictSelectActivity through onActivityResult. The search handler passes these as extra
 * parameters to a ListFragment, whose controller parses each page into MapItemBean rows and keeps
 * a running result count. Import and delete run on worker threads and post progress text to a wait
 * dialog on the UI thread.
 */
package com.p7091583.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.DisposePhoneBean;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.bean.SokingclassBean;
import com.p7091583.android.districttools.SOKINGMapGetDistrictTools;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.popupwindow.SokingMorePopupWindow;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerLinearParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.viewholder.MapItemSokingViewHolder;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.CustomWaitDialog;
import com.p7091583.android.widget.MyAlertDialog;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.content.ContentUtils;
import zf.tools.toolslibrary.iinterface.IProgressCallback;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.utils.ToolsUtils;

/**
 * 超级搜客
 */

public class SokingActivity extends MyBaseAppCompatActivity {
    //地图代码
    public static final String CODE = "SOKING";

    private NavigationFragment navigationFragment = null;
    //搜客扩展按钮
    private SokingMorePopupWindow sokingMorePopupWindow = null;

    private Spinner spnSokingclass = null;      //搜客分类
    private LinearLayout llbtnSelectCity = null; //选择城市
    private TextView txtSelectCity = null;
    private LinearLayout llbtnSelectCounties = null;  //选择区
    private TextView txtSelectCounties = null;
    private TextView txtShowMsg = null;              //搜索结果显示
    private TextView txtbtnSearch = null;
    private LinearLayout llbtnSearch = null;
    private LinearLayout llbtnImportBook = null;    //导入通讯录
    private LinearLayout llbtnSendSMS = null;       //发短信
    private LinearLayout llbtnClearBook = null;     //清空通讯录

    /**
     * Shows the search results; its path is set in setValue and its query parameters by the search
     * button.
     */
    private ListFragment<MapItemBean> listFragment = null;

    private SOKINGMapGetDistrictTools sokingMapGetDistrictTools = null;

    /**
     * Filled by loadSokingclass from the network callback; the spinner adapter is built from it
     * one name per entry, so a spinner position indexes this list directly.
     */
    private ArrayList<SokingclassBean> lstSokingclass = new ArrayList<>();      //搜客分类
    private String cityname = "";   //城市行政区
    /**
     * Empty until a city is picked; while empty, both the district picker and the search are
     * refused.
     */
    private String cityadcode = "";
    private String districtname = "";    //县级行政区域
    /**
     * Set to "0" whenever a new city is picked or the district picker returns no code, and sent as
     * county_id.
     */
    private String districtadcode = "";
    /**
     * -1 until the spinner reports a selection; isLoadData rejects any value outside 0 to
     * lstSokingclass.size() - 1.
     */
    private int sokingclassposition = -1;
    /**
     * Running total of rows received for one search, reset when page 1 arrives.
     */
    private int searchcount = 0;
    private CustomWaitDialog customWaitDialog = null;
    /**
     * Formats progress percentages with two decimals, e.g. 37.5 becomes "37.50".
     */
    private DecimalFormat df = new DecimalFormat("#.00");

    @Override
    public void init(Bundle savedInstanceState) {
        navigationFragment = new NavigationFragment();
        sokingMorePopupWindow = new SokingMorePopupWindow(getmActivity());

        spnSokingclass = (Spinner) findViewById(R.id.spnSokingclass);
        llbtnSelectCity = (LinearLayout) findViewById(R.id.llbtnSelectCity); //选择城市
        txtSelectCity = (TextView) findViewById(R.id.txtSelectCity);
        llbtnSelectCounties = (LinearLayout) findViewById(R.id.llbtnSelectCounties);  //选择区
        txtSelectCounties = (TextView) findViewById(R.id.txtSelectCounties);
        txtShowMsg = (TextView) findViewById(R.id.txtShowMsg);              //搜索结果显示

        txtbtnSearch = (TextView) findViewById(R.id.txtbtnSearch);
        llbtnSearch = (LinearLayout) findViewById(R.id.llbtnSearch);
        listFragment = new ListFragment<>();

        llbtnImportBook = (LinearLayout) findViewById(R.id.llbtnImportBook);    //导入通讯录
        llbtnSendSMS = (LinearLayout) findViewById(R.id.llbtnSendSMS);       //发短信
        llbtnClearBook = (LinearLayout) findViewById(R.id.llbtnClearBook);     //清空通讯录

        sokingMapGetDistrictTools = new SOKINGMapGetDistrictTools();

        customWaitDialog = new CustomWaitDialog(getmActivity(), null);
    }

    @Override
    public void setValue() {
        navigationFragment.setTitle("超级搜客");
        addFragment(R.id.flNavigation, navigationFragment);

        // Base search URL; the query values are attached later by the search button through
        // putOtherParams.
        listFragment.setPath(Urls.disposeUri(Urls.SOKINGS_SEARCH));

        listFragment.setListController(new IListController<MapItemBean>() {
            @Override
            public RecyclerParams setRecyclerViewParams() {
                RecyclerLinearParams params = new RecyclerLinearParams();
                return params;
            }

            @Override
            public boolean isLoadMore() {
                return false;
            }

            @Override
            public boolean isRefresh() {
                return true;
            }

            @Override
            public void getItems(String json, int page, IListLoad<MapItemBean> iListLoad) {
                FLog.i("SokingActivity getItems json:" + json);
                // A new first page starts a new search, so the previous total is dropped before
                // adding this page.
                if (page == 1) {
                    searchcount = 0;
                }

                ArrayList<MapItemBean> list = new ArrayList<>();
                FJson fJson = new FJson();
                fJson.addGenericityClass(MapItemBean.class);

                // A parse failure is only logged; whatever rows were parsed, possibly none, are
                // still handed to loadOver and counted.
                try {
                    fJson.toObject(json, list);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Normalises each phone string with disposePhone and stores the display form, the
                // mobile and fixed flags and the count of split numbers on the item.
                for (MapItemBean item : list) {
                    DisposePhoneBean disposePhoneBean = Tools.disposePhone(item.phone, "-", Constants.VALUE_PHONE_SEPARATOR);
                    item.hintPhone = disposePhoneBean.newPhone;
                    item.ismobile = disposePhoneBean.isMobile;
                    item.isfixed = disposePhoneBean.isFixed;
                    item.phonesplitcount = disposePhoneBean.phones.length;
                }

                iListLoad.loadOver(list, page);

                searchcount += list.size();
                // The text view has to be updated on the UI thread, so the count is posted there
                // whichever thread delivered the page.
                getmActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtShowMsg.setText("共检索到" + searchcount + "条信息");
                    }
                });
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
                MapItemSokingViewHolder mapItemViewHolder = new MapItemSokingViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_map_item, viewGroup, false), listFragment);
                return mapItemViewHolder;
            }

            @Override
            public int getItemViewType(int position, MapItemBean t, List<MapItemBean> lst) {
                // Every row uses the same layout, so one constant type is enough.
                return 1;
            }

            @Override
            public MapItemBean getItem(int position, List<MapItemBean> lst) {
                return lst.get(position);
            }

            @Override
            public int getItemCount(List<MapItemBean> lst) {
                return lst.size();
            }

            @Override
            public MapItemBean getBottomItem() {
                return null;
            }

            @Override
            public void onItemClick(View view, int position, int type, MapItemBean item) {

            }

            @Override
            public void onItemLongClick(View view, int position, int type, MapItemBean item) {

            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager linearLayoutManager) {

            }

            @Override
            public int isLoadData() {
                if (cityadcode.equals("") || sokingclassposition < 0 || sokingclassposition >= lstSokingclass.size()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        addFragment(R.id.flListFragment, listFragment);
    }

    @Override
    public void setEvent() {
        //选择分类
        spnSokingclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored for the search button, which uses it to pick the category id from
                // lstSokingclass.
                sokingclassposition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //选择城市
        llbtnSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at province level with the current city code; its answer
                // arrives in onActivityResult under request code 1.
                mIntent = new Intent(getmActivity(), DistrictSelectActivity.class);
                mIntent.putExtra(Constants.KEY_LEVEL, "province");
                mIntent.putExtra(Constants.KEY_MAPCODE, SokingActivity.CODE);
                mIntent.putExtra(Constants.KEY_ADCODE, cityadcode);
                getmActivity().startActivityForResult(mIntent, 1);
            }
        });

        //选择区县
        llbtnSelectCounties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // District choices depend on the city, so the picker opens only once cityadcode is
                // set; its answer comes back under request code 2.
                if (!"".equals(cityadcode)) {
                    mIntent = new Intent(getmActivity(), DistrictSelectActivity.class);
                    mIntent.putExtra(Constants.KEY_LEVEL, "district");
                    mIntent.putExtra(Constants.KEY_MAPCODE, SokingActivity.CODE);
                    mIntent.putExtra(Constants.KEY_ADCODE, cityadcode);
                    getmActivity().startActivityForResult(mIntent, 2);
                } else {
                    CustomToast.makeView(getmActivity(), "请先选择城市");
                }
            }
        });

        //搜索按钮
        View.OnClickListener searchOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the fragment's isLoadMore flag is set, a second search is refused with a
                // wait message.
                if (listFragment.isLoadMore) {
                    CustomToast.makeView(getmActivity(), "加载中请等待");
                } else {
                    // Only when the fragment reports it can load are the selected values read and
                    // sent; otherwise the user is asked to pick category, city and district.
                    if (listFragment.isLoadData()) {
                        listFragment.setPath(listFragment.getPath());

                        SokingclassBean sokingclassBean = lstSokingclass.get(sokingclassposition);
                        // City, district and category id are sent as extra request parameters
                        // alongside the base path.
                        listFragment.putOtherParams("city_id", cityadcode);          //城市行政代码
                        listFragment.putOtherParams("county_id", districtadcode);      //区县行政代码
                        listFragment.putOtherParams("sokingclass_id", "" + sokingclassBean.id);     //分类id

                        listFragment.loadData();
                    } else {
                        CustomToast.makeView(getmActivity(), "请先选择分类、城市和区（县）");
                    }
                }
            }
        };
        txtbtnSearch.setOnClickListener(searchOnClickListener);
        llbtnSearch.setOnClickListener(searchOnClickListener);


        //导入通讯录
        llbtnImportBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importBook();
            }
        });

        //发短信
        llbtnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });

        //清空通讯录
        llbtnClearBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBook();
            }
        });
    }

    @Override
    public void loadData() {
        // Both requests are started here; the category reply arrives asynchronously, so the
        // spinner stays empty until it does.
        loadSokingclass();

        sokingMapGetDistrictTools.initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (customWaitDialog != null) {
            customWaitDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        FLog.i("onActivityResult:" + requestCode + "," + resultCode);
        // Request 1 is the city picker: store the new city and reset the district to "0" with the
        // all-districts label, so a district from the previous city is not sent.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            cityname = data.getExtras().getString(Constants.KEY_NAME);//得到新Activity 关闭后返回的数据
            cityadcode = data.getExtras().getString(Constants.KEY_ADCODE);//得到新Activity 关闭后返回的数据
            txtSelectCity.setText(cityname);

            //设置区
            FLog.i("cityadcode:" + cityadcode);
            districtname = "";
            districtadcode = "0";
            txtSelectCounties.setText(R.string.map_gather_select_district_all);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            //2区
            districtname = data.getExtras().getString(Constants.KEY_NAME);//得到新Activity 关闭后返回的数据
            districtadcode = data.getExtras().getString(Constants.KEY_ADCODE);//得到新Activity 关闭后返回的数据

            // A missing or empty district code falls back to "0", the same value used after a city
            // change.
            if (districtadcode == null || districtadcode.equals("")) {
                districtadcode = "0";
            }

            txtSelectCounties.setText(districtname);

        }
    }

    /**
     * Posts the user id and auth token to the category endpoint. OkHttp calls back off the UI
     * thread, so parsing happens there and only the spinner update is posted to the UI thread. A
     * network failure is ignored, which leaves the spinner empty and the search blocked.
     */
    private void loadSokingclass() {
        HashMap<String, String> map = new HashMap<>();
        map.put(Constants.KEY_VISIT_USER_ID, "" + storageUtils.userid);
        map.put(Constants.KEY_VISIT_USERAUTH, storageUtils.userauth);
        OKHttpConnection.post(Urls.disposeUri(Urls.SOKINGS_GET_CLASS_ALL), map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String json = response.body().string();
                FLog.i("loadSokingclass json:" + json);

                FJson fJson = new FJson();
                fJson.addGenericityClass(SokingclassBean.class);
                try {
                    fJson.toObject(json, lstSokingclass);
                    FLog.i("lstMapItems.size:" + lstSokingclass.size());
                    getmActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initSokingclassSpinner();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //初始化搜客分类
    private void initSokingclassSpinner() {
        // Names are added in list order, so spinner position i matches lstSokingclass.get(i).
        ArrayList<String> lstSokingclassName = new ArrayList<>();
        for (SokingclassBean p : lstSokingclass) {
            lstSokingclassName.add(p.name);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getmActivity(), android.R.layout.simple_spinner_item, lstSokingclassName); //new一个适配器
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSokingclass.setAdapter(adapter);
    }

    //发短信
    private void sendSMS() {
        // Users without the search permission get the not-activated message and nothing is sent.
        if (!Tools.isUserSokingsAuth()) {
            CustomToast.makeView(getmActivity(), Constants.VALUE_ALERT_USER_NOT_ACTIVATE);
            return;
        }

        if (listFragment.getItems() != null && listFragment.getItems().size() > 0) {
            String phones = "";
            for (MapItemBean mapItemBean : listFragment.getItems()) {
                FLog.i("sendSMS:" + mapItemBean.phone);
                // Numbers from all rows are joined with the separator, leaving out empty ones,
                // ones containing a hyphen and ones starting with 400; e.g. items "A" and "B-C"
                // yield just "A" plus the separator.
                String[] lstPhone = mapItemBean.phone.split(Constants.VALUE_PHONE_SEPARATOR);
                for (String phone : lstPhone) {
                    if (!TextUtils.isEmpty(phone) && !phone.contains("-") && !phone.startsWith("400")) {
                        phones += phone + Constants.VALUE_PHONE_SEPARATOR;
                    }
                }
            }

            // Each kept number adds itself plus a separator, so a length over 1 means at least one
            // number was kept.
            if (phones.length() > 1) {
                ContentUtils.goSendSMS(getmActivity(), phones, "");
            } else {
                CustomToast.makeView(getmActivity(), "没有可发信息的号码");
            }
        } else {
            CustomToast.makeView(getmActivity(), "没有可发信息的号码");
        }
    }

    //导入通讯录
    private void importBook() {
        // Same permission gate as sendSMS: nothing is imported without it.
        if (!Tools.isUserSokingsAuth()) {
            CustomToast.makeView(getmActivity(), Constants.VALUE_ALERT_USER_NOT_ACTIVATE);
            return;
        }

        if (listFragment.getItems() != null && listFragment.getItems().size() > 0) {
            customWaitDialog.setMessage("数据导入中");
            customWaitDialog.show();
            // Saves run one at a time on a worker thread while the wait dialog shows; each
            // progress update is posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Kept as a double so complete / importtotal below is floating division; it
                    // counts numbers as disposePhone splits them.
                    double importtotal = 0;

                    //求总数
                    for (MapItemBean mapItemBean : listFragment.getItems()) {
                        DisposePhoneBean disposePhoneBean = Tools.disposePhone(mapItemBean.phone, "-", Constants.VALUE_PHONE_SEPARATOR);
                        importtotal += disposePhoneBean.phones.length;
                    }
                    FLog.i("importtotal:" + importtotal);

                    int successcount = 0;       //成功数
                    int failcount = 0;          //失败数
                    int repeatcount = 0;        //重复数
                    int complete = 0;
                    for (MapItemBean mapItemBean : listFragment.getItems()) {
                        // A trailing separator is added before splitting; String.split drops
                        // trailing empty strings, so "A" + S + "B" + S still gives two entries.
                        String phones = mapItemBean.phone + Constants.VALUE_PHONE_SEPARATOR;
                        FLog.i("importBook:" + phones + Arrays.toString(phones.split(Constants.VALUE_PHONE_SEPARATOR)));

                        String[] lstPhone = phones.split(Constants.VALUE_PHONE_SEPARATOR);
                        for (int i = 0; i < lstPhone.length; i++) {
                            // Contact name is the import prefix plus the item name, with a 1-based
                            // index only when the item has several numbers, e.g. two numbers give
                            // name1 and name2. deleteContactAll later matches on this same prefix.
                            int ret = ContentUtils.savePhone(getmActivity(), Constants.VALUE_SOKING_IMPORT_BOOK_PREFIX + mapItemBean.name + ((lstPhone.length > 1) ? (i + 1) + "" : ""), lstPhone[i]);
                            // savePhone's return is read as 0 failed, 1 saved and 2 duplicate; any
                            // other value is counted in none of the totals.
                            if (ret == 0) {
                                failcount++;
                            } else if (ret == 1) {
                                successcount++;
                            } else if (ret == 2) {
                                repeatcount++;
                            }

                            ++complete;

                            // E.g. 3 of 8 numbers done gives 3 / 8.0 * 100 = 37.5, shown as
                            // "37.50%".
                            final double progress = complete / importtotal * 100;
                            getmActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    customWaitDialog.setMessage("数据导入中，已导入" + df.format(progress) + "%...");
                                }
                            });
                        }
                    }

                    // After all rows are processed, the three counts are reported together in one
                    // toast.
                    CustomToast.makeView(getmActivity(), "通讯录导入完毕" + ToolsUtils.newLine() + successcount + "个成功，" + failcount + "个失败，" + repeatcount + "个重复", true);
                    getmActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customWaitDialog.hide();
                        }
                    });
                }
            }).start();
        } else {
            CustomToast.makeView(getmActivity(), Constants.VALUE_ALERT_FIRST_SEARCH_SOKING);
        }
    }

    //清空通讯录
    private void clearBook() {
        deleteContactAll(getmActivity());
    }

    //    清空所有导入的通讯录联系人
    private void deleteContactAll(final Context context) {
        // Asks for confirmation first; deletion starts only from the confirm button.
        MyAlertDialog myAlertDialog = new MyAlertDialog(getmActivity());
        myAlertDialog.setTitle("提示");
        myAlertDialog.setMsg("确定要删除所有导入通讯录的联系人吗？");
        myAlertDialog.setConfirmButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customWaitDialog.setMessage("删除中，已经删除0.0%...");
                customWaitDialog.show();

                //删除线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //1 成功，其他为失败
                        if (ContentUtils.deleteContactAll(getmActivity(), Constants.VALUE_SOKING_IMPORT_BOOK_PREFIX + "%", new IProgressCallback() {
                            @Override
                            public void progress(int complete, int total) {
                                // Multiplying by 1.0 forces floating division: complete 1 of total
                                // 4 gives 25.0 rather than the 0 that integer division would give.
                                final double progress = complete / (total * 1.0) * 100;
                                getmActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customWaitDialog.setMessage("删除中，已经删除" + df.format(progress) + "%...");
                                    }
                                });
                            }
                        }) == 1) {
                            CustomToast.makeView(context, "删除成功", true);
                        } else {
                            CustomToast.makeView(context, "删除失败", true);
                        }

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customWaitDialog.hide();
                            }
                        });
                    }
                }).start();
            }
        });
        myAlertDialog.show();
    }

    /**
     * The layout returned here must contain every view id looked up in init.
     */
    @Override
    public int getView() {
        return R.layout.activity_soking;
    }
}

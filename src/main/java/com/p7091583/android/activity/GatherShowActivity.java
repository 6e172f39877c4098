/*
 * Lets the user filter the locally stored gathered map entries by free text, map, keyword and
 * phone kind, list the matches, and then act on that result set. The actions are adding the
 * entries to the device contacts, opening the SMS app addressed to their numbers, exporting them
 * to a shared CSV file, or deleting them from the database or from the contacts. The map
 * authorization list arrives as JSON in the launching intent. Each onResume recounts entries per
 * map and per keyword on a worker thread and rebuilds both spinners. search() fills lstMapItems,
 * which every later action reads, and when no search has produced rows the two clear actions act
 * on everything instead. Long work runs on plain threads and reports progress through the shared
 * wait dialog via runOnUiThread.
 */
package com.p7091583.android.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.p7091583.android.R;
import com.p7091583.android.bean.MapAuthBean;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.db.DBHelper;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerLinearParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.viewholder.MapItemViewHolder;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.CustomWaitDialog;
import com.p7091583.android.widget.MyAlertDialog;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zf.tools.toolslibrary.date.DateFormat;
import zf.tools.toolslibrary.file.CSVUtils;
import zf.tools.toolslibrary.file.SDCardUtils;
import zf.tools.toolslibrary.iinterface.IProgressCallback;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.sqlite.DBAdapter;
import zf.tools.toolslibrary.utils.AppUtils;
import zf.tools.toolslibrary.utils.ToolsUtils;

public class GatherShowActivity extends MyBaseAppCompatActivity {

    private NavigationFragment navigationFragment = null;
    /**
     * Shows the current search result; it loads nothing by itself and only changes when search()
     * passes it a new list through setItems.
     */
    private ListFragment<MapItemBean> listFragment = null;

    private EditText edtKeyword = null;
    private Spinner spnMap = null;
    private Spinner spnKeyword = null;
    private RadioGroup rdogupPhone = null;
    private RadioButton rdoPhoneAll = null;
    private RadioButton rdoPhoneMobile = null;
    private RadioButton rdoPhoneFixed = null;
    private TextView txtSearchCount = null;
    private TextView txtbtnSearch = null;
    private LinearLayout llbtnImportBook = null;
    private LinearLayout llbtnSendSMS = null;
    private LinearLayout llbtnExportData = null;
    private LinearLayout llbtnClearData = null;
    private LinearLayout llbtnClearBook = null;

    //筛选条件：地图、所有关键词、手机类型
    private ArrayList<MapAuthBean> lstMapAuth = new ArrayList<>();
    /**
     * Raw JSON taken from the intent under Constants.KEY_MAPAUTH; init parses it into lstMapAuth,
     * and if parsing throws, the list stays empty and only the "all maps" spinner entry is shown.
     */
    private String jsonMapAuth = "";
    /**
     * Labels for spnMap: an "all maps" entry first, then one "name（count）" label per authorized
     * map in lstMapAuth order, so spinner position p > 0 is read back as lstMapAuth.get(p - 1).
     */
    private ArrayList<String> lstMaps = new ArrayList<>();
    /**
     * Position chosen in spnMap; 0 means no map filter.
     */
    private int mapSelect = 0;
    /**
     * Distinct keyword values read from the database, while lstKeywordCount holds the spinner
     * labels with one extra leading "all keywords" entry, so spinner position p > 0 maps to
     * lstKeyword.get(p - 1).
     */
    private ArrayList<String> lstKeyword = new ArrayList<>();
    private ArrayList<String> lstKeywordCount = new ArrayList<>();
    /**
     * Position chosen in spnKeyword; 0 means no keyword filter.
     */
    private int keywordSelect = 0;
    private int phoneTypeSelect = 0;//手机类型 0全部 1手机 2固话

    //数据库
    private DBAdapter<MapItemBean> mDBAdapter = null;
    /**
     * Result of the last search and the input of import, SMS, export and clear; it is null until
     * the first search finishes, and the actions treat null or empty as "search first".
     */
    private ArrayList<MapItemBean> lstMapItems = null;

    //加载弹窗
    private CustomWaitDialog customWaitDialog = null;

    //软键盘
    protected InputMethodManager imm = null;

    /**
     * Formats progress percentages with exactly two decimals, e.g. 25 becomes "25.00" and 0.5
     * becomes ".50" because the pattern has no required integer digit.
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    /**
     * Set once sendSMS has started the SMS app, so that onPause hides the wait dialog shown just
     * before the intent.
     */
    private boolean isSendSMS = false;

    @Override
    public int getView() {
        // Layout inflated by the base activity before init runs.
        return R.layout.activity_gather_show;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Kept to hide the soft keyboard when a search starts.
        imm = (InputMethodManager) getmActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        jsonMapAuth = getIntent().getStringExtra(Constants.KEY_MAPAUTH);
        FJson fJson = new FJson();
        fJson.addGenericityClass(MapAuthBean.class);
        try {
            fJson.toObject(jsonMapAuth, lstMapAuth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //控件
        navigationFragment = new NavigationFragment();

        edtKeyword = (EditText) findViewById(R.id.edtKeyword);
        spnMap = (Spinner) findViewById(R.id.spnMap);
        spnKeyword = (Spinner) findViewById(R.id.spnKeyword);
        rdogupPhone = (RadioGroup) findViewById(R.id.rdogupPhone);
        rdoPhoneAll = (RadioButton) findViewById(R.id.rdoPhoneAll);
        rdoPhoneMobile = (RadioButton) findViewById(R.id.rdoPhoneMobile);
        rdoPhoneFixed = (RadioButton) findViewById(R.id.rdoPhoneFixed);
        txtSearchCount = (TextView) findViewById(R.id.txtSearchCount);
        txtbtnSearch = (TextView) findViewById(R.id.txtbtnSearch);
        llbtnImportBook = (LinearLayout) findViewById(R.id.llbtnImportBook);
        llbtnSendSMS = (LinearLayout) findViewById(R.id.llbtnSendSMS);
        llbtnExportData = (LinearLayout) findViewById(R.id.llbtnExportData);
        llbtnClearData = (LinearLayout) findViewById(R.id.llbtnClearData);
        llbtnClearBook = (LinearLayout) findViewById(R.id.llbtnClearBook);

        listFragment = new ListFragment<>();
        customWaitDialog = new CustomWaitDialog(this, null);
    }

    @Override
    public void setValue() {
        // Attaches the title bar fragment, then configures and attaches the list fragment.
        addFragment(R.id.flNavigation, navigationFragment);
        navigationFragment.setTitle("我的采集");

        // Controller for a static list: no page loading, no pull-to-refresh, no load-more and one
        // view type, so rows come only from search() calling setItems.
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
            public void getItems(String json, final int page, final IListLoad<MapItemBean> listLoad) {
                // Hands back no items for any requested page; the real rows are pushed in from
                // search().
                listLoad.loadOver(null, page);
            }

            @Override
            public MapItemBean getBottomItem() {
                return null;
            }

            @Override
            public int getItemViewType(int position, MapItemBean item, List<MapItemBean> lstItems) {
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
            public void onItemClick(View view, int position, int type, MapItemBean item) {

            }

            @Override
            public void onItemLongClick(View view, int position, int type, MapItemBean item) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager manager) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public MapItemBean getItem(int position, List<MapItemBean> lstItems) {
                return lstItems.get(position);
            }

            @Override
            public int getItemCount(List<MapItemBean> lstItems) {
                return lstItems.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                // Each row is a MapItemViewHolder built from rclvitem_map_item and given the
                // fragment it belongs to.
                return new MapItemViewHolder<>(mLayoutInflater.inflate(R.layout.rclvitem_map_item, viewGroup, false), listFragment);
            }
        });
        addFragment(R.id.flListFragment, listFragment);
    }

    @Override
    public void setEvent() {
        spnMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FLog.i("spnMap select:" + position);
                mapSelect = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnKeyword.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                keywordSelect = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        rdogupPhone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio button to phoneTypeSelect; an unknown id falls back to 0,
                // which applies no phone filter.
                switch (checkedId) {
                    case R.id.rdoPhoneAll:
                        phoneTypeSelect = 0;
                        break;
                    case R.id.rdoPhoneMobile:
                        phoneTypeSelect = 1;
                        break;
                    case R.id.rdoPhoneFixed:
                        phoneTypeSelect = 2;
                        break;
                    default:
                        phoneTypeSelect = 0;
                        break;
                }
            }
        });
        txtbtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        llbtnImportBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importBook();
            }
        });
        llbtnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSMS();
            }
        });
        llbtnExportData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportData();
            }
        });
        llbtnClearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearData();
            }
        });
        llbtnClearBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBook();
            }
        });
    }

    @Override
    public void loadData() {
        storageUtils.currentMapAuth = true;
    }

    @Override
    protected void onResume() {
        // Counts are reloaded on every resume, so the spinners reflect rows deleted by the clear
        // actions or elsewhere.
        super.onResume();

        loadMapKeywordGatherCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the SMS app launched from sendSMS covers this screen, the loading dialog it left
        // showing is hidden here.
        if (isSendSMS) {
            customWaitDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog detaches its window from the finishing activity.
        if (customWaitDialog != null) {
            customWaitDialog.dismiss();
        }
    }

    /**
     * 加载地图和关键字采集数量
     */
    private void loadMapKeywordGatherCount() {
        // Shows the dialog, computes both count lists on a worker thread, then builds the spinner
        // adapters on the UI thread; the adapters only read lstMaps and lstKeywordCount after the
        // worker has finished filling them.
        customWaitDialog.setMessage("加载中...");
        customWaitDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadMapGatherCount();
                loadKeywordGatherCount();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getmActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initMapsSpinner();
                        initKeywordSpinner();
                        customWaitDialog.hide();
                    }
                });
            }
        }).start();
    }

    /**
     * 加载地图采集数量
     */
    private void loadMapGatherCount() {
        // Issues one query per authorized map for the _id values whose maptype equals the map's
        // mapcode and uses the number of returned rows as the count, e.g. a map named "A" with 12
        // stored rows yields the label "A（12）".
        lstMaps.clear();
        lstMaps.add("所有地图");
        for (MapAuthBean item : lstMapAuth) {
            try {
                // A new adapter over a new DBHelper is made for each query, and the last one is
                // left in the shared mDBAdapter field.
                mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
                ArrayList<MapItemBean> lstMapItem = mDBAdapter.find(true, new String[]{"_id"}, "maptype=?", new String[]{item.mapcode}, null, null, null, null);
                FLog.i(item.mapcode + lstMapItem.size());
                lstMaps.add(item.name + "（" + lstMapItem.size() + "）");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载关键字采集数量
     */
    private void loadKeywordGatherCount() {
        // Groups all rows by keyword and reads COUNT(_id) per group, e.g. rows with keywords
        // "hotel", "hotel" and "cafe" yield the labels "hotel（2）" and "cafe（1）" after the "all
        // keywords" entry, in cursor order.
        lstKeyword.clear();
        lstKeywordCount.clear();
        lstKeywordCount.add("所有关键词");
        try {
            mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
            Cursor cursor = mDBAdapter.findData(true, new String[]{"_id", "keyword", "COUNT(_id)"}, null, null, "keyword", null, null, null);
            int cursorCount = cursor.getCount();
            for (int i = 0; i < cursorCount; i++) {
                cursor.moveToPosition(i);
                String keyword = "";
                int nIndex = cursor.getColumnIndex("keyword");
                // getColumnIndex returns -1 for a missing column, so the keyword then stays "" and
                // the count stays 0 rather than reading a bad index.
                if (nIndex > -1) {
                    keyword = cursor.getString(nIndex);
                }
                lstKeyword.add(keyword);

                int count = 0;
                nIndex = cursor.getColumnIndex("COUNT(_id)");
                if (nIndex > -1) {
                    count = cursor.getInt(nIndex);
                }
                lstKeywordCount.add(keyword + "（" + count + "）");
            }
            cursor.close();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 地图下拉框
     */
    private void initMapsSpinner() {
        // The closed spinner uses the app's own item layout, while the open list uses the platform
        // dropdown layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getmActivity(), R.layout.spinner_simple_item, lstMaps);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnMap.setAdapter(adapter);
    }

    /**
     * 关键字下拉框
     */
    private void initKeywordSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getmActivity(), R.layout.spinner_simple_item, lstKeywordCount);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnKeyword.setAdapter(adapter);
    }

    private void search() {
        // The dialog is shown and the keyboard closed on the UI thread; the query and paging run
        // on the worker thread.
        customWaitDialog.show();
        closeKeyboard();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the free-text filter and the three selections into local values first,
                // then builds a parameterized WHERE clause joined by " and ".
                String keyword = edtKeyword.getText().toString();
                String mapcode = "";
                if (mapSelect > 0) {
                    // Spinner position minus one undoes the leading "all maps" entry.
                    mapcode = lstMapAuth.get(mapSelect - 1).mapcode;
                }
                String selectedKeyword = "";
                if (keywordSelect > 0) {
                    // Same one-off shift for the leading "all keywords" entry.
                    selectedKeyword = lstKeyword.get(keywordSelect - 1);
                }
                // For choice 0 both flags are true, but the phone block below only runs when
                // phoneTypeSelect > 0, so choice 1 adds only ismobile=? and choice 2 adds only
                // isfixed=?.
                boolean isMobile = phoneTypeSelect == 0 || phoneTypeSelect == 1;
                boolean isFixed = phoneTypeSelect == 0 || phoneTypeSelect == 2;

                String sqlcmd = "";
                ArrayList<String> lstWhereArgs = new ArrayList<>();
                if (!TextUtils.isEmpty(keyword)) {
                    // One %text% pattern is bound three times, so a row matches when its name,
                    // address or keyword contains the text. For example, text "tea", map position
                    // 2 and phone choice 1 give "(name like ? or address like ? or keyword like ?)
                    // and maptype=? and ismobile=?" with args %tea% three times,
                    // lstMapAuth.get(1).mapcode and "1".
                    sqlcmd += "(name like ? or address like ? or keyword like ?)";
                    lstWhereArgs.add("%" + keyword + "%");
                    lstWhereArgs.add("%" + keyword + "%");
                    lstWhereArgs.add("%" + keyword + "%");
                }
                if (!TextUtils.isEmpty(mapcode)) {
                    if (!TextUtils.isEmpty(sqlcmd)) {
                        sqlcmd += " and ";
                    }
                    sqlcmd += "maptype=?";
                    lstWhereArgs.add(mapcode);
                }
                if (!TextUtils.isEmpty(selectedKeyword)) {
                    if (!TextUtils.isEmpty(sqlcmd)) {
                        sqlcmd += " and ";
                    }
                    sqlcmd += "keyword=?";
                    lstWhereArgs.add(selectedKeyword);
                }
                if (phoneTypeSelect > 0) {
                    if (isMobile) {
                        if (!TextUtils.isEmpty(sqlcmd)) {
                            sqlcmd += " and ";
                        }
                        sqlcmd += "ismobile=?";
                        lstWhereArgs.add(1 + "");
                    }
                    if (isFixed) {
                        if (!TextUtils.isEmpty(sqlcmd)) {
                            sqlcmd += " and ";
                        }
                        sqlcmd += "isfixed=?";
                        lstWhereArgs.add(1 + "");
                    }
                }
                String runsql = sqlcmd;
                String[] lstArgs = null;

                try {
                    FLog.i("runsql:" + runsql + "," + Arrays.toString(lstWhereArgs.toArray()));
                    // With no filter at all, both the selection and its args become null, so the
                    // query returns every row.
                    if (lstWhereArgs.size() > 0) {
                        lstArgs = lstWhereArgs.toArray(new String[0]);
                    } else {
                        lstArgs = null;
                        runsql = null;
                    }
                    FLog.i("runsql:" + runsql + "," + Arrays.toString(lstArgs));

                    // A new list object replaces the previous result before paging starts; the UI
                    // only receives it after it is complete.
                    lstMapItems = new ArrayList<>();
                    ArrayList<MapItemBean> lstTempMapItems = null;
                    // Reads 1000 rows per query through the "offset,count" limit string until a
                    // page comes back empty. For 2500 matching rows, offsets 0, 1000 and 2000
                    // return 1000, 1000 and 500 rows, and offset 3000 returns none, so four
                    // queries run.
                    int start = 0, length = 1000, page = 0;
                    // lstTempMapItems is null only before the first pass, which forces at least
                    // one query.
                    while (lstTempMapItems == null || lstTempMapItems.size() > 0) {
                        start = page * length;
                        FLog.i("start:" + start);
                        mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
                        lstTempMapItems = mDBAdapter.find(false, null, runsql, lstArgs, null, null, null, start + "," + length);
                        lstMapItems.addAll(lstTempMapItems);
                        page++;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getmActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list and the result count are updated together on the UI thread
                            // from the same completed list.
                            listFragment.setItems(lstMapItems);
                            txtSearchCount.setText("搜索出" + lstMapItems.size() + "个");
                            customWaitDialog.hide();
                        }
                    });
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 导入通讯录
     */
    private void importBook() {
        // All three bulk actions first require an activated user and then a non-empty search
        // result.
        if (!Tools.isUserActivate()) {
            CustomToast.makeView(getmActivity(), Constants.VALUE_ALERT_USER_NOT_ACTIVATE);
            return;
        }

        if (lstMapItems != null && lstMapItems.size() > 0) {
            CustomToast.makeView(getmActivity(), "开始导入通讯录");
            customWaitDialog.setMessage("数据导入中，已导入0.0%...");
            customWaitDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The progress denominator is the sum of each item's phonesplitcount, while
                    // progress grows by one for each number passed to savePhone.
                    double all = 0;
                    for (MapItemBean item : lstMapItems) {
                        all += item.phonesplitcount;
                    }
                    int success = 0, fail = 0, repetition = 0, progress = 0;
                    for (MapItemBean item : lstMapItems) {
                        // item.phone holds one or more numbers joined by
                        // Constants.VALUE_PHONE_SEPARATOR, and each part becomes its own contact.
                        String phone = item.phone + Constants.VALUE_PHONE_SEPARATOR;
                        FLog.i("importBook:" + phone + Arrays.toString(phone.split(Constants.VALUE_PHONE_SEPARATOR)));
                        String[] lstPhone = phone.split(Constants.VALUE_PHONE_SEPARATOR);
                        for (int i = 0; i < lstPhone.length; i++) {
                            // Contact names are the import prefix plus the entry name, with a
                            // 1-based index when an entry has several numbers, e.g. prefix +
                            // "Shop1" and prefix + "Shop2". deleteContact finds them again with
                            // prefix + name + "%".
                            String name = Constants.VALUE_IMPORT_BOOK_PREFIX + item.name;
                            if (lstPhone.length > 1) {
                                name += (i + 1);
                            }
                            // savePhone returns 0 for failure, 1 for inserted and 2 for an
                            // existing contact with that number, and each result bumps its own
                            // counter.
                            int state = savePhone(getmActivity(), name, lstPhone[i]);
                            if (state == 0) {
                                fail++;
                            } else if (state == 1) {
                                success++;
                            } else if (state == 2) {
                                repetition++;
                            }
                            progress++;
                            // Floating-point division because all is a double, e.g. progress 1 of
                            // all 4 gives 25.0, shown as "25.00".
                            double p = progress / all * 100;
                            getmActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    customWaitDialog.setMessage("数据导入中，已导入" + df.format(p) + "%...");
                                }
                            });
                        }
                    }
                    // The summary is issued once every number has been attempted, before the
                    // dialog is hidden.
                    CustomToast.makeView(getmActivity(), "通讯录导入完毕" + ToolsUtils.newLine() + success + "个成功，" + fail + "个失败，" + repetition + "个重复", true);
                    getmActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customWaitDialog.hide();
                        }
                    });
                }
            }).start();
        } else {
            CustomToast.makeView(getmActivity(), Constants.VALUE_ALERT_FIRST_SEARCH_GATHER_INFO);
        }
    }

    /**
     * Looks the number up through the contacts phone filter URI. A match whose HAS_PHONE_NUMBER
     * value is neither empty nor "0" counts as a duplicate (2); an empty or "0" value, or no
     * match, leads to an insert. If the cursor has rows but moveToFirst fails, the result stays 0.
     */
    private int savePhone(Context context, String name, String phone) {
        int ret = 0;
        Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phone);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.HAS_PHONE_NUMBER}, null, null, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String hasPhone = cursor.getString(0);
                FLog.i("hasPhone:" + hasPhone);
                if (TextUtils.isEmpty(hasPhone)) {
                    ret = insertPhone(context, name, phone);
                } else if ("0".equals(hasPhone)) {
                    ret = insertPhone(context, name, phone);
                } else {
                    ret = 2;
                }
            }
        } else {
            ret = insertPhone(context, name, phone);
        }
        cursor.close();
        return ret;
    }

    /**
     * Array form of insertPhone: one raw contact with a single name row and one mobile phone row
     * per element, and the first number stands in for an empty name.
     */
    private int insertPhone(Context context, String name, String[] lstPhone) {
        if (TextUtils.isEmpty(name)) {
            name = lstPhone[0];
        }
        ContentValues values = new ContentValues();
        // Inserting empty values into RawContacts creates the contact record, and the id parsed
        // from the returned URI links the data rows below. A null URI means nothing was created,
        // so 0 is returned before any data row is written.
        Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        if (rawContactUri == null) {
            return 0;
        }
        long rawContactId = ContentUris.parseId(rawContactUri);
        //往data表入姓名数据
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
        // Name row: for the name MIME type, DATA2 is the given-name column.
        values.put(ContactsContract.Data.DATA2, name);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        for (String phone : lstPhone) {
            //往data表入电话数据
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
            values.put(ContactsContract.Data.DATA1, phone);
            // Phone row: for the phone MIME type, DATA1 is the number and DATA2 its type, set to
            // mobile.
            values.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        // The data inserts are not checked, so 1 is returned once the raw contact exists.
        return 1;
    }

    /**
     * Single-number form used by savePhone: the same raw-contact, name and phone row sequence,
     * with the number used as the name when the name is empty.
     */
    private int insertPhone(Context context, String name, String phone) {
        FLog.i("insertPhone:" + name + "," + phone);
        if (TextUtils.isEmpty(name)) {
            name = phone;
        }
        ContentValues values = new ContentValues();
        Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        if (rawContactUri == null) {
            return 0;
        }
        long rawContactId = ContentUris.parseId(rawContactUri);
        //往data表入姓名数据
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name");
        values.put(ContactsContract.Data.DATA2, name);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        //往data表入电话数据
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
        values.put(ContactsContract.Data.DATA1, phone);
        values.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        return 1;
    }

    /**
     * 群发短信
     */
    private void sendSMS() {
        if (!Tools.isUserActivate()) {
            CustomToast.makeView(getmActivity(), Constants.VALUE_ALERT_USER_NOT_ACTIVATE);
            return;
        }
        // Collects numbers from the current result into one smsto: recipient list and hands it to
        // the SMS app with an empty body.
        if (lstMapItems != null && lstMapItems.size() > 0) {
            customWaitDialog.setMessage("加载中...");
            customWaitDialog.show();
            //1.开始发送短信
            isSendSMS = true;
            String strPhone = "";
            String[] lstPhone;
            for (MapItemBean item : lstMapItems) {
                lstPhone = item.phone.split(Constants.VALUE_PHONE_SEPARATOR);
                for (String phone : lstPhone) {
                    if (!TextUtils.isEmpty(phone)) {
                        // Empty parts, numbers containing "-" and numbers starting with "400" are
                        // left out, e.g. parts "123", "12-34" and "400123" keep only "123". Each
                        // kept number is followed by the separator.
                        if (!phone.contains("-") && !phone.startsWith("400")) {
                            strPhone += phone + Constants.VALUE_PHONE_SEPARATOR;
                        }
                    }
                }
            }
            // Anything longer than one character means at least one number was kept, so the SMS
            // app is opened.
            if (strPhone.length() > 1) {
//                开始发短信
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + strPhone));
                intent.putExtra("sms_body", "");
                startActivity(intent);
            } else {
                // No SMS app comes to the front, so onPause would not hide the dialog.
                customWaitDialog.hide();
                CustomToast.makeView(getmActivity(), "没有可发信息的号码");
            }
        } else {
            CustomToast.makeView(getmActivity(), "没有可发信息的号码");
        }
    }

    private void exportData() {
        if (!Tools.isUserActivate()) {
            CustomToast.makeView(getmActivity(), Constants.VALUE_ALERT_USER_NOT_ACTIVATE);
            return;
        }
        // Exports the current result to a CSV file named with a timestamp in an exportdata folder
        // under the package name on the SD card root, then offers it through a share chooser.
        if (lstMapItems != null && lstMapItems.size() > 0) {
            //1.开始导出数据
            if (SDCardUtils.isHaveSDCard()) {
                // fileName starts with "/" and filepath has no trailing slash, so filepath +
                // fileName has one separator between folder and file.
                final String fileName = "/KYGJ_" + DateFormat.getDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".csv";
                final String filepath = SDCardUtils.getSDCardRootPath().getPath() + "/" + AppUtils.getPackageName(getmActivity()) + "/exportdata";
                FLog.i("filepath:" + filepath);
                final File file = new File(filepath);
                // The folder is created on the UI thread before the dialog appears; if creation
                // fails, the export stops with a toast and no thread is started.
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        CustomToast.makeView(getmActivity(), "文件路径创建失败");
                        return;
                    }
                }
                customWaitDialog.setMessage("数据生成中，已生成0.0%...");
                customWaitDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress runs in two phases: building the lines, counted per item, then
                        // writing the file, reported by CSVUtils through the callback.
                        double all = lstMapItems.size();
                        ArrayList<String> lstDatas = new ArrayList<>();
                        String phone;
                        int progress = 0;
                        for (MapItemBean item : lstMapItems) {
                            phone = item.phone;
                            // Every phone string is made to end with the separator before it goes
                            // into the name,phone,address line.
                            if (!phone.endsWith(Constants.VALUE_PHONE_SEPARATOR)) {
                                phone += Constants.VALUE_PHONE_SEPARATOR;
                            }
                            lstDatas.add(item.name + "," + phone + "," + item.address);
                            progress++;
                            double p = progress / all * 100;
                            getmActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    customWaitDialog.setMessage("数据生成中，已生成" + df.format(p) + "%...");
                                }
                            });
                        }
                        final boolean isExport = CSVUtils.exportCsv(filepath + fileName, lstDatas, new IProgressCallback() {
                            @Override
                            public void progress(int total, final int all) {
                                // Multiplying by 1.0 forces floating division, e.g. 3 of 8 lines
                                // gives 37.5, shown as "37.50".
                                final double p = total / (all * 1.0) * 100;
                                getmActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customWaitDialog.setMessage("数据导出中，已导出" + df.format(p) + "%...");
                                    }
                                });
                            }
                        });
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isExport) {
                                    CustomToast.makeView(getmActivity(), "导出成功，共导出" + lstDatas.size() + "个。" + ToolsUtils.newLine() + "文件位置为：" + filepath + fileName, Toast.LENGTH_LONG);
                                    String filePath = filepath + fileName;
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("*/*");
                                    // The file is shared as a content URI from FileProvider under
                                    // the authority packageName + ".fileProvider", which has to
                                    // match the provider declared for the app.
                                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getmActivity(), getmActivity().getPackageName() + ".fileProvider", new File(filePath)));
                                    startActivity(Intent.createChooser(intent, "分享导出文件\r\n" + filePath));
                                } else {
                                    CustomToast.makeView(getmActivity(), "导出失败");
                                }
                                customWaitDialog.hide();
                            }
                        });
                    }
                }).start();
            } else {
                CustomToast.makeView(getmActivity(), "您没有SD卡无法导出");
            }
        } else {
            CustomToast.makeView(getmActivity(), Constants.VALUE_ALERT_FIRST_SEARCH_GATHER_INFO);
        }
    }

    /**
     * 清空采集数据
     */
    private void clearData() {
        // With a search result, deletes exactly the listed rows one at a time after confirmation;
        // without one, the else branch asks to delete every gathered row.
        if (lstMapItems != null && lstMapItems.size() > 0) {
            final MyAlertDialog dialog = new MyAlertDialog(getmActivity());
            dialog.setTitle("提示");
            dialog.setMsg("确定要清空当前搜索出的采集数据吗？");
            dialog.setConfirmButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customWaitDialog.setMessage("删除中，已经删除0.0%...");
                    customWaitDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            double all = lstMapItems.size();
                            boolean isSuccess = false;
                            try {
                                int progress = 0;
                                for (MapItemBean item : lstMapItems) {
                                    // A new adapter is built for each deleted row, and each
                                    // deletion moves the progress up by one item.
                                    mDBAdapter = new DBAdapter<>(new DBHelper(getmActivity()), MapItemBean.class);
                                    mDBAdapter.delete(item);
                                    progress++;
                                    double v = progress / all * 100;
                                    getmActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            customWaitDialog.setMessage("删除中，已经删除" + df.format(v) + "%...");
                                        }
                                    });
                                }
                                isSuccess = true;
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs whether or not the reflection exceptions occurred, so the
                                // dialog is hidden in both cases and the toast reports which one
                                // happened.
                                CustomToast.makeView(getmActivity(), isSuccess ? "清空当前搜索出的采集数据成功" : "清空当前搜索出的采集数据失败", true);
                                getmActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customWaitDialog.hide();
                                        // Reloads the spinner counts and reruns the search so that
                                        // lstMapItems and the list no longer contain the deleted
                                        // rows; both calls show the wait dialog again.
                                        loadMapKeywordGatherCount();
                                        search();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
            dialog.show();
        } else {
            final MyAlertDialog dialog = new MyAlertDialog(getmActivity());
            dialog.setTitle("提示");
            dialog.setMsg("确定要清空所有采集数据吗？");
            dialog.setConfirmButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customWaitDialog.setMessage("删除中，已经删除0.0%...");
                    customWaitDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuccess = false;
                            try {
                                mDBAdapter = new DBAdapter<MapItemBean>(new DBHelper(getmActivity()), MapItemBean.class);
                                // A null selection with null args deletes every row of the table
                                // in one call.
                                mDBAdapter.delete(null, null);
                                // A single step, so progress jumps straight to 1 / 1.0 * 100 =
                                // 100, shown as "100.00".
                                double v = 1 / 1.0 * 100;
                                getmActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customWaitDialog.setMessage("删除中，已经删除" + df.format(v) + "%...");
                                    }
                                });
                                isSuccess = true;
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } finally {
                                CustomToast.makeView(getmActivity(), isSuccess ? "清空所有采集数据成功" : "清空所有采集数据失败", true);
                                getmActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customWaitDialog.hide();
                                        // No search is rerun here because there was no search
                                        // result to refresh.
                                        loadMapKeywordGatherCount();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
            dialog.show();
        }
    }

    /**
     * 清空通讯录
     */
    private void clearBook() {
        // Chooses between removing the contacts made from the current result and removing every
        // contact whose name carries the import prefix.
        if (lstMapItems != null && lstMapItems.size() > 0) {
            deleteContact(getmActivity());
        } else {
            deleteContactAll(getmActivity());
        }
    }

    /**
     * After confirmation, goes through the current result item by item and deletes the raw
     * contacts whose display name starts with prefix + name. The match also covers the numbered
     * names importBook creates for entries with several numbers.
     */
    private void deleteContact(final Context context) {
        final MyAlertDialog dialog = new MyAlertDialog(getmActivity());
        dialog.setTitle("提示");
        dialog.setMsg("确定要删除当前搜索出的联系人吗？");
        dialog.setConfirmButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customWaitDialog.setMessage("删除中，已经删除0.0%...");
                customWaitDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts"); //访问raw_contacts表
                        Uri uridatas = Uri.parse("content://com.android.contacts/data"); //访问data表；
                        ContentResolver resolver = context.getContentResolver();

                        double all = lstMapItems.size();
                        Cursor cursor;
                        String likename;
                        int id, progress = 0;
                        String name;
                        for (MapItemBean item : lstMapItems) {
                            likename = Constants.VALUE_IMPORT_BOOK_PREFIX + item.name + "%";
                            // LIKE prefix + name + "%" matches prefix + "Shop", prefix + "Shop1"
                            // and also any other imported name that begins with prefix + "Shop".
                            cursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, "display_name like ?", new String[]{likename}, null);
                            while (cursor.moveToNext()) { //循环遍历
                                id = cursor.getInt(0);
                                name = cursor.getString(1);
                                FLog.i("deleteContact:id:" + id);
                                // Deletes the raw contacts by display name first, then the data
                                // rows tied to the matched raw contact id.
                                resolver.delete(uri, "display_name=?", new String[]{name});
                                resolver.delete(uridatas, "raw_contact_id=?", new String[]{id + ""});
                            }
                            cursor.close();

                            progress++;
                            // Progress counts result items, not deleted contacts, so an item with
                            // three matching contacts still advances by one step.
                            double v = progress / all * 100;
                            getmActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    customWaitDialog.setMessage("删除中，已经删除" + df.format(v) + "%...");
                                }
                            });
                        }
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The search is rerun before the dialog is hidden, and search()
                                // shows the dialog again for its own query.
                                search();
                                customWaitDialog.hide();
                                CustomToast.makeView(context, "删除成功");
                            }
                        });
                    }
                }).start();
            }
        });
        dialog.show();
    }

    /**
     * After confirmation, deletes every raw contact whose display name starts with the import
     * prefix, whatever the current search holds.
     */
    private void deleteContactAll(final Context context) {
        final MyAlertDialog dialog = new MyAlertDialog(getmActivity());
        dialog.setTitle("提示");
        dialog.setMsg("确定要删除所有导入通讯录的联系人吗？");
        dialog.setConfirmButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customWaitDialog.setMessage("删除中，已经删除0.0%...");
                customWaitDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts"); //访问raw_contacts表
                        Uri uridatas = Uri.parse("content://com.android.contacts/data"); //访问data表；
                        ContentResolver resolver = context.getContentResolver();
                        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, "display_name like ?", new String[]{Constants.VALUE_IMPORT_BOOK_PREFIX + "%"}, null);
                        if (cursor != null) {
                            // The progress denominator is the number of matched contacts; if the
                            // query returns no cursor, the loop is skipped and only the success
                            // toast appears.
                            double all = cursor.getCount();
                            int id, progress = 0;
                            String name;
                            while (cursor.moveToNext()) { //循环遍历
                                id = cursor.getInt(0);
                                name = cursor.getString(1);
                                FLog.i("deleteContact:id:" + id);
                                resolver.delete(uri, "display_name=?", new String[]{name});
                                resolver.delete(uridatas, "raw_contact_id=?", new String[]{id + ""});
                                progress++;
                                double v = progress / all * 100;
                                getmActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        customWaitDialog.setMessage("删除中，已经删除" + df.format(v) + "%...");
                                    }
                                });
                            }
                            cursor.close();
                        }
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customWaitDialog.hide();
                                CustomToast.makeView(context, "删除成功");
                            }
                        });
                    }
                }).start();
            }
        });
        dialog.show();
    }

    /**
     * 关闭输入法
     */
    private void closeKeyboard() {
        // Uses the keyword field's window token, so the keyboard opened for that field is closed
        // before the search dialog appears.
        imm.hideSoftInputFromWindow(edtKeyword.getWindowToken(), 0);
    }
}

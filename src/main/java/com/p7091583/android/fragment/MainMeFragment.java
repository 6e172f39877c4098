/*
 * Shows the signed-in user's profile page: name, phone, agency phone and activation period from
 * stored user data, plus three record counts and the app version. Each resume shows a wait dialog
 * and starts a worker thread that does four things in turn: it counts local database rows, counts
 * contacts matching two import prefixes, asks the server for post totals and asks for the latest
 * app version. The worker then posts the numbers back to the UI thread. The version check fills
 * sversion and isVersionOK, which the version row and the forced-update path read to decide
 * whether to download an APK through UpdateService, after an install-permission check on API 26
 * and up. Clearing data deletes local rows and imported contacts, then reloads the counts.
 */
package com.p7091583.android.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.activity.ChangePasswordActivity;
import com.p7091583.android.activity.ServiceActivity;
import com.p7091583.android.activity.WebActivity;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.bean.ResultAllocationsBean;
import com.p7091583.android.bean.ResultPostCountBean;
import com.p7091583.android.db.DBHelper;
import com.p7091583.android.service.UpdateService;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.CustomWaitDialog;
import com.p7091583.android.widget.MyAlertDialog;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.content.ContentUtils;
import zf.tools.toolslibrary.date.DateFormat;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.sqlite.DBAdapter;
import zf.tools.toolslibrary.utils.ToolsUtils;

/**
 * 我的
 */
public class MainMeFragment extends MyBaseAppCompatFragment {
    private TextView txtName = null;
    private TextView txtPhone = null;
    private TextView txtAgencyPhone = null;
    private TextView txtBeginEndTime = null;
    private LinearLayout llbtnGatherCount = null;
    private TextView txtGatherCount = null;
    private LinearLayout llbtnImportCount = null;
    private TextView txtImportCount = null;
    private LinearLayout llbtnPostCount = null;
    private TextView txtPostCount = null;
    private LinearLayout llbtnService = null;
    private LinearLayout llbtnCompanyAbout = null;
    private LinearLayout llbtnAgencyWeb = null;
    private LinearLayout llbtnChangePassword = null;
    private LinearLayout llbtnClearData = null;
    private LinearLayout llbtnVersion = null;
    private TextView txtVersion = null;
    private TextView txtbtnLogout = null;
    /**
     * The three counts are written by the worker thread in loadRecordCount and read later on the
     * UI thread; each is reset to 0 at the start of a load, so a source that fails shows 0.
     */
    private int gathertotal = 0;     //采集记录
    private int importtotal = 0;     //导入记录
    private int posttotal = 0;      //发布记录
    private String[] version = null;
    private String[] sversion = null;
    /**
     * Starts true and is set to false only when the server code is higher; nothing sets it back to
     * true.
     */
    private boolean isVersionOK = true;
    private CustomWaitDialog customWaitDialog = null;

    @Override
    public void init(View v, Bundle savedInstanceState) {
        txtName = (TextView) v.findViewById(R.id.txtName);
        txtPhone = (TextView) v.findViewById(R.id.txtPhone);
        txtAgencyPhone = (TextView) v.findViewById(R.id.txtAgencyPhone);
        txtBeginEndTime = (TextView) v.findViewById(R.id.txtBeginEndTime);
        llbtnGatherCount = (LinearLayout) v.findViewById(R.id.llbtnGatherCount);
        txtGatherCount = (TextView) v.findViewById(R.id.txtGatherCount);
        llbtnImportCount = (LinearLayout) v.findViewById(R.id.llbtnImportCount);
        txtImportCount = (TextView) v.findViewById(R.id.txtImportCount);
        llbtnPostCount = (LinearLayout) v.findViewById(R.id.llbtnPostCount);
        txtPostCount = (TextView) v.findViewById(R.id.txtPostCount);
        llbtnService = (LinearLayout) v.findViewById(R.id.llbtnService);
        llbtnCompanyAbout = (LinearLayout) v.findViewById(R.id.llbtnCompanyAbout);
        llbtnAgencyWeb = (LinearLayout) v.findViewById(R.id.llbtnAgencyWeb);
        llbtnChangePassword = (LinearLayout) v.findViewById(R.id.llbtnChangePassword);
        llbtnClearData = (LinearLayout) v.findViewById(R.id.llbtnClearData);
        llbtnVersion = (LinearLayout) v.findViewById(R.id.llbtnVersion);
        txtVersion = (TextView) v.findViewById(R.id.txtVersion);
        txtbtnLogout = (TextView) v.findViewById(R.id.txtbtnLogout);
        // One wait dialog serves both loading and clearing, and it is dismissed in onDestroy.
        customWaitDialog = new CustomWaitDialog(getmActivity(),null);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_main_me;
    }

    @Override
    public void setValue() {
        showUserInfo();
    }

    @Override
    public void setEvent() {
        llbtnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getmActivity(),ServiceActivity.class);
                getmActivity().startActivity(intent);
            }
        });
        llbtnCompanyAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getmActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.KEY_TITLE, "公司简介");
                bundle.putString(Constants.KEY_URL, Urls.HTML_COMPANY_ABOUT);
                bundle.putBoolean(Constants.KEY_IS_ZOOM,false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        llbtnAgencyWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getmActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.KEY_TITLE, "代理商后台");
                bundle.putString(Constants.KEY_URL, Urls.HTML_AGENCY_WEB);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        llbtnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getmActivity(),ChangePasswordActivity.class);
                // Started from the activity, so the result with request code 1 goes to the
                // activity's onActivityResult, not to this fragment.
                getmActivity().startActivityForResult(intent,1);
            }
        });
        llbtnClearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearData();
            }
        });
        llbtnVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDownloadApp();
            }
        });
        txtbtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.logout(getmActivity());
            }
        });
    }

    @Override
    public void loadData() {
        // Posted to the UI thread because clearData calls this from a worker thread and the label
        // must be set on the main thread.
        getmActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // loadRecordCount's worker reads version[1]; if this lookup failed and version
                    // is null, that read throws inside its try and the upgrade hint is skipped.
                    version = ToolsUtils.getVersion(getmActivity().getPackageManager(), getmActivity().getPackageName());
                    txtVersion.setText("当前版本 " + version[0]);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts and the version check rerun on every resume, e.g. after returning from the
        // password screen or the install-permission settings.
        loadRecordCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the fragment's activity.
        if(customWaitDialog!=null){
            customWaitDialog.dismiss();
        }
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo(){
        txtName.setText(storageUtils.user.name);
        txtPhone.setText(storageUtils.user.phone);
        String agencyPhone = Tools.getUserAgency().phone;
        txtAgencyPhone.setText(agencyPhone);
        String begintime = "未激活";
        // Only an activated user has a period; otherwise the label reads 未激活.
        if(Tools.isUserActivate()){
            SimpleDateFormat sdfDate = DateFormat.getDateFormat("yyyy年MM月dd日");
            // Both stored times go through Long.valueOf, so SimpleDateFormat treats them as epoch
            // milliseconds; the label is start date, "-", end date.
            begintime = sdfDate.format(Long.valueOf(storageUtils.user.begintime_json))
                    +"-"+sdfDate.format(Long.valueOf(storageUtils.user.endtime_json));
        }
        txtBeginEndTime.setText(begintime);
    }

    /**
     * 加载记录数量
     */
    private void loadRecordCount(){
        // The dialog is shown on the UI thread before the worker starts and is hidden only by the
        // worker's final runnable.
        customWaitDialog.setMessage("加载中...");
        customWaitDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                gathertotal = 0;
                try {
                    DBAdapter<MapItemBean> db = new DBAdapter<MapItemBean>(new DBHelper(getmActivity()),MapItemBean.class);
                    // COUNT(_id) over the whole table yields a single row; the loop keeps the last
                    // row's value, and a missing column (index -1) leaves the count at 0.
                    Cursor cursor = db.findData(false,new String[]{"COUNT(_id)"},null,null,
                            null,null,null,null);
                    //读取采集记录总数
                    int cursorcount = cursor.getCount();
                    for(int i  = 0; i<cursorcount; i++){
                        cursor.moveToPosition(i);
                        int countindex = cursor.getColumnIndex("COUNT(_id)");
                        if(countindex>-1){
                            gathertotal = cursor.getInt(countindex);
                        }
                    }
                    cursor.close();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Fragment.InstantiationException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                }

                importtotal = 0;
                // Each pattern is a prefix followed by the SQL LIKE wildcard %, so each query
                // matches values beginning with that prefix; the import total is the sum of both
                // cursors' row counts.
                Cursor contactsA = ContentUtils.getContactByLike(getmActivity(),Constants.VALUE_IMPORT_BOOK_PREFIX + "%");
                Cursor contactsB = ContentUtils.getContactByLike(getmActivity(),Constants.VALUE_SOKING_IMPORT_BOOK_PREFIX + "%");
                importtotal = contactsA.getCount() + contactsB.getCount();
                contactsA.close();
                contactsB.close();

                posttotal = 0;
                HashMap<String,String> map = new HashMap<>();
                // This map is reused by the version request below, which adds vkey to the same
                // user id and auth entries.
                map.put(Constants.KEY_VISIT_USER_ID,""+storageUtils.userid);
                map.put(Constants.KEY_VISIT_USERAUTH,storageUtils.userauth);
                try {
                    String json = OKHttpConnection.post(Urls.disposeUri(Urls.USER_POST_COUNT),map).body().string();
                    FLog.i("posttotal json:"+json);
                    ResultPostCountBean resultPostCountBean = new ResultPostCountBean();
                    FJson fJson = new FJson();
                    fJson.toObject(json,resultPostCountBean);
                    // The post total is the demand count plus the provision count from the
                    // response; any exception in the request or the parsing leaves it at 0.
                    posttotal = resultPostCountBean.demandcount+resultPostCountBean.proivisioncount;
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                map.put("vkey", "app_android_version");
                try {
                    String json = OKHttpConnection.post(Urls.disposeUri(Urls.ALLOCATIONS_GET_CONFIG), map).body().string();
                    FLog.i("appversion json:" + json);
                    ResultAllocationsBean bean = new ResultAllocationsBean();
                    FJson fJson = new FJson();
                    fJson.toObject(json, bean);
                    FLog.i("ResultAllocationsBean bean:"+bean.value);
                    if (bean.msg == Constants.VALUE_SUCCESS) {
                        sversion = bean.value.split("\\|");
                        //sversion格式：1.0.0.1|1|true
                        FLog.i("sversion:" + Arrays.toString(sversion));
                        FLog.i("version:" + Arrays.toString(version));
                        //version格式：1.0.0.1 | 1
                        //比较新旧版本号
                        if (Integer.parseInt(version[1]) < Integer.parseInt(sversion[1])) {
                            isVersionOK = false;
                            getmActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtVersion.setText("当前版本 " + version[0] + "，可升级到 " + sversion[0]);
                                    //是否强制更新
                                    if (Boolean.parseBoolean(sversion[2])) {
                                        checkDownloadApp();
                                    }
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // All three labels and the dialog are updated together on the UI thread once every
                // source has finished or failed.
                getmActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtGatherCount.setText(gathertotal+"条");
                        txtImportCount.setText(importtotal+"条");
                        txtPostCount.setText(posttotal+"条");
                        customWaitDialog.hide();
                    }
                });
            }
        }).start();
    }

    /**
     * Asks for confirmation first. On confirm, a worker thread deletes every local collected row
     * and the contacts under both import prefixes, showing a toast for each step, and finally
     * reloads the counts on the UI thread.
     */
    private void clearData(){
        MyAlertDialog dialog = new MyAlertDialog(getmActivity());
        dialog.setTitle("提示");
        dialog.setMsg("确定要清空所有采集数据和倒入通讯录数据吗？");
        dialog.setConfirmButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customWaitDialog.setMessage("删除中，请等待...");
                customWaitDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DBAdapter<MapItemBean> adapter = new DBAdapter<MapItemBean>(new DBHelper(getmActivity()), MapItemBean.class);
                            // A null selection and null arguments delete every row of the table.
                            adapter.delete(null, null);
                            CustomToast.makeView(getmActivity(),"清空所有采集数据成功",true);
                            // Refreshes only the version label; the counts are reloaded at the end
                            // of the worker.
                            loadData();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (Fragment.InstantiationException e) {
                            e.printStackTrace();
                        } catch (java.lang.InstantiationException e) {
                            e.printStackTrace();
                        }
                        int delete = ContentUtils.deleteContactAll(getmActivity(), Constants.VALUE_SOKING_IMPORT_BOOK_PREFIX + "%", null);
                        // Only a return value of 1 is taken as success; any other value shows the
                        // failure toast.
                        if(delete==1){
                            CustomToast.makeView(getmActivity(),"清空超级搜客倒入通讯录成功",true);
                        }else{
                            CustomToast.makeView(getmActivity(),"清空超级搜客倒入通讯录失败",true);
                        }
                        delete = ContentUtils.deleteContactAll(getmActivity(), Constants.VALUE_IMPORT_BOOK_PREFIX + "%", null);
                        if(delete==1){
                            CustomToast.makeView(getmActivity(),"清空全网采集倒入通讯录成功",true);
                        }else{
                            CustomToast.makeView(getmActivity(),"清空全网采集倒入通讯录失败",true);
                        }
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                customWaitDialog.hide();
                                // The reload starts a new worker that shows the same dialog again.
                                loadRecordCount();
                            }
                        });
                    }
                }).start();
            }
        });
        dialog.show();
    }

    /**
     * 检查下载App
     */
    private void checkDownloadApp(){
        // sversion is null until the config request in loadRecordCount has succeeded, so a tap
        // before then only shows a wait message.
        if(sversion==null){
            CustomToast.makeView(mActivity,"数据加载中请稍后");
        }else{
            //当前版本不低于远程服务器版本，直接提示最新版本
            if(isVersionOK){
                CustomToast.makeView(getmActivity(),"已是最新版本");
            }else {
                //当前版本低于远程服务器版本，检测权限
                if(ishaveInstallPermission()){
                    CustomToast.makeView(mActivity,"开始下载新版本");
                    //进行APP升级
                    downloadApp();
                }
            }
        }
    }

    /**
     * 进行APP升级
     */
    private void downloadApp(){
        //sversion格式：1.0.0.1|1|true
        String path = "https://www.vendor.example/pintuankeyuan_"+sversion[1]+".apk";
        FLog.i("app_path:"+path);
        // The APK address is built from the server version code sversion[1] and handed to
        // UpdateService under KEY_URL.
        Intent intent = new Intent(getmActivity(), UpdateService.class);
        intent.putExtra(Constants.KEY_URL, path);
        // From API 26 the service is started with startForegroundService, which requires the
        // service to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getmActivity().startForegroundService(intent);
        } else {
            getmActivity().startService(intent);
        }
    }

    /**
     * 判断是否安装权限允许
     * @return
     */
    private boolean ishaveInstallPermission(){
        boolean canInstall = true;
        // Before API 26 there is no per-app install permission to query, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canInstall = getmActivity().getPackageManager().canRequestPackageInstalls();
            if(!canInstall) {
                // The settings prompt is shown and false is returned at once, without waiting for
                // the user's choice.
                startInstallPermissionSettingActivity();
            }
        }
        return canInstall;
    }

    /**
     * ACTION_MANAGE_UNKNOWN_APP_SOURCES exists only from API 26, which matches the version guard
     * in the caller.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        MyAlertDialog dialog = new MyAlertDialog(getmActivity());
        dialog.setTitle("提示");
        dialog.setMsg("安装应用需要打开未知来源权限，请去设置中开启权限。");
        dialog.setConfirmButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package: URI opens the unknown-sources settings page for this app directly.
                Uri packageURI = Uri.parse("package:" + getmActivity().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getmActivity().startActivity(intent);
            }
        });
        dialog.show();
    }
}

/*
 * Main screen after login, with a bottom bar fragment and a content area that swaps fragments by
 * tab position. init first runs gotoLogin: if no user ID or token is stored it opens LoginActivity
 * and finishes. Otherwise it fires two requests, for user info and today's count, and stores their
 * results in the StorageUtils singleton. Tab descriptors keep fragment classes rather than
 * instances, and showFragment places the class for a position into flMain. A result with request
 * code 1 and RESULT_OK logs the user out.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.p7091583.android.R;
import com.p7091583.android.bean.TabItemBean;
import com.p7091583.android.bean.TodayCountBean;
import com.p7091583.android.bean.UserBean;
import com.p7091583.android.fragment.MainBottomFragment;
import com.p7091583.android.fragment.MainIndexFragment;
import com.p7091583.android.fragment.MainMeFragment;
import com.p7091583.android.fragment.ProivisionsFragment;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.StorageUtils;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.sharedpreferences.SPUtils;

public class MainClickActivity extends MyBaseAppCompatActivity {
    public static final String TAB_INDEX = "首页";
    public static final String TAB_GENERALIZE = "推广";
    public static final String TAB_ME = "我的";
    /**
     * Added to flBottom in setValue.
     */
    private MainBottomFragment		mMainBottomFragment	= null;
    /**
     * Indexed by the position passed to showFragment, in the order home, promotion, me.
     */
    private ArrayList<TabItemBean> lstVPInfo = new ArrayList<>();

    @Override
    public int getView() {
        return R.layout.activity_mainclick;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Runs before tab setup; when it redirects to login, init still builds the tabs, because
        // the return only leaves gotoLogin.
        gotoLogin();
        mMainBottomFragment = new MainBottomFragment();

        TabItemBean item = new TabItemBean(TAB_INDEX);
        // Keeps the class, not an instance; showFragment hands the class to the base class's
        // showFragment.
        item.fragmentClass = MainIndexFragment.class;
        item.viewTab = View.inflate(this, R.layout.tablayout_tabitem_bottom, null);
        item.txtTab = (TextView) item.viewTab.findViewById(R.id.tv);
        item.imgTab = (ImageView) item.viewTab.findViewById(R.id.imgTab);
        item.textSelectColor = getResources().getColor(R.color.colorPrimaryText);
        item.textColor = getResources().getColor(R.color.colorBottomText);
        item.iconSelect = R.drawable.ico_mainbottom_index_select;
        item.iconNormal = R.drawable.ico_mainbottom_index_normal;
        lstVPInfo.add(item);

        item = new TabItemBean(TAB_GENERALIZE);
        item.fragmentClass = ProivisionsFragment.class;
        item.viewTab = View.inflate(this, R.layout.tablayout_tabitem_bottom, null);
        item.txtTab = (TextView) item.viewTab.findViewById(R.id.tv);
        item.imgTab = (ImageView) item.viewTab.findViewById(R.id.imgTab);
        item.textSelectColor = getResources().getColor(R.color.colorPrimaryText);
        item.textColor = getResources().getColor(R.color.colorBottomText);
        item.iconSelect = R.drawable.ico_mainbottom_generalize_select;
        item.iconNormal = R.drawable.ico_mainbottom_generalize_normal;
        lstVPInfo.add(item);

        item = new TabItemBean(TAB_ME);
        item.fragmentClass = MainMeFragment.class;
        item.viewTab = View.inflate(this, R.layout.tablayout_tabitem_bottom, null);
        item.txtTab = (TextView) item.viewTab.findViewById(R.id.tv);
        item.imgTab = (ImageView) item.viewTab.findViewById(R.id.imgTab);
        item.textSelectColor = getResources().getColor(R.color.colorPrimaryText);
        item.textColor = getResources().getColor(R.color.colorBottomText);
        item.iconSelect = R.drawable.ico_mainbottom_me_select;
        item.iconNormal = R.drawable.ico_mainbottom_me_normal;
        lstVPInfo.add(item);
    }

    @Override
    public void setValue() {
        addFragment(R.id.flBottom, mMainBottomFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FLog.i("onActivityResult:" + requestCode + "," + resultCode);
        // Only request code 1 with RESULT_OK calls Tools.logout; every other result is just
        // logged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Tools.logout(this);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setEvent() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //切记退出程序 清除缓存
        ImageLoader.getInstance().clearMemoryCache();
    }

    public void showFragment(int position) {
        // position must be 0 to 2; any other value makes lstVPInfo.get throw.
        showFragment(R.id.flMain, lstVPInfo.get(position).fragmentClass);
    }

    private void gotoLogin() {
        final SPUtils spUtils = new SPUtils(this);
        final StorageUtils su = StorageUtils.getInstance();
        // The defaults 0 and "" mean no stored login; either one alone sends the user to the login
        // screen.
        su.userid = spUtils.getValue(Constants.KEY_USER_ID, 0L);
        su.userauth = spUtils.getValue(Constants.KEY_USERAUTH, "");
        FLog.i("userid:" + su.userid);
        // For example, user ID 42 with an empty token still redirects, as does a token with user
        // ID 0.
        if (su.userid == 0 || "".equals(su.userauth)) {
            mIntent = new Intent(this, LoginActivity.class);
            startActivity(mIntent);
            finish();
            return;
        }

        FLog.i("需要获取用户信息");

        // The same map is sent with both requests: the user ID as a decimal string plus the token.
        Map<String, String> mapget = new HashMap<String, String>();
        mapget.put(Constants.KEY_VISIT_USER_ID, su.userid + "");
        mapget.put(Constants.KEY_VISIT_USERAUTH, su.userauth);
        // The two requests run concurrently; a network failure is silently ignored, with no retry
        // or message.
        OKHttpConnection.post(Urls.disposeUri(Urls.USER_MYINFO), mapget, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                FLog.i("json:" + json);

                UserBean bean = new UserBean();
                FJson fjson = new FJson();
                try {
                    fjson.toObject(json, bean);
                    // A positive id counts as a valid session, and the parsed user is kept in
                    // su.user.
                    if (bean.id > 0) {
                        su.user = bean;
                        return;
                    } else {
                        // Resets the stored credentials to the defaults checked above, so the next
                        // launch also goes straight to login.
                        spUtils.setValue(Constants.KEY_USER_ID, 0L);
                        spUtils.setValue(Constants.KEY_USERAUTH, "");
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeView(getmActivity(), "登录信息错误，请重新登录");
                                mIntent = new Intent(getmActivity(), LoginActivity.class);
                                startActivity(mIntent);
                                getmActivity().finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is only printed; stored credentials stay as
                    // they were.
                    e.printStackTrace();
                }

            }
        });

        // Sent whatever the user-info request returns, since the two calls do not wait for each
        // other.
        OKHttpConnection.post(Urls.disposeUri(Urls.MAP_TODAYCOUNT), mapget, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                FLog.i("MAP_TODAYCOUNT json:" + json);

                TodayCountBean bean = new TodayCountBean();
                FJson fjson = new FJson();
                try {
                    fjson.toObject(json, bean);
                    // Only the count field of the reply is kept.
                    storageUtils.todaycount = bean.count;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

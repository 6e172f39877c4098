/*
 * Collects a phone number and password, checks their lengths, and posts them with the device ID to
 * the login endpoint. On success the returned user ID and auth token go into shared preferences
 * and the main screen replaces this one. On failure the server's per-field messages are shown in a
 * long toast. The isLogining flag keeps taps from starting a second request while one is pending.
 * Network callbacks arrive off the UI thread, so every toast and screen change is posted back with
 * runOnUiThread.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.p7091583.android.R;
import com.p7091583.android.bean.ErrInfoLoginBean;
import com.p7091583.android.bean.LoginBean;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.sharedpreferences.SPUtils;

/**
 * 登录
 */
public class LoginActivity extends MyBaseAppCompatActivity {
    private EditText	edtPhone	= null;
    private EditText	edtPassword	= null;
    private TextView	txtbtnLogin	= null;
    private TextView	txtbtnRegister	= null;
    /**
     * Set on tap and cleared when validation fails, when the request fails, or after a reply has
     * been handled.
     */
    private boolean					isLogining	= false;

    @Override
    public int getView() {
        return R.layout.activity_login;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        txtbtnLogin = (TextView) findViewById(R.id.txtbtnLogin);
        txtbtnRegister = (TextView) findViewById(R.id.txtbtnRegister);
    }

    @Override
    public void setValue() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void setEvent() {
        txtbtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made while a request is pending are ignored.
                if (!isLogining) {
                    isLogining = true;
                    login();
                }
            }
        });
        txtbtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent = new Intent(getmActivity(), RegisterActivity.class);
                getmActivity().startActivity(mIntent);
            }
        });
    }

    public void login() {
        final String phone = edtPhone.getText().toString();
        final String password = edtPassword.getText().toString();
        final String deviceid = Tools.getDeviceID(this);
        // Only the length is checked: exactly 11 characters passes, whatever they are.
        if (phone.length() != 11) {
            CustomToast.makeView(getmActivity(), "请输入正确的手机号码");
            // Reset before returning so the next tap can try again.
            isLogining = false;
            return;
        }
        // Accepts 6 to 20 characters inclusive; for example 5 or 21 characters are rejected.
        if (6 > password.length() || password.length() > 20) {
            CustomToast.makeView(getmActivity(), "密码格式错误");
            isLogining = false;
            return;
        }
        Map<String, String> mapget = new HashMap<String, String>();
        mapget.put("phone", phone);
        mapget.put("password", password);
        mapget.put("deviceid", deviceid);
        // Sends the three values as form fields to the address built by Urls.disposeUri; both
        // callbacks run on a background thread.
        OKHttpConnection.post(Urls.disposeUri(Urls.USER_LOGIN), mapget, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Toasts must be shown on the UI thread, so the reset and message are posted there
                // together.
                getmActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLogining = false;
                        CustomToast.makeView(getmActivity(), "登录失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();

                // The reply is parsed into LoginBean; msg decides which branch follows.
                final LoginBean bean = new LoginBean();
                FJson fjson = new FJson();
                try {
                    fjson.toObject(json, bean);
                    // The ID and token are stored before the main screen starts, so
                    // MainClickActivity finds them when it reads shared preferences.
                    if (bean.msg == Constants.VALUE_SUCCESS) {
                        SPUtils spUtils = new SPUtils(getmActivity());
                        spUtils.setValue(Constants.KEY_USER_ID, bean.user_id);
                        spUtils.setValue(Constants.KEY_USERAUTH, bean.userauth);
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeView(getmActivity(), "登录成功！");
                                mIntent = new Intent(getmActivity(), MainClickActivity.class);
                                getmActivity().startActivity(mIntent);
                                // Finishing removes the login screen, so Back from the main screen
                                // does not return here.
                                getmActivity().finish();
                            }
                        });
                    } else {
                        // On failure, errinfo holds a nested JSON object that is parsed into one
                        // message list per field.
                        ErrInfoLoginBean item = new ErrInfoLoginBean();
                        fjson.toObject(bean.errinfo, item);

                        // Takes the last message of each non-empty list in the order phone,
                        // password, isenable, deviceid, each preceded by CRLF; for example, only a
                        // password error with two messages gives CRLF plus the second message.
                        String errinfo = "";
                        if (item.phone.size() > 0)
                            errinfo += "\r\n" + item.phone.get(item.phone.size() - 1);
                        if (item.password.size() > 0)
                            errinfo += "\r\n" + item.password.get(item.password.size() - 1);
                        if (item.isenable.size() > 0)
                            errinfo += "\r\n" + item.isenable.get(item.isenable.size() - 1);
                        if (item.deviceid.size() > 0)
                            errinfo += "\r\n" + item.deviceid.get(item.deviceid.size() - 1);

                        // Copied into a final local so the Runnable below can capture it.
                        final String finalErrinfo = errinfo;
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeView(getmActivity(), "错误信息：" + finalErrinfo, Toast.LENGTH_LONG);
                            }
                        });
                    }
                    // Cleared on the network thread after either branch, including the success
                    // branch where the activity is finishing.
                    isLogining = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed fails the login like a network error.
                    onFailure(call, null);
                }

            }
        });
    }
}

/*
 * Registration screen that collects a phone number, an SMS code, a password typed twice and an
 * agency ID, and posts them to the server. The code button posts the phone number. After a reply
 * that parses, it starts a 60-second countdown, driven by chained one-shot Timers, that redraws
 * the button on the UI thread. Two flags, isGetPhoneCode and isRegistering, hold off repeat code
 * requests, and the countdown's end clears both together. register() checks the form locally
 * before posting, closes the screen on success, and otherwise joins the server's per-field
 * messages into one long toast. OkHttp callbacks run off the UI thread, so every view change is
 * posted through runOnUiThread.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.p7091583.android.R;
import com.p7091583.android.bean.ErrInfoRegisterBean;
import com.p7091583.android.bean.PhoneCodeBean;
import com.p7091583.android.bean.ResultMsgBean;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class RegisterActivity extends MyBaseAppCompatActivity {
    private EditText edtPhone = null;
    private EditText edtPhoneCode = null;
    private TextView txtbtnGetPhoneCode = null;
    private EditText edtPassword = null;
    private EditText edtPasswordConfirmation = null;
    private EditText edtAgencyID = null;
    private TextView txtbtnRegister = null;
    private CheckBox chkAgreement = null;
    private TextView txtUserAgreement = null;

    /**
     * Holds the Timer for the next countdown step, and is null until the first step is scheduled;
     * onDestroy cancels whichever step is pending then.
     */
    private Timer timer = null;
    /**
     * True from a parsed code reply until the countdown reaches zero, and set whether or not the
     * reply reports success; while it is true, getPhoneCode() sends nothing, and isRegistering
     * stays set until the countdown clears both.
     */
    private boolean isGetPhoneCode = false;
    /**
     * Set by the code button and cleared when its request fails or its countdown ends, and by each
     * exit of register().
     */
    private boolean isRegistering = false;

    @Override
    public void init(Bundle savedInstanceState) {
        edtPhone = (EditText)findViewById(R.id.edtPhone);
        edtPhoneCode = (EditText)findViewById(R.id.edtPhoneCode);
        txtbtnGetPhoneCode = (TextView)findViewById(R.id.txtbtnGetPhoneCode);
        edtPassword = (EditText)findViewById(R.id.edtPassword);
        edtPasswordConfirmation = (EditText)findViewById(R.id.edtPasswordConfirmation);
        edtAgencyID = (EditText)findViewById(R.id.edtAgencyID);
        txtbtnRegister = (TextView)findViewById(R.id.txtbtnRegister);
        chkAgreement = (CheckBox)findViewById(R.id.chkAgreement);
        txtUserAgreement = (TextView)findViewById(R.id.txtUserAgreement);
    }

    @Override
    public void setValue() {

    }

    @Override
    public void setEvent() {
        txtbtnGetPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edtPhone.getText().toString();
                // Only the length is checked: exactly 11 characters, digits or not; any other
                // length shows a toast and sends nothing.
                if(phone.length() == 11) {
                    // A tap is ignored while isRegistering is true, until the code request fails or
                    // its countdown ends.
                    if(!isRegistering) {
                        isRegistering = true;
                        getPhoneCode(phone);
                        // Focus moves to the code field at once, before any reply arrives.
                        edtPhoneCode.requestFocus();
                    }
                }else
                {
                    CustomToast.makeView(getmActivity(), "请输入正确的手机号码");
                }
            }
        });
        txtbtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        txtUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in WebActivity, passing its title and address in a
                // Bundle under the Constants keys.
                mIntent = new Intent(getmActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.KEY_TITLE, "会员注册协议");
                bundle.putString(Constants.KEY_URL, "http://www.registration.example/zhucexieyi.html");
                mIntent.putExtras(bundle);
                getmActivity().startActivity(mIntent);
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getView() {
        return R.layout.activity_register;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null if no countdown ever started; cancelling drops only the step still
        // waiting.
        if(timer != null)
        {
            timer.cancel();
        }
    }

    public void getPhoneCode(String phone)
    {
        // Returns silently while a countdown from an earlier parsed reply is running.
        if(!isGetPhoneCode) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            String url = Urls.disposeUri(Urls.USER_PHONE_CODE);
            //OkHttp回调信息处理
            okhttp3.Callback callback = new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    getmActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isRegistering = false;
                            CustomToast.makeView(getmActivity(), "短信发送失败");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once here; the whole JSON text is needed before parsing.
                    String json = response.body().string();//获取请求返回的json数据
                    FLog.i("json:" + json);
                    final PhoneCodeBean bean = new PhoneCodeBean();
                    FJson fjson = new FJson();
                    try {
                        // toObject fills bean from the JSON; if it throws, the countdown never
                        // starts and the catch below takes the failure path.
                        fjson.toObject(json, bean);
                        //开始60秒倒计时
                        waitIntervalTime(60);
                        // Set on the network thread right after the countdown starts, and
                        // regardless of bean.msg.
                        isGetPhoneCode = true;
                        getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a success msg gets the toast with the validity time,
                                // cachetime divided by 60, so a cachetime of 300 reads as 5
                                // minutes; any other msg shows a failure toast while the countdown
                                // still runs.
                                if (bean.msg == Constants.VALUE_SUCCESS) {
                                    CustomToast.makeView(getmActivity(), "短信发送成功！验证码" + (bean.cachetime / 60) + "分钟有效");
                                } else {
                                    CustomToast.makeView(getmActivity(), "短信发送失败");
                                }
                            }
                        });
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                        // Reuses the failure path with a null exception, which onFailure never
                        // reads; it clears isRegistering and shows the failure toast.
                        onFailure(call, null);
                    }
                }
            };
            OKHttpConnection.post(url, params, callback);
        }
    }

    /**
     * 验证码按钮倒计时，每秒更新一次
     * @param waitTimer 剩余秒数
     */
    public void waitIntervalTime(final int waitTimer)
    {
        // Each call first shows the remaining seconds on the disabled button; starting from 60
        // gives 61 calls, labelled 60 down to 0, about one second apart.
        getmActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtbtnGetPhoneCode.setEnabled(false);
                txtbtnGetPhoneCode.setText("请"+waitTimer+"秒后获取");
            }
        });
        // At zero no further step is scheduled; the reset of both flags, the enabling and the
        // relabelling all run on the UI thread.
        if(waitTimer == 0)
        {
            getmActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isGetPhoneCode = false;
                    isRegistering = false;
                    txtbtnGetPhoneCode.setEnabled(true);
                    txtbtnGetPhoneCode.setText("验证码");
                }
            });
        }else {
            // Each tick makes a fresh one-shot Timer and stores it, so the field always holds the
            // single pending step; the step cancels its own Timer, which ends that Timer's thread.
            timer = new Timer();//实例化Timer类
            TimerTask task = new TimerTask() {
                public void run() {
                    timer.cancel();
                    // This recursive call runs on the Timer's own thread, so only the view updates
                    // inside it are posted to the UI thread.
                    waitIntervalTime(waitTimer -1);
                }
            };
            timer.schedule(task, 1000);//一秒后执行TimeTask的run方法
        }
    }

    /**
     * Checks run in order: agreement box, phone length, code length, password length, then
     * matching confirmation. The first check that fails shows its toast, clears isRegistering and
     * returns without a request.
     */
    public void register()
    {
        if(chkAgreement.isChecked()) {
            String phone = edtPhone.getText().toString();
            String phonecode = edtPhoneCode.getText().toString();
            String password = edtPassword.getText().toString();
            String passwordConfirmation = edtPasswordConfirmation.getText().toString();
            String agencyId = edtAgencyID.getText().toString();
            // The device ID is read before validation, so it is fetched even for forms that fail.
            String deviceID = Tools.getDeviceID(this);
            if (phone.length() != 11) {
                CustomToast.makeView(getmActivity(), "请输入正确的手机号码");
                isRegistering = false;
                return;
            }
            // The code must be exactly 4 characters.
            if (phonecode.length() != 4) {
                CustomToast.makeView(getmActivity(), "请输入正确的验证码");
                isRegistering = false;
                return;
            }
            // Accepts 6 to 20 characters inclusive: lengths 5 and 21 fail, lengths 6 and 20 pass.
            if ((6 > password.length() || password.length() > 20)) {
                CustomToast.makeView(getmActivity(), "密码格式错误");
                isRegistering = false;
                return;
            }
            if (!password.equals(passwordConfirmation)) {
                CustomToast.makeView(getmActivity(), "两次密码不一致");
                isRegistering = false;
                return;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            params.put("phonecode", phonecode);
            params.put("password", password);
            params.put("password_confirmation", passwordConfirmation);
            // agencyId is sent as typed; an empty field is not rejected here.
            params.put("agency_id", agencyId);
            params.put("deviceid", deviceID);
            String url = Urls.disposeUri(Urls.USER_REGISTER);
            //OkHttp回调信息处理
            okhttp3.Callback callback = new okhttp3.Callback() {
                // A network failure, or a reply that cannot be parsed, fails the registration.
                @Override
                public void onFailure(Call call, IOException e) {
                    getmActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isRegistering = false;
                            CustomToast.makeView(getmActivity(), "注册失败");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();//获取请求返回的json数据
                    FLog.i("json:" + json);
                    final ResultMsgBean bean = new ResultMsgBean();
                    FJson fjson = new FJson();
                    try {
                        fjson.toObject(json, bean);
                        // On success the toast is shown and the activity finishes, returning to
                        // the previous screen.
                        if (bean.msg == Constants.VALUE_SUCCESS) {
                            getmActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CustomToast.makeView(getmActivity(), "注册成功！");
                                    getmActivity().finish();
                                }
                            });
                        } else {
                            ErrInfoRegisterBean errInfoRegisterBean = new ErrInfoRegisterBean();
                            // bean.errinfo is parsed again as JSON into per-field lists, and from
                            // each non-empty list only its last message is kept.
                            fjson.toObject(bean.errinfo, errInfoRegisterBean);
                            // Fields are joined in a fixed order: phonecode, password,
                            // password_confirmation, phone, deviceid, then dberr; agency_id has no
                            // entry.
                            String errinfo = "";
                            if (errInfoRegisterBean.phonecode.size() > 0) {
                                // Each kept message is preceded by a line break, so phonecode
                                // ["a","b"] and password ["c"] give "\r\nb\r\nc", and the toast
                                // text starts on a new line after its prefix.
                                errinfo += "\r\n" + errInfoRegisterBean.phonecode.get(errInfoRegisterBean.phonecode.size() - 1);
                            }
                            if (errInfoRegisterBean.password.size() > 0) {
                                errinfo += "\r\n" + errInfoRegisterBean.password.get(errInfoRegisterBean.password.size() - 1);
                            }
                            if (errInfoRegisterBean.password_confirmation.size() > 0) {
                                errinfo += "\r\n" + errInfoRegisterBean.password_confirmation.get(errInfoRegisterBean.password_confirmation.size() - 1);
                            }
                            if (errInfoRegisterBean.phone.size() > 0) {
                                errinfo += "\r\n" + errInfoRegisterBean.phone.get(errInfoRegisterBean.phone.size() - 1);
                            }
                            if (errInfoRegisterBean.deviceid.size() > 0) {
                                errinfo += "\r\n" + errInfoRegisterBean.deviceid.get(errInfoRegisterBean.deviceid.size() - 1);
                            }
                            if (errInfoRegisterBean.dberr.size() > 0) {
                                errinfo += "\r\n" + errInfoRegisterBean.dberr.get(errInfoRegisterBean.dberr.size() - 1);
                            }
                            final String finalErrinfo = errinfo;
                            getmActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A long toast, since the joined text can span several lines.
                                    CustomToast.makeView(getmActivity(), "错误信息：" + finalErrinfo, Toast.LENGTH_LONG);
                                }
                            });
                        }
                        // Runs after either branch; a parse failure goes to onFailure.
                        isRegistering = false;
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                        onFailure(call, null);
                    }
                }
            };
            OKHttpConnection.post(url, params, callback);
        }else
        {
            CustomToast.makeView(getmActivity(), "请确定协议");
            isRegistering = false;
        }
    }
}

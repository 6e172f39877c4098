/*
 * Lets the signed-in user change their password. init finds the three password fields and the
 * button, setValue adds the titled navigation bar, and setEvent connects the button to
 * changePassword. changePassword checks the new password locally and posts it with the user id and
 * auth token from storageUtils. It shows the server's answer in a toast and, on success, closes
 * with RESULT_OK.
 */
package com.p7091583.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.ResultMsgBean;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class ChangePasswordActivity extends MyBaseAppCompatActivity {
    private NavigationFragment navigationFragment = null;
    private EditText edtOldPassword = null;
    private EditText edtPassword = null;
    private EditText edtPasswordConfirmation = null;
    private TextView txtbtnChange = null;

    @Override
    public void init(Bundle savedInstanceState) {
        navigationFragment = new NavigationFragment();
        navigationFragment.setTitle("修改密码");

        edtOldPassword = (EditText) findViewById(R.id.edtOldPassword);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtPasswordConfirmation = (EditText) findViewById(R.id.edtPasswordConfirmation);
        txtbtnChange = (TextView) findViewById(R.id.txtbtnChange);
    }

    @Override
    public void setValue() {
        addFragment(R.id.flNavigation, navigationFragment);
    }

    @Override
    public void setEvent() {
        txtbtnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
    }

    /**
     * Nothing is sent unless both local checks pass.
     */
    private void changePassword() {
        String oldpassword = edtOldPassword.getText().toString();
        String password = edtPassword.getText().toString();
        String passwordc = edtPasswordConfirmation.getText().toString();
        // New password must be 6 to 20 characters inclusive; for example, 5 or 21 characters stop
        // here with a format-error toast. The old password is not checked locally.
        if (6 <= password.length() && password.length() <= 20) {
        } else {
            CustomToast.makeView(getmActivity(), "密码格式错误");
            return;
        }
        // Confirmation must match exactly; a mismatch also returns before any request.
        if (password.equals(passwordc)) {
        } else {
            CustomToast.makeView(getmActivity(), "两次密码不一致");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // userid is turned into a string by concatenating it with an empty string.
        params.put(Constants.KEY_VISIT_USER_ID, storageUtils.userid+"");
        params.put(Constants.KEY_VISIT_USERAUTH, storageUtils.userauth);
        params.put("oldpassword", oldpassword);
        params.put("password", password);
        params.put("password_confirmation", passwordc);
        // The post is asynchronous, so changePassword returns before the result is known and both
        // outcomes are handled in the callback.
        OKHttpConnection.post(Urls.disposeUri(Urls.USER_UPDATEPASSWORD), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CustomToast.makeView(getmActivity(), "修改失败", true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {//把返回的信息更新到UI
                // The body can be read only once, so it is kept in json for both logging and
                // parsing.
                String json = response.body().string();
                FLog.i("changePassword:" + json);
                ResultMsgBean result = new ResultMsgBean();
                FJson fjson = new FJson();
                // A parse failure is only printed, and result keeps the msg a new bean starts
                // with, so the branch below decides on that value.
                try {
                    fjson.toObject(json, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result.msg == Constants.VALUE_SUCCESS) {
                    CustomToast.makeView(getmActivity(), "修改成功", true);
                    // RESULT_OK tells the launching screen that the change succeeded before this
                    // one closes.
                    getmActivity().setResult(RESULT_OK);
                    getmActivity().finish();
                } else {
                    CustomToast.makeView(getmActivity(), "修改失败", true);
                }
            }
        });
    }

    @Override
    public int getView() {
        // Layout must contain flNavigation and the four view ids looked up in init.
        return R.layout.activity_changepassword;
    }

    @Override
    public void loadData() {
    }

}

/*
 * Robolectric tests that drive the account screens against the test server: registering with a
 * phone code, logging in through to the main screen, and opening the main screen from saved
 * credentials. Each test uses a fresh random phone number. It types into fields and clicks buttons
 * as a user would, then waits for the toasts or state changes that the app's network callbacks
 * produce on the main looper.
 */
package com.p7091583.android;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.p7091583.android.activity.LoginActivity;
import com.p7091583.android.activity.MainClickActivity;
import com.p7091583.android.activity.RegisterActivity;
import com.p7091583.android.fragment.MainIndexFragment;
import com.p7091583.android.fragment.MainMeFragment;
import com.p7091583.android.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zf.tools.toolslibrary.sharedpreferences.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

    /**
     * Replaces a field's whole text in one step, which is enough for screens that read their
     * fields on click.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerWithPhoneCode() throws Exception {
        String phone = newPhone();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.edtPhone, phone);
        // A code request that fails leaves the button working for another try.
        offline();
        a.findViewById(R.id.txtbtnGetPhoneCode).performClick();
        // The failure toast comes from a network callback, so the test waits for it instead of
        // asserting at once.
        waitForToast("短信发送失败");
        online();
        a.findViewById(R.id.txtbtnGetPhoneCode).performClick();
        waitForToast("短信发送成功");
        // The server logs each code instead of sending an SMS, so the code is read from its log.
        String code = phoneCodeFromLog(phone);
        assertEquals(4, code.length());

        // A wrong code shows the server's message and keeps the screen open.
        String wrong = code.equals("0000") ? "1111" : "0000";
        type(a, R.id.edtPhoneCode, wrong);
        type(a, R.id.edtPassword, "secret1");
        type(a, R.id.edtPasswordConfirmation, "secret1");
        ((CheckBox) a.findViewById(R.id.chkAgreement)).setChecked(true);
        a.findViewById(R.id.txtbtnRegister).performClick();
        // The server's error toast must also mention the code, which tells this rejection apart
        // from other field errors.
        waitForToast("错误信息");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("验证码"));
        assertTrue(!a.isFinishing());

        type(a, R.id.edtPhoneCode, code);
        a.findViewById(R.id.txtbtnRegister).performClick();
        waitForToast("注册成功");
        // A successful registration closes the screen.
        assertTrue(a.isFinishing());
        // Confirms through the API that the new account accepts the chosen password; "msg":1 marks
        // success.
        assertTrue(post("/users/login", "phone", phone, "password", "secret1", "deviceid", "x").contains("\"msg\":1"));
    }

    @Test
    public void loginReachesMainScreen() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Dropping the first digit leaves ten digits, which the screen rejects before sending any
        // request, so the toast is checked without waiting.
        type(a, R.id.edtPhone, phone.substring(1));
        type(a, R.id.edtPassword, "secret1");
        a.findViewById(R.id.txtbtnLogin).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(a, R.id.edtPhone, phone);
        // A well-formed number with a wrong password reaches the server and gets its error toast.
        type(a, R.id.edtPassword, "wrong-pass");
        a.findViewById(R.id.txtbtnLogin).performClick();
        waitForToast("错误信息");
        assertTrue(!a.isFinishing());

        type(a, R.id.edtPassword, "secret1");
        a.findViewById(R.id.txtbtnLogin).performClick();
        waitForToast("登录成功");
        // Login starts the main screen, which the test then builds from that same intent.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainClickActivity.class.getName(), next.getComponent().getClassName());

        MainClickActivity main = Robolectric.buildActivity(MainClickActivity.class, next).setup().get();
        // Waits until the user's profile has loaded, which shows the session works.
        waitFor(() -> StorageUtils.getInstance().user.phone.equals(phone));
        assertEquals(View.VISIBLE, main.findViewById(R.id.flBottom).getVisibility());
        assertNotNull(main.findViewById(R.id.llIndex));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainIndexFragment));
    }

    @Test
    public void savedCredentialsRestoreOrLeadBackToLogin() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        // session[0] is the user id and session[1] is the auth token.
        String[] session = login(phone, "secret1");
        long userId = Long.parseLong(session[0]);

        SPUtils sp = new SPUtils(org.robolectric.RuntimeEnvironment.getApplication());
        // These are the keys the main screen reads to restore a login without showing the login
        // screen.
        sp.setValue("key_user_id", userId);
        sp.setValue("key_userauth", session[1]);
        // Built without login extras, so the screen must restore the session from preferences
        // alone.
        ActivityController<MainClickActivity> c = Robolectric.buildActivity(MainClickActivity.class).setup();
        waitFor(() -> StorageUtils.getInstance().user.id == userId);
        assertTrue(!c.get().isFinishing());
        // Recreated (as on rotation), the screen shows one home page, not a restored one beside a new one.
        c.recreate();
        // Exactly one MainIndexFragment may be attached after recreation.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainIndexFragment).count());
        // A fragment that was never shown has no instance to call.
        assertNull(c.get().CallbackFragmentMethod(MainMeFragment.class, "loadData", null));

        // A token the server no longer knows leads back to login and clears the saved one.
        sp.setValue("key_userauth", "stale-token");
        // A fresh main screen tries the saved token, which the server rejects.
        MainClickActivity stale = Robolectric.buildActivity(MainClickActivity.class).setup().get();
        waitFor(stale::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
        // The default "x" makes the check fail if the key were removed instead of set to an empty
        // string.
        assertEquals("", sp.getValue("key_userauth", "x"));
    }
}

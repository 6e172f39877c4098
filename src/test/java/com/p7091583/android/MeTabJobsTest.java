/*
 * Covers the Me tab of the MainClickActivity launcher under Robolectric: account details and
 * counters, changing the password, logout, clearing local data, the update check and install, and
 * calling support. openMe is the shared entry: it opens the launcher, taps Me and waits until the
 * post count ends in 条. gatherOneRowAndImportContacts seeds one database row and two contacts
 * whose names start with K, so the counters and the clear action have data to work on.
 */
package com.p7091583.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.p7091583.android.activity.ChangePasswordActivity;
import com.p7091583.android.activity.LoginActivity;
import com.p7091583.android.activity.MainClickActivity;
import com.p7091583.android.activity.ServiceActivity;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.db.DBHelper;
import com.p7091583.android.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zf.tools.toolslibrary.content.ContentUtils;
import zf.tools.toolslibrary.sharedpreferences.SPUtils;
import zf.tools.toolslibrary.sqlite.DBAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest extends AppTestBase {

    /**
     * Returns null when the view is not in the layout yet, which openMe's wait relies on.
     */
    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** Opens the Me tab and waits for its counters. */
    private static MainClickActivity openMe(String phone) throws Exception {
        // openMain logs in with "secret1", so every account used here is registered with that
        // password.
        MainClickActivity main = openMain(phone, "secret1");
        main.findViewById(R.id.llMe).performClick();
        // Idling lets the Me tab inflate before its counters are polled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> text(main, R.id.txtPostCount) != null && text(main, R.id.txtPostCount).getText().toString().endsWith("条"));
        return main;
    }

    /**
     * Writes a row with only name and phone into the app's database, plus one KM- and one KS-
     * contact, both with names starting with "K".
     */
    private static void gatherOneRowAndImportContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MapItemBean row = new MapItemBean();
        row.name = "Shop A";
        row.phone = "13912340000";
        new DBAdapter<>(new DBHelper(app), MapItemBean.class).insert(row);
        ContentUtils.insertPhone(app, "KM-Shop A", "13912340000");
        ContentUtils.insertPhone(app, "KS-Shop B", "13912340001");
    }

    @Test
    public void meTabShowsAccountAndCounters() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        MainClickActivity main = openMe(phone);
        // the bottom bar's three buttons carry their words, Me highlighted once tapped
        assertEquals("首页推广我的", "" + text(main, R.id.txtIndex).getText() + text(main, R.id.txtGeneralize).getText() + text(main, R.id.txtMe).getText());
        // The tapped Me button takes colorPrimaryText while the others keep colorBottomText.
        assertEquals(main.getResources().getColor(R.color.colorPrimaryText), text(main, R.id.txtMe).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.colorBottomText), text(main, R.id.txtIndex).getCurrentTextColor());
        main.findViewById(R.id.llIndex).performClick();
        assertEquals(main.getResources().getColor(R.color.colorPrimaryText), text(main, R.id.txtIndex).getCurrentTextColor());
        main.findViewById(R.id.llMe).performClick();
        assertEquals(phone, text(main, R.id.txtPhone).getText().toString());
        assertEquals("400-800-1234", text(main, R.id.txtAgencyPhone).getText().toString());
        // Before activation, the period field reads 未激活 and the gather count is 0条.
        assertEquals("未激活", text(main, R.id.txtBeginEndTime).getText().toString());
        assertEquals("0条", text(main, R.id.txtGatherCount).getText().toString());

        post("/_test/grant", "phone", phone, "activate", "1");
        // A fresh login supplies the user id and token the demand post needs.
        String[] session = login(phone, "secret1");
        post("/demands/ajax_create", "user_id", session[0], "userauth", session[1], "name", "Need", "phone", phone,
                "content", "We need thirty characters of demand content here.", "demandclass_id", "1");
        gatherOneRowAndImportContacts();
        // The launcher is opened again so the counters are reloaded after the new data.
        main = openMe(phone);
        // After activation, the period shows as two dates of the form yyyy年MM月dd日 joined by '-'.
        assertTrue(text(main, R.id.txtBeginEndTime).getText().toString().matches("\\d{4}年\\d\\d月\\d\\d日-\\d{4}年\\d\\d月\\d\\d日"));
        assertEquals("1条", text(main, R.id.txtGatherCount).getText().toString());
        // Both seeded contacts, KM- and KS-, are counted as imported.
        assertEquals("2条", text(main, R.id.txtImportCount).getText().toString());
        assertEquals("1条", text(main, R.id.txtPostCount).getText().toString());
    }

    @Test
    public void changePasswordEndsSessionAndNewPasswordLogsIn() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        MainClickActivity main = openMe(phone);
        main.findViewById(R.id.llbtnChangePassword).performClick();
        // The request intent is kept so the result can be delivered back to main later.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.edtOldPassword)).setText("wrong-old");
        ((EditText) a.findViewById(R.id.edtPassword)).setText("secret2");
        ((EditText) a.findViewById(R.id.edtPasswordConfirmation)).setText("secret3");
        // Mismatched new passwords are rejected locally with an immediate toast.
        a.findViewById(R.id.txtbtnChange).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edtPasswordConfirmation)).setText("secret2");
        a.findViewById(R.id.txtbtnChange).performClick();
        // A wrong old password reaches the server and fails there.
        waitForToast("修改失败");

        ((EditText) a.findViewById(R.id.edtOldPassword)).setText("secret1");
        a.findViewById(R.id.txtbtnChange).performClick();
        waitForToast("修改成功");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Delivering RESULT_OK to main makes it clear the saved token and finish.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // The default "x" tells a missing key apart from one that was cleared to an empty string.
        assertEquals("", new SPUtils(main).getValue("key_userauth", "x"));
        assertTrue(main.isFinishing());
        // The server now accepts the new password.
        assertTrue(post("/users/login", "phone", phone, "password", "secret2", "deviceid", "x").contains("\"msg\":1"));
    }

    @Test
    public void logoutLeadsToLogin() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        MainClickActivity main = openMe(phone);
        main.findViewById(R.id.txtbtnLogout).performClick();
        // Logout restarts MainClickActivity, which, with the session gone, goes on to
        // LoginActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        MainClickActivity restarted = Robolectric.buildActivity(MainClickActivity.class, next).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearDataRemovesRowsAndImportedContacts() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        gatherOneRowAndImportContacts();
        MainClickActivity main = openMe(phone);
        assertEquals("1条", text(main, R.id.txtGatherCount).getText().toString());
        main.findViewById(R.id.llbtnClearData).performClick();
        // The confirm button is found by id on the newest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtbtnConfirm).performClick();
        waitFor(() -> "0条".equals(text(main, R.id.txtGatherCount).getText().toString())
                && "0条".equals(text(main, R.id.txtImportCount).getText().toString()));
        // "K%" matches both seeded contacts, and none remain.
        assertEquals(0, ContentUtils.getContactByLike(main, "K%").getCount());
    }

    @Test
    public void versionCheckDownloadsAndOpensInstaller() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // Allows package installs, so the downloaded APK can reach the installer intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainClickActivity main = openMe(phone);
        // The version line offers 1.0.1 once the check has answered.
        waitFor(() -> text(main, R.id.txtVersion).getText().toString().contains("可升级到 1.0.1"));
        main.findViewById(R.id.llbtnVersion).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("https://www.vendor.example/pintuankeyuan_2.apk", start.getStringExtra("url"));
        // Runs the download that the update service was started for.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is opened with ACTION_VIEW and the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Not higher than the installed version: nothing is offered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        MainClickActivity current = openMe(phone);
        current.findViewById(R.id.llbtnVersion).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactSupportDialsAgencyPhone() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        MainClickActivity main = openMe(phone);
        main.findViewById(R.id.llbtnService).performClick();
        ServiceActivity s = Robolectric.buildActivity(ServiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("拼团客源总部", text(s, R.id.txtAgencyName).getText().toString());
        // a title bar given no "更多" listener shows none
        assertEquals(android.view.View.GONE, s.findViewById(R.id.llbtnAlert).getVisibility());
        s.findViewById(R.id.txtbtnCall).performClick();
        Intent dial = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills the dialer with the agency number; it does not place the call.
        assertEquals("tel:400-800-1234", dial.getDataString());
    }
}

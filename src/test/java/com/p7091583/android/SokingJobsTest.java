package com.p7091583.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.p7091583.android.activity.DistrictSelectActivity;
import com.p7091583.android.activity.MainClickActivity;
import com.p7091583.android.activity.SokingActivity;
import com.p7091583.android.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.sharedpreferences.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SokingJobsTest extends AppTestBase {

    /** A new account, granted activation and soking auth by the test if asked, logged in; the soking screen open. */
    private static SokingActivity open(boolean grant) throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        if (grant) {
            post("/_test/grant", "phone", phone, "activate", "1", "soking_auth", "1");
        }
        String login = post("/users/login", "phone", phone, "password", "secret1", "deviceid", "x");
        SPUtils sp = new SPUtils(RuntimeEnvironment.getApplication());
        sp.setValue("key_user_id", Long.parseLong(login.replaceAll(".*\"user_id\":(\\d+).*", "$1")));
        sp.setValue("key_userauth", login.replaceAll(".*\"userauth\":\"([^\"]*)\".*", "$1"));
        Robolectric.buildActivity(MainClickActivity.class).setup();
        waitFor(() -> StorageUtils.getInstance().user.phone.equals(phone));
        return Robolectric.buildActivity(SokingActivity.class).setup().get();
    }

    private static List<TextView> rows(Activity a, int textId) {
        List<TextView> out = new ArrayList<>();
        RecyclerView list = a.findViewById(R.id.rclvList);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i).findViewById(textId));
        }
        return out;
    }

    private static TextView row(Activity a, String name) {
        for (TextView t : rows(a, R.id.txtName)) {
            if (t.getText().toString().equals(name)) {
                return t;
            }
        }
        return null;
    }

    /** Taps buttonId on the soking screen, picks names in the district screen it starts, and hands its result back. */
    private static void pick(SokingActivity s, int buttonId, String... names) {
        s.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
        DistrictSelectActivity d = Robolectric.buildActivity(DistrictSelectActivity.class, started.intent).setup().get();
        for (String name : names) {
            waitFor(() -> row(d, name) != null);
            ((View) row(d, name).getParent()).performClick();
        }
        assertTrue(d.isFinishing());
        shadowOf(s).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    private static void search(SokingActivity s, String className, int count) {
        Spinner spinner = s.findViewById(R.id.spnSokingclass);
        waitFor(() -> spinner.getCount() > 0);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(className)) {
                spinner.setSelection(i);
            }
        }
        s.findViewById(R.id.txtbtnSearch).performClick();
        waitFor(() -> ((TextView) s.findViewById(R.id.txtShowMsg)).getText().toString().equals("共检索到" + count + "条信息")
                && rows(s, R.id.txtName).size() == count);
    }

    private static List<String> texts(Activity a, int id) {
        List<String> out = new ArrayList<>();
        for (TextView t : rows(a, id)) {
            out.add(t.getText().toString());
        }
        return out;
    }

    @Test
    public void searchListsItemsOfCityCountyAndClass() throws Exception {
        SokingActivity s = open(false);
        pick(s, R.id.llbtnSelectCity, "浙江省", "杭州市");
        assertEquals("杭州市", ((TextView) s.findViewById(R.id.txtSelectCity)).getText().toString());
        search(s, "餐厅", 3);
        assertEquals(List.of("外婆家(西溪店)", "新白鹿(文三店)", "知味观(湖滨店)"), texts(s, R.id.txtName));

        pick(s, R.id.llbtnSelectCounties, "西湖区");
        search(s, "餐厅", 2);
        search(s, "酒店", 1);
        assertEquals(List.of("西溪宾馆"), texts(s, R.id.txtName));
        // "all" goes back to the whole city
        pick(s, R.id.llbtnSelectCounties, RuntimeEnvironment.getApplication().getString(R.string.map_gather_select_district_all));
        search(s, "餐厅", 3);
    }
}

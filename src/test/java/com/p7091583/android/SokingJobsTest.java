/*
 * Robolectric tests of the soking search screen, run against the server. Each test registers a
 * fresh account with the AppTestBase helpers and can give it grants through the test grant
 * endpoint. It then logs in, opens the soking screen from the main screen, picks a city and county
 * in the district screen and chooses a class in the spinner before searching. The tests check the
 * listed rows, the masking of phone numbers, contact import and clearing, the SMS intent, and the
 * refusals shown before a city is chosen.
 */
package com.p7091583.android;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.content.ContentUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// tall enough to show every row of a search
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class SokingJobsTest extends AppTestBase {

    /** A new account, given the test's own grants if any, logged in; the soking screen open. */
    private static SokingActivity open(String... grants) throws Exception {
        // A new number on every call, so each test and each loop iteration registers its own
        // account and no grants carry over.
        String phone = newPhone();
        registerAccount(phone, "secret1");
        if (grants.length > 0) {
            // The grant request takes key/value pairs: "phone" and the number, then the caller's
            // pairs. For example, open("activate", "1", "soking_auth", "1") gives six entries.
            String[] args = new String[grants.length + 2];
            args[0] = "phone";
            args[1] = phone;
            System.arraycopy(grants, 0, args, 2, grants.length);
            post("/_test/grant", args);
        }
        MainClickActivity main = openMain(phone, "secret1");
        // The main screen fills in its entries after it opens, so the soking entry is awaited
        // before it is tapped.
        waitFor(() -> find(main, "超级搜客") != null);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ((View) find(main, "超级搜客").getParent()).performClick();
        // The loop above drained every earlier start, so the next started intent is the one this
        // click fired.
        Intent soking = shadowOf(main).getNextStartedActivity();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        // setup() takes the activity through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(SokingActivity.class, soking).setup().get();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; null if
     * none matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        // The instanceof test sits in the loop condition, so a leaf view runs no iterations.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /**
     * One view per row that the RecyclerView has laid out, in screen order; rows scrolled off are
     * not children and are not counted.
     */
    private static List<TextView> rows(Activity a, int textId) {
        List<TextView> out = new ArrayList<>();
        RecyclerView list = a.findViewById(R.id.rclvList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // findViewById gives null for a row that lacks textId, and that null is added as it
            // is.
            out.add(list.getChildAt(i).findViewById(textId));
        }
        return out;
    }

    /** Taps buttonId on the soking screen, picks names in the district screen it starts, and hands its result back. */
    private static void pick(SokingActivity s, int buttonId, String... names) {
        s.findViewById(buttonId).performClick();
        // The tap starts the district screen for a result, so its intent is taken from the
        // for-result queue.
        ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
        DistrictSelectActivity d = Robolectric.buildActivity(DistrictSelectActivity.class, started.intent).setup().get();
        // Each name is one level deeper in the tree, e.g. "浙江省" and then "杭州市"; each list loads
        // after the previous tap, hence the wait.
        for (String name : names) {
            waitFor(() -> find(d, name) != null);
            ((View) find(d, name).getParent()).performClick();
        }
        // The last pick must close the district screen, or there is no result to hand back.
        assertTrue(d.isFinishing());
        // The district screen's result code and intent are delivered to the soking screen, as the
        // framework would deliver them to onActivityResult.
        shadowOf(s).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    private static void search(SokingActivity s, String className, int count) {
        Spinner spinner = s.findViewById(R.id.spnSokingclass);
        // The class list arrives from the server after the screen opens; an empty spinner would
        // select nothing.
        waitFor(() -> spinner.getCount() > 0);
        // All positions are scanned, so if a class name appeared twice the last match would be the
        // one selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(className)) {
                spinner.setSelection(i);
            }
        }
        s.findViewById(R.id.txtbtnSearch).performClick();
        // Both conditions must hold: the summary must read the count (e.g. "共检索到4条信息"), and that
        // many rows must be laid out.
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
        SokingActivity s = open();
        // the whole district tree is fetched once for the session
        waitFor(() -> StorageUtils.getInstance().sokingDistrictBean.counties.size() == 7);
        // The session's district tree holds 4 cities and 7 counties; the counties are awaited
        // first because they are fetched with the tree.
        assertEquals(4, StorageUtils.getInstance().sokingDistrictBean.cities.size());
        pick(s, R.id.llbtnSelectCity, "浙江省", "杭州市");
        assertEquals("杭州市", ((TextView) s.findViewById(R.id.txtSelectCity)).getText().toString());
        // With only the city set, the whole city is searched: 4 restaurants.
        search(s, "餐厅", 4);
        // Rows come back in server order, not sorted on screen.
        assertEquals(List.of("外婆家(西溪店)", "新白鹿(文三店)", "知味观(湖滨店)", "楼外楼"), texts(s, R.id.txtName));

        // Picking a county narrows the same class from 4 rows to 2; the hotel class has 1 row
        // there.
        pick(s, R.id.llbtnSelectCounties, "西湖区");
        search(s, "餐厅", 2);
        search(s, "酒店", 1);
        assertEquals(List.of("西溪宾馆"), texts(s, R.id.txtName));
        // "all" goes back to the whole city
        pick(s, R.id.llbtnSelectCounties, RuntimeEnvironment.getApplication().getString(R.string.map_gather_select_district_all));
        search(s, "餐厅", 4);
    }

    @Test
    public void phonesMaskedUnlessActivatedWithSokingAuth() throws Exception {
        // a new user, and one granted soking auth on an account never activated
        for (String[] grants : new String[][]{{}, {"soking_auth", "1"}}) {
            // The first pass has no grants; the second has soking_auth on an account that is not
            // activated. Both must see the same masked view.
            SokingActivity s = open(grants);
            pick(s, R.id.llbtnSelectCity, "浙江省", "杭州市");
            pick(s, R.id.llbtnSelectCounties, "西湖区");
            search(s, "餐厅", 2);
            // A mobile keeps its first three and last four digits (13912340001 becomes
            // 139****0001), and a landline keeps its area code and two digits. Each masked number
            // ends with ';'.
            assertEquals(List.of("0571-88******;", "139****0001;0571-88******;"), texts(s, R.id.txtPhone));
            for (int button : new int[]{R.id.llbtnImportBook, R.id.llbtnSendSMS}) {
                // The toast is cleared before each click, so the check reads this click's toast
                // and not the previous one's.
                ShadowToast.reset();
                s.findViewById(button).performClick();
                assertEquals("您的帐号未激活或已过期，请先激活。", ShadowToast.getTextOfLatestToast());
            }
        }
        SokingActivity s = open("activate", "1", "soking_auth", "1");
        pick(s, R.id.llbtnSelectCity, "浙江省", "杭州市");
        pick(s, R.id.llbtnSelectCounties, "西湖区");
        search(s, "餐厅", 2);
        // Activation plus soking_auth shows full numbers, joined by ';' with no trailing
        // separator.
        assertEquals(List.of("0571-88001001", "13912340001;0571-88001002"), texts(s, R.id.txtPhone));
    }

    @Test
    public void importSkipsDuplicatesClearRemovesAndSmsTakesMobiles() throws Exception {
        SokingActivity s = open("activate", "1", "soking_auth", "1");
        // Alice already holds one of the listed mobiles, so importing that number counts as a
        // duplicate.
        ContentUtils.insertPhone(s, "Alice", "13912340002");
        pick(s, R.id.llbtnSelectCity, "浙江省", "杭州市");
        search(s, "餐厅", 4);

        s.findViewById(R.id.llbtnImportBook).performClick();
        waitForToast("通讯录导入完毕");
        // Four contacts imported and one duplicate: 5 numbers over the 4 rows, one of them
        // Alice's.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("4个成功，0个失败，1个重复"));
        // Imported contacts are named with the KS- prefix, and the LIKE pattern counts exactly
        // those.
        assertEquals(4, contacts("KS-%"));
        assertEquals(1, contacts("KS-新白鹿(文三店)2"));
        ShadowToast.reset();
        s.findViewById(R.id.llbtnImportBook).performClick();
        waitForToast("通讯录导入完毕");
        // A second import finds all 5 numbers already present.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("0个成功，0个失败，5个重复"));

        while (shadowOf(s).getNextStartedActivity() != null) ;
        s.findViewById(R.id.llbtnSendSMS).performClick();
        Intent sms = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only mobiles go into the SMS recipients; landlines are left out and each number ends
        // with ';'.
        assertEquals(Uri.parse("smsto:13912340001;13912340002;"), sms.getData());

        s.findViewById(R.id.llbtnClearBook).performClick();
        // Clearing asks for confirmation in a dialog, and nothing is removed until confirm is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtbtnConfirm).performClick();
        waitForToast("删除成功");
        assertEquals(0, contacts("KS-%"));
        // Clearing removes only the KS- contacts; the contact added before the import stays.
        assertEquals(1, contacts("Alice"));
    }

    @Test
    public void searchRefusedBeforeCategoryAndCity() throws Exception {
        SokingActivity s = open();
        // no city chosen (and the categories may not have arrived yet)
        s.findViewById(R.id.txtbtnSearch).performClick();
        // With no city chosen, search is refused whether or not the categories have arrived.
        assertEquals("请先选择分类、城市和区（县）", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.llbtnSelectCounties).performClick();
        assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
        // The refused county tap must not start the district screen.
        assertNull(shadowOf(s).getNextStartedActivityForResult());

        Spinner spinner = s.findViewById(R.id.spnSokingclass);
        // Five classes are awaited so that index 1 exists before it is selected.
        waitFor(() -> spinner.getCount() == 5);
        spinner.setSelection(1);
        ShadowToast.reset();
        // This is the other search control on the screen; it gives the same refusal because a
        // class alone is not enough.
        s.findViewById(R.id.llbtnSearch).performClick();
        assertEquals("请先选择分类、城市和区（县）", ShadowToast.getTextOfLatestToast());
        // The summary stays empty, so no search ran.
        assertEquals("", ((TextView) s.findViewById(R.id.txtShowMsg)).getText().toString());

        // Offline, the province screen still ends its wait, with nothing listed.
        offline();
        s.findViewById(R.id.llbtnSelectCity).performClick();
        Robolectric.buildActivity(DistrictSelectActivity.class, shadowOf(s).getNextStartedActivityForResult().intent).setup();
        // Success means the district screen's loading dialog closes even though the request fails.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}

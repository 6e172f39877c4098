/*
 * Drives the gathered-data screen from start to finish under Robolectric. Each test registers a
 * fresh account and seeds four gathered rows into the app's local database. It then walks from the
 * launcher through the gather hub to the show screen, and exercises filtering, CSV export, contact
 * import, group SMS, clearing and the activation gate. open builds that path and returns the show
 * activity once its map spinner has an adapter. search is the shared step: it sets the filters,
 * runs a search and returns the listed names after checking them against both the count label and
 * the RecyclerView. The static main field keeps the launcher from the latest open so a test can
 * come back to its Me tab.
 */
package com.p7091583.android;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.p7091583.android.activity.GatherActivity;
import com.p7091583.android.activity.GatherShowActivity;
import com.p7091583.android.activity.MainClickActivity;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.db.DBHelper;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.widget.MyAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zf.tools.toolslibrary.content.ContentUtils;
import zf.tools.toolslibrary.sqlite.DBAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GatherShowJobsTest extends AppTestBase {
    /**
     * Toast expected when an account that is not activated taps import, SMS or export.
     */
    private static final String NOT_ACTIVATED = "您的帐号未激活或已过期，请先激活。";
    /**
     * Assigned by every open call. importAddsNewNumbersAsKmContactsAndMeTabCountsThem reads it to
     * tap the Me tab on the same launcher, so it is valid only after open has run.
     */
    private static MainClickActivity main;

    /** Stores a gathered row the way GatherMapActivity does. */
    private static void row(String maptype, String keyword, String name, String address, String phone, int mobile, int fixed) throws Exception {
        // Fields are filled directly; ismobile and isfixed are what the phone-type radio filter
        // keys on, independent of the number text.
        MapItemBean b = new MapItemBean();
        b.maptype = maptype;
        b.keyword = keyword;
        b.name = name;
        b.address = address;
        b.phone = phone;
        b.hintPhone = phone;
        b.ismobile = mobile;
        b.isfixed = fixed;
        // Counts the ';'-separated numbers, e.g. "0571-1234;13900000002" gives 2 and "13900000001"
        // gives 1.
        b.phonesplitcount = phone.split(";").length;
        b.searchtime = System.currentTimeMillis();
        // Each call opens a new adapter over the app's own DBHelper, so the show screen reads
        // these rows from the same database.
        new DBAdapter<>(new DBHelper(RuntimeEnvironment.getApplication()), MapItemBean.class).insert(b);
    }

    /** A new user (activated when asked, with the AMap grant) with four gathered rows opens "total gathered" from the hub. */
    private static GatherShowActivity open(String phone, boolean activate) throws Exception {
        registerAccount(phone, "secret1");
        // Only MAP_GAODEDITU is granted. The filter test expects the map spinner to list only that
        // map with its 3 rows, while the MAP_TENGXUNDITU row still appears under the all-maps
        // choice.
        post("/_test/grant", "phone", phone, "mapcodes", "MAP_GAODEDITU");
        // Activation is a separate grant, so importSmsAndExportNeedAnActivatedAccount can run with
        // an account that is not activated.
        if (activate) post("/_test/grant", "phone", phone, "activate", "1");
        // Rows: two restaurants and one hotel on the granted map, one hotel on the other map. Shop
        // B carries one fixed and one mobile number, flagged both ways.
        row("MAP_GAODEDITU", "餐厅", "Shop A", "Road 1", "13900000001", 1, 0);
        row("MAP_GAODEDITU", "餐厅", "Shop B", "Road 2", "0571-1234;13900000002", 1, 1);
        row("MAP_GAODEDITU", "酒店", "Hotel C", "Lake Road", "0571-5678", 0, 1);
        row("MAP_TENGXUNDITU", "酒店", "Hotel D", "Hill 9", "13900000004", 1, 0);
        main = openMain(phone, "secret1");
        main.findViewById(R.id.llGeneralize).performClick();
        // The hub is built from the intent the launcher recorded when llGeneralize was clicked.
        GatherActivity hub = Robolectric.buildActivity(GatherActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Tapping before the gather count is filled would reach a hub that has not finished
        // loading.
        waitFor(() -> ((TextView) hub.findViewById(R.id.txtGatherCount)).getText().length() > 0);
        hub.findViewById(R.id.llbtnGatherCount).performClick();
        GatherShowActivity show = Robolectric.buildActivity(GatherShowActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // The map spinner gets its adapter only after loading, so returning earlier would leave
        // entries empty.
        waitFor(() -> ((Spinner) show.findViewById(R.id.spnMap)).getAdapter() != null);
        return show;
    }

    /**
     * Reads the spinner's adapter items in order as strings; every item must be a String or the
     * cast fails.
     */
    private static List<String> entries(GatherShowActivity a, int spinner) {
        Spinner s = (Spinner) a.findViewById(spinner);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) out.add((String) s.getAdapter().getItem(i));
        return out;
    }

    /** Searches with the given filters; returns the names listed, checked against the count shown. */
    private static String search(GatherShowActivity a, int map, int keyword, int phoneType, String text) {
        ((Spinner) a.findViewById(R.id.spnMap)).setSelection(map);
        ((Spinner) a.findViewById(R.id.spnKeyword)).setSelection(keyword);
        // phoneType is a radio button id; clicking it selects that filter.
        a.findViewById(phoneType).performClick();
        ((EditText) a.findViewById(R.id.edtKeyword)).setText(text);
        TextView count = (TextView) a.findViewById(R.id.txtSearchCount);
        // Blanking the count first lets the wait below see only this search's result, not the
        // previous one.
        count.setText("");
        // Runs the pending spinner selection callbacks before the search button is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(R.id.txtbtnSearch).performClick();
        waitFor(() -> count.getText().length() > 0);
        List<String> names = new ArrayList<>();
        // Names come from every attached ListFragment, in item order.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListFragment) for (Object item : ((ListFragment<?>) f).getItems()) names.add(((MapItemBean) item).name);
        }
        // The label must read 搜索出N个 with N equal to the names collected, and the RecyclerView must
        // hold the same number of items.
        assertEquals("搜索出" + names.size() + "个", count.getText().toString());
        assertEquals(names.size(), ((RecyclerView) a.findViewById(R.id.rclvList)).getAdapter().getItemCount());
        // Comma-joined without spaces, e.g. "Shop A,Shop B".
        return String.join(",", names);
    }

    @Test
    public void filterByMapKeywordPhoneTypeAndText() throws Exception {
        // Searching works without activation.
        GatherShowActivity a = open(newPhone(), false);
        assertEquals("[所有地图, 高德地图（3）]", entries(a, R.id.spnMap).toString());
        // Keyword counts cover all four rows, including the row on the ungranted map.
        assertEquals("[所有关键词, 酒店（2）, 餐厅（2）]", entries(a, R.id.spnKeyword).toString());
        // Index 0 on both spinners means all, so every row is listed in insertion order.
        assertEquals("Shop A,Shop B,Hotel C,Hotel D", search(a, 0, 0, R.id.rdoPhoneAll, ""));
        assertEquals("Shop A,Shop B,Hotel C", search(a, 1, 0, R.id.rdoPhoneAll, ""));
        // Map 1 is the granted map and keyword 2 is 餐厅, which leaves Shop A and Shop B.
        assertEquals("Shop A,Shop B", search(a, 1, 2, R.id.rdoPhoneAll, ""));
        // Of those two, only Shop B has isfixed=1.
        assertEquals("Shop B", search(a, 1, 2, R.id.rdoPhoneFixed, ""));
        // The mobile filter takes rows with ismobile=1: Shop A, Shop B and Hotel D.
        assertEquals("Shop A,Shop B,Hotel D", search(a, 0, 0, R.id.rdoPhoneMobile, ""));
        assertEquals("Hotel C,Hotel D", search(a, 0, 1, R.id.rdoPhoneAll, ""));
        // "road" matches "Road 1", "Road 2" and "Lake Road" regardless of case, while "Hill 9" is
        // left out.
        assertEquals("Shop A,Shop B,Hotel C", search(a, 0, 0, R.id.rdoPhoneAll, "road"));
    }

    /**
     * Clicks confirm on the newest dialog; if that dialog is not a MyAlertDialog, the cast throws.
     */
    private static void confirm() {
        ((MyAlertDialog) ShadowDialog.getLatestDialog()).txtbtnConfirm.performClick();
    }

    @Test
    public void exportWritesOneLinePerRowAndSharesIt() throws Exception {
        // The first export click comes before any search and must only prompt for one.
        GatherShowActivity a = open(newPhone(), true);
        a.findViewById(R.id.llbtnExportData).performClick();
        assertEquals("请先搜索采集信息", ShadowToast.getTextOfLatestToast());
        search(a, 1, 0, R.id.rdoPhoneAll, "");
        a.findViewById(R.id.llbtnExportData).performClick();
        // Without mounted external storage, export stops with a toast.
        assertEquals("您没有SD卡无法导出", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.llbtnExportData).performClick();
        // The three rows of the granted map are exported.
        waitForToast("导出成功，共导出3个");
        // The started activity wraps the ACTION_SEND intent in EXTRA_INTENT, which is how a
        // chooser carries its target.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A single export leaves exactly one file in this directory under external storage.
        File[] files = new File(Environment.getExternalStorageDirectory(), "com.p7091583.android/exportdata").listFiles();
        assertEquals(1, files.length);
        // File name is KYGJ_ followed by eight digits, an underscore, six digits and .csv.
        assertTrue(files[0].getName(), files[0].getName().matches("KYGJ_\\d{8}_\\d{6}\\.csv"));
        // The shared stream must be the FileProvider URI for the written file under that
        // authority.
        assertEquals(FileProvider.getUriForFile(a, "com.p7091583.android.fileProvider", files[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // No header line. Each line is name, numbers and address, with ';' after every number, so
        // "0571-1234;13900000002" becomes "0571-1234;13900000002;".
        assertEquals(Arrays.asList("Shop A,13900000001;,Road 1", "Shop B,0571-1234;13900000002;,Road 2", "Hotel C,0571-5678;,Lake Road"),
                Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void importAddsNewNumbersAsKmContactsAndMeTabCountsThem() throws Exception {
        GatherShowActivity a = open(newPhone(), true);
        // Pre-inserting Shop B's mobile number under another name makes it count as a duplicate.
        ContentUtils.insertPhone(a, "Friend", "13900000002");
        search(a, 0, 0, R.id.rdoPhoneAll, "");
        a.findViewById(R.id.llbtnImportBook).performClick();
        waitForToast("通讯录导入完毕");
        // Four rows carry five numbers; one is already in contacts, so four are added and one is
        // reported as a duplicate.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("4个成功，0个失败，1个重复"));
        assertEquals(1, contacts("KM-Shop B1"));
        // "KM-%" is a LIKE pattern covering every contact the import created.
        assertEquals(4, contacts("KM-%"));

        main.findViewById(R.id.llMe).performClick();
        // The Me tab's import count reflects the four KM- contacts.
        waitFor(() -> "4条".equals(((TextView) main.findViewById(R.id.txtImportCount)).getText().toString()));
    }

    @Test
    public void groupSmsGoesToTheMobileNumbersOnly() throws Exception {
        GatherShowActivity a = open(newPhone(), true);
        search(a, 0, 0, R.id.rdoPhoneAll, "");
        a.findViewById(R.id.llbtnSendSMS).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only numbers from rows with ismobile=1 are kept (Shop A, Shop B's second number, Hotel
        // D), each followed by ';'.
        assertEquals("smsto:13900000001;13900000002;13900000004;", sms.getData().toString());

        // Only a fixed line found: no messaging app comes up, and the wait ends.
        search(a, 0, 0, R.id.rdoPhoneAll, "Lake");
        // "Lake" leaves only Hotel C, whose single number is fixed.
        a.findViewById(R.id.llbtnSendSMS).performClick();
        assertEquals("没有可发信息的号码", ShadowToast.getTextOfLatestToast());
        // The progress dialog raised by the click must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void clearImportedContactsAndGatheredRows() throws Exception {
        GatherShowActivity a = open(newPhone(), true);
        search(a, 0, 0, R.id.rdoPhoneAll, "");
        a.findViewById(R.id.llbtnImportBook).performClick();
        waitForToast("通讯录导入完毕");
        // With no prior contacts, all five numbers are imported.
        assertEquals(5, contacts("KM-%"));

        // With a search result, the contacts and rows of that result go.
        search(a, 0, 0, R.id.rdoPhoneAll, "Shop");
        a.findViewById(R.id.llbtnClearBook).performClick();
        confirm();
        waitForToast("删除成功");
        // "Shop" matches Shop A (one number) and Shop B (two), so three contacts go and Hotel C's
        // and Hotel D's remain.
        assertEquals(2, contacts("KM-%"));
        a.findViewById(R.id.llbtnClearData).performClick();
        confirm();
        waitForToast("清空当前搜索出的采集数据成功");
        waitFor(() -> "搜索出0个".equals(((TextView) a.findViewById(R.id.txtSearchCount)).getText().toString()));
        // Only the two hotel rows remain in the database.
        assertEquals(2, storedRows());

        // Without one, all imported contacts and all rows go.
        ShadowToast.reset();
        // The search now lists nothing, so this clear applies to every imported contact.
        a.findViewById(R.id.llbtnClearBook).performClick();
        confirm();
        waitForToast("删除成功");
        assertEquals(0, contacts("KM-%"));
        a.findViewById(R.id.llbtnClearData).performClick();
        // The confirm dialog's message names clearing all data before confirm is pressed.
        assertEquals("确定要清空所有采集数据吗？", ((MyAlertDialog) ShadowDialog.getLatestDialog()).msg);
        confirm();
        waitForToast("清空所有采集数据成功");
        assertEquals(0, storedRows());
        // The map spinner label is refreshed to a zero count after the rows are gone.
        waitFor(() -> entries(a, R.id.spnMap).contains("高德地图（0）"));
    }

    @Test
    public void importSmsAndExportNeedAnActivatedAccount() throws Exception {
        // The account is not activated.
        GatherShowActivity a = open(newPhone(), false);
        search(a, 0, 0, R.id.rdoPhoneAll, "");
        for (int button : new int[]{R.id.llbtnImportBook, R.id.llbtnSendSMS, R.id.llbtnExportData}) {
            // Each button's toast is checked on its own, so the earlier one is cleared first.
            ShadowToast.reset();
            a.findViewById(button).performClick();
            assertEquals(NOT_ACTIVATED, ShadowToast.getTextOfLatestToast());
        }
        // Idling runs any queued work before checking that nothing started and no contacts were
        // imported.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertEquals(0, contacts("KM-%"));
    }
}

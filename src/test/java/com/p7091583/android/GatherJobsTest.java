/*
 * Robolectric tests of map gathering: the district picker, the gathering hub, and the two
 * gathering screens, `GatherMapActivity` and `GatherMapToSokingActivity`. `pick` drives
 * `DistrictSelectActivity` one level at a time and returns its result intent. `openHub` logs in
 * and opens `GatherActivity` from the main screen. `openAMap` opens the first hub tile and feeds
 * it a city picked by `pick`. Outcomes are judged through the local rows counted by `storedRows`,
 * the server log, page-request counts and toasts. Rows are cleared through `DBAdapter` where a
 * test needs a fresh start. Limits and grants are set per account with `/_test/grant`.
 */
package com.p7091583.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.p7091583.android.activity.DistrictSelectActivity;
import com.p7091583.android.activity.GatherActivity;
import com.p7091583.android.activity.GatherMapActivity;
import com.p7091583.android.activity.GatherMapToSokingActivity;
import com.amap.api.maps2d.MapView;
import com.p7091583.android.activity.GatherShowActivity;
import com.p7091583.android.activity.MainClickActivity;
import com.p7091583.android.activity.WebActivity;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.db.DBHelper;
import com.p7091583.android.utils.StorageUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import zf.tools.toolslibrary.sqlite.DBAdapter;
import com.p7091583.android.bean.DistrictBean;
import com.p7091583.android.fragment.ListFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GatherJobsTest extends AppTestBase {

    /**
     * Returns the first fragment that is a `ListFragment`, failing the test if there is none. The
     * element type is unchecked and taken from the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T> ListFragment<T> listOf(android.support.v4.app.FragmentActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListFragment) return (ListFragment<T>) f;
        }
        throw new AssertionError("no list");
    }

    /** Picks province, city (and district) in the picker as GatherMapActivity starts it; returns the result. */
    private static Intent pick(String level, String adcode, String... names) {
        // These extras match what the gathering screen sends. `level` sets the first level listed,
        // and `adcode` names its parent area.
        Intent start = new Intent().putExtra("level", level).putExtra("mapcode", "MAP_GAODEDITU").putExtra("adcode", adcode);
        DistrictSelectActivity picker = Robolectric.buildActivity(DistrictSelectActivity.class, start).setup().get();
        // Each name selects one level, from province down. When several rows match, the loop keeps
        // the last one.
        for (String name : names) {
            RecyclerView list = rows(picker.getWindow().getDecorView(), 1);
            List<DistrictBean> items = GatherJobsTest.<DistrictBean>listOf(picker).getItems();
            int position = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).name.equals(name)) position = i;
            }
            assertTrue(name + " listed", position >= 0);
            String picked = items.get(position).adcode;
            tapRow(list, position);
            // When the picker is still open, the test waits until the first listed item's
            // `paradcode` equals the code just picked. That is, it waits until the list shows the
            // children rather than the old level.
            if (!picker.isFinishing()) waitFor(() -> GatherJobsTest.<DistrictBean>listOf(picker).getItems().get(0).paradcode.equals(picked));
        }
        // Picking the last name must close the picker with its result.
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void districtPickerListsAMapDistricts() {
        // A city result carries its own adcode and its province's adcode as `paradcode`.
        Intent city = pick("province", "", "浙江省", "杭州市");
        assertEquals("杭州市", city.getStringExtra("name"));
        assertEquals("330100", city.getStringExtra("adcode"));
        assertEquals("330000", city.getStringExtra("paradcode"));
        Intent district = pick("district", "330100", "西湖区");
        assertEquals("330106", district.getStringExtra("adcode"));
        // Picking the `全部` entry returns an empty adcode.
        Intent all = pick("district", "330100", "全部");
        assertEquals("", all.getStringExtra("adcode"));
        // Started at city level, it lists the cities of the province it is given.
        assertEquals("330200", pick("city", "330000", "宁波市").getStringExtra("adcode"));
    }

    /** Opens the gathering hub from the bottom bar and waits for the user's map authorisation. */
    private static GatherActivity openHub(String phone) throws Exception {
        MainClickActivity main = openMain(phone, "secret1");
        // `todaycount` stays −1 until the login data is loaded, and gathering cannot start before
        // that.
        waitFor(() -> StorageUtils.getInstance().todaycount != -1);
        main.findViewById(R.id.llGeneralize).performClick();
        GatherActivity hub = Robolectric.buildActivity(GatherActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The hub fills its count text asynchronously.
        waitFor(() -> ((TextView) hub.findViewById(R.id.txtGatherCount)).getText().length() > 0);
        return hub;
    }

    /** Opens AMap gathering from the hub with the city picked in the district picker. */
    private static GatherMapActivity openAMap(GatherActivity hub, String keyword) {
        // The hub lists four tiles, and the first one opens AMap gathering.
        tapRow(rows(hub.getWindow().getDecorView(), 4), 0);
        GatherMapActivity gather = Robolectric.buildActivity(GatherMapActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        gather.findViewById(R.id.llbtnSelectCity).performClick();
        // The picker's result is delivered to the screen's pending request as the user's city
        // choice.
        shadowOf(gather).receiveResult(shadowOf(gather).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick("province", "", "浙江省", "杭州市"));
        ((EditText) gather.findViewById(R.id.edtKeyword)).setText(keyword);
        return gather;
    }

    @Test
    public void hubTilesOpenTheirScreens() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        GatherActivity hub = openHub(phone);
        // A newly registered account has gathered nothing.
        assertEquals("0", ((TextView) hub.findViewById(R.id.txtGatherCount)).getText().toString());
        RecyclerView tiles = rows(hub.getWindow().getDecorView(), 4);
        tapRow(tiles, 0);
        Intent amap = shadowOf(hub).getNextStartedActivity();
        assertEquals("MAP_GAODEDITU", amap.getStringExtra("mapcode"));
        // With no grants, `mapauth` is an empty JSON array.
        assertEquals("[]", amap.getStringExtra("mapauth"));
        tapRow(tiles, 1);
        assertEquals(WebActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        tapRow(tiles, 2);
        assertEquals("腾讯地图 系统升级中，敬请期待！", ShadowToast.getTextOfLatestToast());
        hub.findViewById(R.id.llbtnGatherCount).performClick();
        assertEquals(GatherShowActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.llbtnHelp).performClick();
        assertEquals("http://www.appmaker.example/bangzhuzhongxin.html", shadowOf(hub).getNextStartedActivity().getStringExtra("url"));
    }

    /** Taps row position of the results and returns the phone it shows. */
    private static String tapAndReadPhone(RecyclerView list, int position) {
        tapRow(list, position);
        // Reads the phone from the bound row after the tap.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtPhone)).getText().toString();
    }

    @Test
    public void gatherWithoutGrantShowsMaskedPhonesStoresNothingAndResumes() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        GatherMapActivity gather = openAMap(openHub(phone), "餐厅");
        // Splitting with limit −1 keeps trailing empty parts, so the length is the number of
        // `postitem` requests plus one. The same count is compared at the end.
        int posts = serverLog().split("/maps/postitem", -1).length;
        gather.findViewById(R.id.txtbtnStartGather).performClick();
        // The run is tapped again once eleven result rows are listed, and the test then waits for
        // the end-of-search toast.
        RecyclerView list = rows(gather.getWindow().getDecorView(), 11);
        gather.findViewById(R.id.txtbtnStartGather).performClick();
        waitForToast("搜索结束");
        String shown = tapAndReadPhone(list, 0);
        assertTrue(shown, shown.contains("****"));

        // A visit to the gathered data screen (导出) and back leaves the phones masked.
        gather.findViewById(R.id.txtbtnExport).performClick();
        // The pause, start, pause and resume calls replay leaving for the data screen and coming
        // back.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(gather);
        GatherShowActivity show = Robolectric.buildActivity(GatherShowActivity.class, shadowOf(gather).getNextStartedActivity()).setup().get();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(show);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(gather);

        // Started again with the same keyword and city, it resumes at the saved page.
        int pagesAsked = pageRequests("2");
        ShadowToast.reset();
        gather.findViewById(R.id.txtbtnStartGather).performClick();
        waitForToast("搜索结束，本次");
        assertTrue(pageRequests("2") > pagesAsked);
        String again = tapAndReadPhone(list, list.getAdapter().getItemCount() - 1);
        assertTrue(again, again.contains("****"));
        // Without a grant, nothing is stored locally and nothing new is posted to the server.
        assertEquals(0, storedRows());
        assertEquals(posts, serverLog().split("/maps/postitem", -1).length);
    }

    @Test
    public void startIsRefusedWithoutCountCityKeywordOrQuota() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        Intent start = new Intent().putExtra("title", "高德地图").putExtra("mapcode", "MAP_GAODEDITU").putExtra("mapauth", "[]");
        // This screen is started without opening the hub first, before any login data is loaded,
        // and is refused with the init error.
        GatherMapActivity early = Robolectric.buildActivity(GatherMapActivity.class, start).setup().get();
        early.findViewById(R.id.txtbtnStartGather).performClick();
        assertEquals(early.getString(R.string.error_info_init), ShadowToast.getTextOfLatestToast());

        GatherMapActivity gather = openAMap(openHub(phone), "");
        gather.findViewById(R.id.txtbtnStartGather).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        GatherMapActivity noCity = Robolectric.buildActivity(GatherMapActivity.class, start).setup().get();
        ((EditText) noCity.findViewById(R.id.edtKeyword)).setText("餐厅");
        noCity.findViewById(R.id.txtbtnStartGather).performClick();
        assertEquals("请先选择城市和区（县）", ShadowToast.getTextOfLatestToast());

        // A daily search count of 0 leaves no quota, so the next start is refused.
        post("/_test/grant", "phone", phone, "todaysearchcount", "0");
        GatherMapActivity over = openAMap(openHub(phone), "餐厅");
        over.findViewById(R.id.txtbtnStartGather).performClick();
        assertEquals(over.getString(R.string.map_gather_todaycount_over), ShadowToast.getTextOfLatestToast());

        // A map code with no map classes opens both gathering screens without a map; its picker lists nothing.
        Intent noMap = new Intent().putExtra("title", "腾讯地图").putExtra("mapcode", "MAP_TENGXUNDITU").putExtra("mapauth", "[]");
        // The same checks run on both gathering screens.
        for (Class<? extends Activity> screen : Arrays.asList(GatherMapActivity.class, GatherMapToSokingActivity.class)) {
            Activity a = Robolectric.buildActivity(screen, noMap).setup().get();
            assertFalse(a.findViewById(R.id.swcOpenMapView).isEnabled());
            a.findViewById(R.id.llbtnSelectCity).performClick();
            DistrictSelectActivity picker = Robolectric.buildActivity(DistrictSelectActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
            assertEquals(0, GatherJobsTest.<DistrictBean>listOf(picker).getItemCount());
        }
    }

    @Test
    public void gatherWithGrantPostsAndStoresEachPhoneOnce() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        // The grant both activates the account and authorises the AMap code, so results are posted
        // and stored.
        post("/_test/grant", "phone", phone, "activate", "1", "mapcodes", "MAP_GAODEDITU");
        GatherActivity hub = openHub(phone);
        GatherMapActivity gather = openAMap(hub, "餐厅");
        ((android.widget.Switch) gather.findViewById(R.id.swcOpenMapView)).setChecked(true);
        gather.findViewById(R.id.txtbtnStartGather).performClick();
        waitForToast("搜索结束");
        int stored = storedRows();
        assertTrue(stored > 10);
        // The total count shown equals the rows stored locally.
        assertEquals(String.valueOf(stored), ((TextView) gather.findViewById(R.id.txtTotalGatherCount)).getText().toString());
        // Counting after each item leaves no cursor or database open (other threads may open theirs meanwhile).
        waitFor(() -> {
            try {
                return ShadowCloseGuard.getErrors().stream().noneMatch(e -> Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().equals(GatherMapActivity.class.getName()) && f.getMethodName().equals("getSelectCount")));
            } catch (java.util.ConcurrentModificationException e) {
                return false;
            }
        });
        assertTrue(((MapView) gather.findViewById(R.id.mapGaoDe)).getMap().getMapScreenMarkers().size() > 0);
        // The map's my-location layer runs AMap's location library, which starts its service.
        assertEquals("com.amap.api.location.APSService", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        gather.findViewById(R.id.txtbtnExport).performClick();
        assertTrue(shadowOf(gather).getNextStartedActivity().getStringExtra("mapauth").contains("MAP_GAODEDITU"));
        // The server's count for today must equal the number of rows stored here.
        assertTrue(post("/maps/todaycount", "user_id", login(phone, "secret1")[0], "userauth", login(phone, "secret1")[1]).contains("\"count\":" + stored));

        // A new run over the same results skips the phones already stored.
        GatherMapActivity again = openAMap(hub, "餐厅");
        again.findViewById(R.id.txtbtnStartGather).performClick();
        waitForToast("搜索结束，本次共采集0个");
        assertEquals(stored, storedRows());

        // A refusal from the server (the account's daily quota is used up there) stops the run.
        new DBAdapter<>(new DBHelper(RuntimeEnvironment.getApplication()), MapItemBean.class).delete(null, null);
        // The server has already counted `stored` searches, so a limit of `stored + 2` allows
        // exactly two more before it refuses.
        post("/_test/grant", "phone", phone, "todaysearchcount", String.valueOf(stored + 2));
        GatherMapActivity refused = openAMap(hub, "餐厅");
        refused.findViewById(R.id.txtbtnStartGather).performClick();
        waitForToast("搜索数到达当天最大限制");
        assertEquals(2, storedRows());
    }

    @Test
    public void gatherToSokingPostsItemsAndCountsDuplicates() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        post("/_test/grant", "phone", phone, "activate", "1");
        openMain(phone, "secret1");
        waitFor(() -> StorageUtils.getInstance().todaycount != -1);
        // Here the gathering screen is built directly, after logging in with an activated account.
        Intent start = new Intent().putExtra("title", "高德地图").putExtra("mapcode", "MAP_GAODEDITU");
        GatherMapToSokingActivity gather = Robolectric.buildActivity(GatherMapToSokingActivity.class, start).setup().get();
        gather.findViewById(R.id.llbtnSelectCity).performClick();
        shadowOf(gather).receiveResult(shadowOf(gather).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick("province", "", "浙江省", "杭州市"));
        ((EditText) gather.findViewById(R.id.edtKeyword)).setText("中餐厅|超市");
        TextView button = gather.findViewById(R.id.txtbtnStartGather);
        button.performClick();
        rows(gather.getWindow().getDecorView(), 1);
        // Stopped and started again at once: the first run, ending meanwhile, leaves the new one to
        // gather the rest.
        synchronized (gather) {
            button.performClick();
            button.performClick();
            Thread.sleep(300);
        }
        // The run is over when the button shows its start label again.
        waitFor(() -> button.getText().toString().equals(gather.getString(R.string.map_gather_start)));
        // The two runs together store 20 rows.
        assertEquals(20, storedRows());

        // Without the local rows, another keyword starts from its first page: the server reports the
        // phones it has as this run's duplicates.
        new DBAdapter<>(new DBHelper(RuntimeEnvironment.getApplication()), MapItemBean.class).delete(null, null);
        ((EditText) gather.findViewById(R.id.edtKeyword)).setText("餐厅|超市");
        button.performClick();
        // The run stores 4 rows, and the 20 phones the server already holds are reported as
        // duplicates.
        waitForToast("本次共采集4个,重复20个");
        assertEquals(4, storedRows());
    }
}

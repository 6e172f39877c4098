package com.p7091583.android;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.p7091583.android.activity.MainClickActivity;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.bean.UserBean;
import com.p7091583.android.db.DBHelper;
import com.p7091583.android.host.ContactsStubProvider;
import com.p7091583.android.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.content.ContentUtils;
import zf.tools.toolslibrary.sharedpreferences.SPUtils;
import zf.tools.toolslibrary.sqlite.DBAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the app's tests: a clean session, waiting for the app's network callbacks, and
 * the stand-in server's own calls (register an account, grant what a test needs).
 */
public abstract class AppTestBase {
    protected static final String SERVER = "https://appdata.vendor.example";

    private final List<Activity> resumed = new ArrayList<>();

    /** An installed app is signed; Robolectric's package info has no signature (GatherActivity logs its SHA1). */
    static void sign() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("3082")};
    }

    @Before
    public void resetSession() {
        StorageUtils su = StorageUtils.getInstance();
        su.userid = 0;
        su.userauth = "";
        su.user = new UserBean();
        su.todaycount = -1;
        su.mapauth = "";
        su.currentMapAuth = false;
        ShadowToast.reset();
        ContactsStubProvider.register();
        sign();
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps each authority's roots in a static cache; every test has a new external folder.
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /** Leaves the screens a test opened, as a user would, so that their timers (banner rotation) stop. */
    @After
    public void pauseScreens() throws Exception {
        for (Activity a : new ArrayList<>(resumed)) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        }
        online();
    }

    /** From now on the app's requests fail as with no network, until online(). */
    protected static void offline() throws Exception {
        client(chain -> {
            throw new IOException("offline");
        });
    }

    protected static void online() throws Exception {
        client(null);
    }

    /** Replaces the app's OkHttp client, which the app itself rebuilds when null. */
    private static void client(Interceptor interceptor) throws Exception {
        clientField().set(null, interceptor == null ? null : new OkHttpClient.Builder().addInterceptor(interceptor).build());
    }

    private static java.lang.reflect.Field clientField() throws Exception {
        java.lang.reflect.Field client = OKHttpConnection.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        return client;
    }

    /** Waits, without running the main thread, until the app's requests have been answered. */
    protected static void answered() throws Exception {
        while (((OkHttpClient) clientField().get(null)).dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
    }

    /** Pulls a list down as a user does: the layout shows its spinner and tells its listener. */
    protected static void pullToRefresh(View root) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) root.findViewById(R.id.srlRefresh);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Runs the main looper until cond holds (the app's OkHttp callbacks post to it), at most 30 s. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected static void waitForToast(String part) {
        waitFor(() -> ShadowToast.showedToast(part) || ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
    }

    /** The rows a list shows, once its adapter has at least min of them. */
    protected static RecyclerView rows(View root, int min) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rclvList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= min);
        return list;
    }

    /** Taps row position of a list as a user would. */
    protected static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** POSTs a form to the stand-in server and returns the reply body. */
    protected static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        }
    }

    /** The last phone code the stand-in server logged for phone (it sends no SMS). */
    protected static String phoneCodeFromLog(String phone) throws Exception {
        String code = null;
        for (String line : serverLog().split("\n")) {
            if (line.startsWith("PHONECODE " + phone + " ")) {
                code = line.substring(("PHONECODE " + phone + " ").length()).trim();
            }
        }
        return code;
    }

    /** Logs in through the stand-in's API and returns {user_id, userauth}. */
    protected static String[] login(String phone, String password) throws Exception {
        String reply = post("/users/login", "phone", phone, "password", password, "deviceid", "test-device");
        return new String[]{reply.replaceAll(".*\"user_id\":(\\d+).*", "$1"), reply.replaceAll(".*\"userauth\":\"([^\"]*)\".*", "$1")};
    }

    /** Saves a login as LoginActivity does and opens the main screen once /users/myinfo has loaded. */
    protected static MainClickActivity openMain(String phone, String password) throws Exception {
        String[] session = login(phone, password);
        SPUtils sp = new SPUtils(RuntimeEnvironment.getApplication());
        sp.setValue("key_user_id", Long.parseLong(session[0]));
        sp.setValue("key_userauth", session[1]);
        MainClickActivity main = Robolectric.buildActivity(MainClickActivity.class).setup().get();
        waitFor(() -> StorageUtils.getInstance().user.phone.equals(phone));
        return main;
    }

    /** Gathered rows in the app's SQLite database. */
    protected static int storedRows() throws Exception {
        return new DBAdapter<>(new DBHelper(RuntimeEnvironment.getApplication()), MapItemBean.class).find(false, null, null, null, null, null, null, null).size();
    }

    /** Contacts whose name is like the pattern (e.g. "KM-%"). */
    protected static int contacts(String like) {
        Cursor c = ContentUtils.getContactByLike(RuntimeEnvironment.getApplication(), like);
        int n = c.getCount();
        c.close();
        return n;
    }

    protected static String serverLog() throws Exception {
        return new String(Files.readAllBytes(Paths.get(".stub/server.log")), StandardCharsets.UTF_8);
    }

    /** How many AMap POI searches the stand-in has had for the given page. */
    protected static int pageRequests(String page) throws Exception {
        int n = 0;
        for (String line : serverLog().split("\n")) {
            if (line.contains("/v3/place/text") && line.matches(".*[ &?]page=" + page + "\\b.*")) n++;
        }
        return n;
    }

    /** Registers an account through the stand-in server's own API, as RegisterActivity does. */
    protected static void registerAccount(String phone, String password) throws Exception {
        post("/users/phonecode", "phone", phone);
        String reply = post("/users/register", "phone", phone, "phonecode", phoneCodeFromLog(phone), "password", password,
                "password_confirmation", password, "agency_id", "", "deviceid", "test-device");
        if (!reply.contains("\"msg\":1")) {
            fail("register failed: " + reply);
        }
    }
}

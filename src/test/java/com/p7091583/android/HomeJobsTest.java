/*
 * Exercises the home tab and the screens it opens under Robolectric against the test server at
 * SERVER. Covered are the rotating banner and its links, the notice row, the six menu entries, and
 * paged article lists with refresh and an empty view. Also covered are the JavaScript bridge's
 * message and image-viewer calls and MainActivity's bottom tabs. Sessions come two ways:
 * startLoggedIn goes through openMain, while session puts a login result straight into
 * StorageUtils for tests that build activities directly. find walks the fragment tree, including
 * child fragment managers, so fragments nested inside other fragments can be reached.
 */
package com.p7091583.android;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p7091583.android.activity.GatherActivity;
import com.p7091583.android.activity.ImageShowActivity;
import com.p7091583.android.activity.MainActivity;
import com.p7091583.android.activity.MainClickActivity;
import com.p7091583.android.activity.MarketingBookActivity;
import com.p7091583.android.activity.NoteActivity;
import com.p7091583.android.activity.ServiceActivity;
import com.p7091583.android.activity.SokingActivity;
import com.p7091583.android.activity.WebActivity;
import com.p7091583.android.bean.ArticleBean;
import com.p7091583.android.fragment.AdItemFragment;
import com.p7091583.android.fragment.IndexADFragment;
import com.p7091583.android.fragment.IndexMenuFragment;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.fragment.MainGeneralizeFragment;
import com.p7091583.android.fragment.MainIndexFragment;
import com.p7091583.android.jsinterface.AndroidTools;
import com.p7091583.android.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab and the screens it opens: banner, menu, notice, article lists, web pages, image viewer. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {

    /** Logs a new user in through the saved credentials and starts the launcher on the home tab. */
    private MainClickActivity startLoggedIn() throws Exception {
        // Each call uses a new phone number, so tests do not share an account.
        String phone = newPhone();
        registerAccount(phone, "secret1");
        return openMain(phone, "secret1");
    }

    /**
     * For tests that build activities directly instead of passing through openMain.
     */
    private void session() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        String[] login = login(phone, "secret1");
        // login returns the user id at index 0 and the auth token at index 1, stored into the
        // shared StorageUtils instance.
        StorageUtils.getInstance().userid = Long.parseLong(login[0]);
        StorageUtils.getInstance().userauth = login[1];
    }

    @SuppressWarnings("unchecked")
    private static <F> List<F> find(FragmentActivity a, Class<F> c) {
        List<F> out = new ArrayList<>();
        List<Fragment> todo = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        for (int i = 0; i < todo.size(); i++) {
            if (c.isInstance(todo.get(i))) out.add((F) todo.get(i));
            // Child fragments are collected only from fragments that are added.
            if (todo.get(i).isAdded()) todo.addAll(todo.get(i).getChildFragmentManager().getFragments());
        }
        return out;
    }

    /**
     * Gives -1 for anything that is not a BitmapDrawable, so a width check for 160 fails until the
     * real image replaces the loading picture.
     */
    private static int bitmapWidth(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Checks that the URL a WebView was given is a page the stand-in serves, holding part. */
    private static void assertPage(String url, String part) throws Exception {
        // The \A delimiter makes next() return the whole response body as one string.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertTrue(url, s.next().contains(part));
        }
    }

    /**
     * The WebActivity is fully set up before its WebView is returned, so a URL has already been
     * loaded.
     */
    private static WebView openWeb(Intent i) {
        WebActivity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        return w.findViewById(R.id.webvExplorer);
    }

    @Test
    public void homeShowsRotatingBannerAndLatestNotice() throws Exception {
        MainClickActivity main = startLoggedIn();
        View ad = find(main, IndexADFragment.class).get(0).getView();
        LinearLayout dots = ad.findViewById(R.id.llADPosition);
        ViewPager vp = ad.findViewById(R.id.vpAD);
        // Two banners give two position dots and two pager pages.
        waitFor(() -> dots.getChildCount() == 2 && vp.getAdapter().getCount() == 2);
        List<AdItemFragment> items = find(main, AdItemFragment.class);
        // the image loader shows the stand-in's 160x64 banners in place of the loading picture
        waitFor(() -> items.size() == 2 && items.stream().allMatch(f ->
                bitmapWidth(((ImageView) f.getView().findViewById(R.id.imgAd)).getDrawable()) == 160));
        // The server log is read to check that both banner images were requested.
        String log = new String(Files.readAllBytes(Paths.get(".stub/server.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("GET appdata.vendor.example/images/banner1.png") && log.contains("GET appdata.vendor.example/images/banner2.png"));
        int first = vp.getCurrentItem();
        // Waits for the pager to move on by itself.
        waitFor(() -> vp.getCurrentItem() != first);
        // The dot for the current page takes colorPrimaryText; the one it left has a different
        // color.
        int selected = main.getResources().getColor(R.color.colorPrimaryText);
        assertEquals(selected, ((TextView) dots.getChildAt(vp.getCurrentItem()).findViewById(R.id.txtADPoint)).getCurrentTextColor());
        assertTrue(selected != ((TextView) dots.getChildAt(first).findViewById(R.id.txtADPoint)).getCurrentTextColor());
        List<String> links = new ArrayList<>();
        for (AdItemFragment f : items) {
            // Each banner click starts an activity carrying the banner's link in the "url" extra.
            f.getView().findViewById(R.id.imgAd).performClick();
            links.add(shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        }
        // containsAll is used because the order of the collected fragments is not fixed.
        assertTrue(links.containsAll(Arrays.asList("http://www.vendor.example/bangzhuzhongxin.html", SERVER + "/articles/1")));

        // the notice row holds the newest article of class 2 and opens its page
        RecyclerView notice = find(main, MainIndexFragment.class).get(0).getView()
                .findViewById(R.id.flProivisionGeneralize).findViewById(R.id.rclvList);
        // Exactly one notice is listed.
        waitFor(() -> notice.getChildCount() == 1);
        assertEquals("帮助中心更新了高德采集说明。", text(notice.getChildAt(0), R.id.txtContent));
        notice.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("通知公告", page.getStringExtra("title"));
        String url = shadowOf(openWeb(page)).getLastLoadedUrl();
        // The article URL carries a query string after /articles/21.
        assertTrue(url, url.startsWith(SERVER + "/articles/21?"));
        assertPage(url, "高德采集帮助更新");
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        MainClickActivity main = startLoggedIn();
        RecyclerView menu = find(main, IndexMenuFragment.class).get(0).getView().findViewById(R.id.rclvList);
        // Waits until all six menu entries are laid out.
        waitFor(() -> menu.getChildCount() == 6);
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            menu.getChildAt(i).performClick();
            started.add(shadowOf(main).getNextStartedActivity());
        }
        // Menu positions 0 to 5 map in order to these activities.
        List<Class<?>> screens = Arrays.asList(SokingActivity.class, GatherActivity.class, MarketingBookActivity.class,
                NoteActivity.class, WebActivity.class, ServiceActivity.class);
        for (int i = 0; i < 6; i++) {
            assertEquals(screens.get(i).getName(), started.get(i).getComponent().getClassName());
        }
        // Entry 4 is the help page, opened in WebActivity.
        WebView help = openWeb(started.get(4));
        assertEquals("使用帮助", text(help.getRootView(), R.id.txtTitle));
        assertEquals("http://www.helpsite.example/bangzhuzhongxin.html", shadowOf(help).getLastLoadedUrl());
        assertPage(shadowOf(help).getLastLoadedUrl(), "帮助中心");
        // Entry 5 is the support screen, showing the agency phone.
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class, started.get(5)).setup().get();
        assertEquals("400-800-1234", text(service.getWindow().getDecorView(), R.id.txtAgencyPhone));
    }

    /**
     * Smooth-scrolls to the last item, then advances the main looper twenty times by 100 ms, 2
     * seconds in all, so the scroll can finish and trigger the next page load. The adapter must
     * not be empty, or the target position is -1.
     */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int k = 0; k < 20; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void articleListsPageRefreshAndShowNoData() throws Exception {
        session();
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class).setup().get();
        ListFragment<ArticleBean> lf = find(note, ListFragment.class).get(0);
        RecyclerView list = note.findViewById(R.id.rclvList);
        // The first page holds 10 articles, the newest first.
        waitFor(() -> lf.getItems().size() == 10);
        assertEquals("高德采集帮助更新", lf.getItems().get(0).title);
        assertEquals(View.GONE, note.findViewById(R.id.llShowNoData).getVisibility());
        scrollToEnd(list);
        // Page 2 adds one article, giving 11.
        waitFor(() -> lf.getItems().size() == 11 && !lf.isLoading);
        assertEquals("系统升级通知", lf.getItems().get(10).title);
        // page 3 is empty: nothing added, and the no-data view stays hidden
        scrollToEnd(list);
        waitFor(() -> lf.getPage() == 3 && !lf.isLoading);
        assertEquals(11, lf.getItems().size());
        assertEquals(View.GONE, note.findViewById(R.id.llShowNoData).getVisibility());

        // pulling down reloads from the first page
        SwipeRefreshLayout srl = note.findViewById(R.id.srlRefresh);
        // The refresh listener sits in SwipeRefreshLayout's private mListener field, so it is read
        // reflectively and called in place of a swipe.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        // The listener shows the spinner at once, before the reload answers.
        assertTrue(srl.isRefreshing());
        // The reload keeps only the first page's 10 items, dropping the 11th.
        waitFor(() -> lf.getItems().size() == 10 && !srl.isRefreshing());
        // Scrolling back and idling binds a view holder at position 0; otherwise
        // findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(note).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("通知公告", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").startsWith(SERVER + "/articles/21?"));

        // marketing book lists class 1 (its disabled article left out) and opens its pages the same way
        MarketingBookActivity book = Robolectric.buildActivity(MarketingBookActivity.class).setup().get();
        ListFragment<ArticleBean> bf = find(book, ListFragment.class).get(0);
        // Class 1 yields two enabled articles.
        waitFor(() -> bf.getItems().size() == 2);
        assertEquals("如何写一条好的推广短信", bf.getItems().get(0).title);
        assertEquals("营销宝典", text(book.getWindow().getDecorView(), R.id.txtTitle));

        // a class without articles shows the no-data view
        ActivityController<NoteActivity> empty = Robolectric.buildActivity(NoteActivity.class).create();
        // The activity is only created, and pending transactions are run so the ListFragment
        // exists before it starts loading.
        empty.get().getSupportFragmentManager().executePendingTransactions();
        ListFragment<ArticleBean> ef = find(empty.get(), ListFragment.class).get(0);
        // Set before start and resume, so the first load asks for class 3.
        ef.putOtherParams("articleclass_id", "3");
        empty.start().resume().visible();
        // An empty first page leaves the page at 1 and shows the no-data view.
        waitFor(() -> !ef.isLoading && ef.getPage() == 1 && empty.get().findViewById(R.id.llShowNoData).getVisibility() == View.VISIBLE);
        assertEquals(0, ef.getItemCount());
    }

    @Test
    public void pageShowImageOpensViewer() throws Exception {
        session();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        i.putExtra("title", "通知公告");
        i.putExtra("url", SERVER + "/articles/11");
        WebView web = openWeb(i);
        WebActivity w = (WebActivity) web.getContext();
        // The bridge object is registered on the WebView under the name "androidtools".
        AndroidTools tools = (AndroidTools) shadowOf(web).getJavascriptInterface("androidtools");
        // A second argument of 0 only logs; 1 also shows a toast.
        tools.showMsg("只写日志", 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        tools.showMsg("提示", 1);
        assertEquals("提示", ShadowToast.getTextOfLatestToast());

        // Index 1 with a JSON array of two image paths opens the viewer on the second image.
        tools.showImage(1, "[\"/images/banner1.png\",\"/images/banner2.png\"]");
        shadowOf(Looper.getMainLooper()).idle();
        ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        View root = show.getWindow().getDecorView();
        ViewPager vp = show.findViewById(R.id.vpImageFragment);
        assertEquals(1, vp.getCurrentItem());
        assertEquals("2 / 2", text(root, R.id.txtNowImagePosition) + " / " + text(root, R.id.txtTotalImageCount));
        // Either pager child may hold the second page, so both are checked for the loaded
        // 160-pixel image.
        waitFor(() -> bitmapWidth(((ImageView) vp.getChildAt(1).findViewById(R.id.imgImage)).getDrawable()) == 160
                || bitmapWidth(((ImageView) vp.getChildAt(0).findViewById(R.id.imgImage)).getDrawable()) == 160);
        // Moving the pager updates the position label to the new 1-based index.
        vp.setCurrentItem(0);
        assertEquals("1", text(root, R.id.txtNowImagePosition));
    }

    @Test
    public void mainActivityShowsTabsAndSwitchesPages() throws Exception {
        session();
        // Built directly, with the session from session() already in StorageUtils.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = c.get().findViewById(R.id.tabBottom);
        ViewPager vp = c.get().findViewById(R.id.vpMain);
        assertEquals(3, tabs.getTabCount());
        assertEquals("首页推广我的", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText());
        assertEquals(0, vp.getCurrentItem());
        assertEquals(1, find(c.get(), MainIndexFragment.class).size());
        // Selecting a tab moves the pager.
        tabs.getTabAt(1).select();
        assertEquals(1, vp.getCurrentItem());
        assertTrue(find(c.get(), MainGeneralizeFragment.class).get(0).isVisible());
        // Moving the pager selects the matching tab.
        vp.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());
    }
}

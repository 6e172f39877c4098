/*
 * Robolectric tests that drive the demand board and the supply board through their real
 * activities: browsing the class menu, searching, posting new items and deleting the user's own
 * posts. The helpers build on each other. `row` lays a RecyclerView out so a ViewHolder exists for
 * a position, and `items`/`names` read what the adapter holds. `next` builds whatever activity the
 * last one asked to start, and `search` chains these into a full keyword search. Each test uses
 * fresh accounts from `newPhone`, and `/_test/grant` activates them. Names carrying
 * `System.nanoTime` tokens keep one run's posts apart from the seeded posts and from earlier runs.
 */
package com.p7091583.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.p7091583.android.activity.DemandsActivity;
import com.p7091583.android.activity.DemandsMyPostActivity;
import com.p7091583.android.activity.ProivisionsActivity;
import com.p7091583.android.activity.ProivisionsMyPostActivity;
import com.p7091583.android.activity.WebActivity;
import com.p7091583.android.adapter.RecyclerAdapter;
import com.p7091583.android.bean.ProivisionBean;
import com.p7091583.android.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demand board (DemandsActivity) and the supply board (ProivisionsActivity with its fragment) and their screens. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest extends AppTestBase {

    /**
     * Returns the adapter's own `lstItems` reference rather than a copy, so a list taken once
     * reflects later loads and deletions; the polling waits below depend on that.
     */
    @SuppressWarnings("unchecked")
    private static List<ProivisionBean> items(RecyclerView list) {
        return ((RecyclerAdapter<ProivisionBean>) list.getAdapter()).lstItems;
    }

    /**
     * Reduces the rows to their names in adapter order, so assertions compare titles and their
     * order only.
     */
    private static List<String> names(RecyclerView list) {
        return items(list).stream().map(x -> x.name).collect(Collectors.toList());
    }

    /** Lays the list out and returns the view of row position, bound as a user sees it. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first and then forcing a measure and layout at a fixed 480×800 makes the
        // RecyclerView create and bind a holder for the position. Without the layout pass,
        // `findViewHolderForAdapterPosition` would find nothing.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the width and height of the bitmap shown in the row's image, or {0, 0} while the
     * image is not a `BitmapDrawable`. Waits that poll for a width therefore keep retrying until
     * the image loader has set a bitmap.
     */
    private static int[] imageSize(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.imgImage)).getDrawable();
        return d instanceof BitmapDrawable ? new int[]{((BitmapDrawable) d).getBitmap().getWidth(), ((BitmapDrawable) d).getBitmap().getHeight()} : new int[2];
    }

    /** Starts the screen the activity was last asked to open. */
    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) throws Exception {
        // The shadow records each intent the activity sent, and this takes the most recent one.
        // Its target class is loaded by name and set up with that same intent, so the new screen
        // receives the extras.
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /**
     * Opens the board's search screen, types the key, presses that screen's own search button, and
     * waits until its list shows at least `min` rows.
     */
    private static RecyclerView search(Activity board, String key, int min) throws Exception {
        board.findViewById(R.id.llbtnSearch).performClick();
        Activity s = next(board);
        ((EditText) s.findViewById(R.id.edtKeyword)).setText(key);
        s.findViewById(R.id.llbtnSearch).performClick();
        return rows(s.findViewById(R.id.flListFragment), min);
    }

    /** A new account, activated by the stand-in's test grant, logged in from the start screen. */
    private static String activated() throws Exception {
        // The grant is posted before `openMain`, so the login that follows is made with an already
        // activated account. The phone is returned because direct server posts need it.
        String phone = newPhone();
        registerAccount(phone, "secret1");
        post("/_test/grant", "phone", phone, "activate", "1");
        openMain(phone, "secret1");
        return phone;
    }

    @Test
    public void browseCategoriesSearchAndOpenPosts() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        openMain(phone, "secret1");

        // Each board is built directly with `setup()`, which creates, starts and resumes it under
        // the main account logged in above.
        DemandsActivity demands = Robolectric.buildActivity(DemandsActivity.class).setup().get();
        RecyclerView latest = rows(demands.findViewById(R.id.flListFragment), 2);
        // The latest list loads at most ten rows.
        assertTrue(latest.getAdapter().getItemCount() <= 10);
        // Pulled down, the list empties while it reloads; scrolling it meanwhile finds no stale rows.
        latest.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        // A 120-pixel-high list holds only a few rows, so the 600-pixel scroll during the reload
        // moves it over the emptied range.
        latest.layout(0, 0, 480, 120);
        pullToRefresh(demands.findViewById(R.id.flListFragment));
        latest.scrollBy(0, 600);
        // After the refresh, at least two rows must load again.
        rows(demands.findViewById(R.id.flListFragment), 2);
        // The menu fragment lists at least eight classes, and its fourth row opens the class list
        // checked below.
        RecyclerView menu = rows(demands.findViewById(R.id.flMenuFragment), 8);
        row(menu, 3).performClick();
        Activity cls = next(demands);
        RecyclerView list = rows(cls.findViewById(R.id.flListFragment), 1);
        assertEquals(List.of("长期求购不锈钢板材"), names(list));
        row(list, 0).performClick();
        // Tapping a row does not load the page itself. It starts `WebActivity` with `title` set to
        // the class name and `url` pointing at the post.
        Intent page = shadowOf(cls).getNextStartedActivity();
        assertEquals("原材料", page.getStringExtra("title"));
        WebView web = Robolectric.buildActivity(WebActivity.class, page).setup().get().findViewById(R.id.webvExplorer);
        // The page URL for demand 2 carries a query string after `?`, so only its prefix is
        // checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(SERVER + "/demands/2?"));
        assertEquals(List.of("长期求购不锈钢板材"), names(search(demands, "不锈钢", 1)));
        // Pulled down before any keyword, the search list has nothing to load and stops its spinner.
        demands.findViewById(R.id.llbtnSearch).performClick();
        Activity idle = next(demands);
        pullToRefresh(idle.findViewById(R.id.flListFragment));
        assertFalse(((SwipeRefreshLayout) idle.findViewById(R.id.srlRefresh)).isRefreshing());

        ProivisionsActivity supplies = Robolectric.buildActivity(ProivisionsActivity.class).setup().get();
        RecyclerView all = rows(supplies.findViewById(R.id.flListFragment), 2);
        // the seed with the lowest sort comes first, its picture from the image loader
        assertEquals("西湖边私房菜承接宴席", names(all).get(0));
        // The first row's picture arrives asynchronously, so the test polls until a bitmap 160
        // pixels wide is bound.
        waitFor(() -> imageSize(row(all, 0))[0] == 160);
        row(rows(supplies.findViewById(R.id.flMenuFragment), 8), 4).performClick();
        cls = next(supplies);
        list = rows(cls.findViewById(R.id.flListFragment), 1);
        assertEquals(List.of("西湖边私房菜承接宴席"), names(list));
        row(list, 0).performClick();
        page = shadowOf(cls).getNextStartedActivity();
        assertEquals("餐饮", page.getStringExtra("title"));
        // On the supply board the post's URL is read straight from the intent's `url` extra,
        // without building `WebActivity`.
        assertTrue(page.getStringExtra("url").startsWith(SERVER + "/proivisions/1?"));
        RecyclerView found = search(supplies, "编程", 1);
        assertEquals(List.of("少儿编程周末班招生"), names(found));
        waitFor(() -> imageSize(row(found, 0))[0] == 160);
    }

    @Test
    public void postingNeedsActivationAndThirtyCharacters() throws Exception {
        String phone = newPhone();
        registerAccount(phone, "secret1");
        openMain(phone, "secret1");
        DemandsActivity demands = Robolectric.buildActivity(DemandsActivity.class).setup().get();
        ProivisionsActivity supplies = Robolectric.buildActivity(ProivisionsActivity.class).setup().get();
        // The toast is reset for each board, so each assertion sees the refusal that board's own
        // post button produced.
        for (Activity board : new Activity[]{demands, supplies}) {
            ShadowToast.reset();
            board.findViewById(R.id.llbtnPostNew).performClick();
            assertEquals("您的帐号未激活或已过期，请先激活。", ShadowToast.getTextOfLatestToast());
        }
        // Refused boards must not open the posting form.
        assertNull(shadowOf(demands).getNextStartedActivity());
        assertNull(shadowOf(supplies).getNextStartedActivity());

        // `activated` registers and logs in a second account; the first one stays unactivated.
        activated();
        // The nanosecond token makes the names unique, so the later searches and my-post lists
        // match only this run's posts.
        String token = "T" + System.nanoTime();
        demands = Robolectric.buildActivity(DemandsActivity.class).setup().get();
        demands.findViewById(R.id.llbtnPostNew).performClick();
        Activity form = next(demands);
        // This content is shorter than 30 characters and is refused by the form before anything is
        // sent.
        fill(form, token + " 需求", "短内容");
        form.findViewById(R.id.txtbtnPost).performClick();
        assertEquals("内容不得低于30个字", ShadowToast.getTextOfLatestToast());
        fill(form, token + " 需求", "长期求购办公家具一批，包括办公桌椅和文件柜，要求环保材料，可送货上门。");
        // A post that cannot reach the server fails, and the form can be sent again.
        offline();
        form.findViewById(R.id.txtbtnPost).performClick();
        waitForToast("发布失败");
        online();
        // The same form instance is sent again after the failure, which shows the failed send left
        // it usable.
        form.findViewById(R.id.txtbtnPost).performClick();
        waitForToast("发布成功");
        // A successful post closes the form.
        assertTrue(form.isFinishing());

        supplies = Robolectric.buildActivity(ProivisionsActivity.class).setup().get();
        supplies.findViewById(R.id.llbtnPostNew).performClick();
        form = next(supplies);
        // Adding an image asks for content with `startActivityForResult`, so the shadow holds the
        // intent for `receiveResult`.
        form.findViewById(R.id.imgAddImage).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // a picture wider than 1200 is sampled, never stretched to another aspect
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 1300×700 PNG is written to the cache directory and returned as a file Uri, as a picker
        // would return it.
        Bitmap bmp = Bitmap.createBitmap(1300, 700, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff2e86de);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Clears the earlier success toast, so the next wait cannot match it.
        ShadowToast.reset();
        fill(form, token + " 供应", "承接各类企业宣传画册设计与印刷，提供免费设计稿，量大从优，欢迎来电咨询。");
        form.findViewById(R.id.txtbtnPost).performClick();
        waitForToast("发布成功");

        // The second account is new, so its my-post lists hold only the two posts made here.
        RecyclerView mine = rows(Robolectric.buildActivity(DemandsMyPostActivity.class).setup().get().findViewById(R.id.flListFragment), 1);
        assertEquals(List.of(token + " 需求"), names(mine));
        RecyclerView mySupplies = rows(Robolectric.buildActivity(ProivisionsMyPostActivity.class).setup().get().findViewById(R.id.flListFragment), 1);
        assertEquals(List.of(token + " 供应"), names(mySupplies));
        // The my-post row is expected to show the uploaded picture at its full 1300×700 size.
        waitFor(() -> imageSize(row(mySupplies, 0))[0] == 1300);
        assertEquals(700, imageSize(row(mySupplies, 0))[1]);
        // Searching from the `demands` instance built before posting still finds the new post,
        // because each search reloads from the server.
        assertEquals(List.of(token + " 需求"), names(search(demands, token, 1)));
        RecyclerView found = search(supplies, token, 1);
        assertEquals(List.of(token + " 供应"), names(found));
        // the image loader samples it down to the row, keeping its aspect
        waitFor(() -> {
            int[] size = imageSize(row(found, 0));
            // Checks a 13:7 aspect with integer slack. For 130×70, 910 − 910 = 0. A width off by
            // one pixel gives 7 and passes, while a height off by one gives 13 and fails. The
            // width must also exceed 48.
            return size[0] > 48 && Math.abs(size[0] * 7 - size[1] * 13) < 13;
        });
    }

    /** Chooses the second class and types the form's fields. */
    private static void fill(Activity form, String name, String content) {
        Spinner spn = form.findViewById(R.id.spnProivisionClass);
        // The class list loads asynchronously; the test waits until the spinner holds nine
        // entries.
        waitFor(() -> spn.getAdapter() != null && spn.getAdapter().getCount() == 9);
        spn.setSelection(2);
        // Running the main looper delivers the selection to the spinner's listener before the text
        // fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.edtName)).setText(name);
        ((EditText) form.findViewById(R.id.edtPhone)).setText("13900002222");
        ((EditText) form.findViewById(R.id.edtContent)).setText(content);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deletingMyPostTakesItOffEveryList() throws Exception {
        String phone = activated();
        // After `activated` logs in, the `StorageUtils` singleton holds the user's id and auth,
        // and these sign the direct server calls.
        String user = "" + StorageUtils.getInstance().userid, auth = StorageUtils.getInstance().userauth;
        String token = "D" + System.nanoTime();
        // Each entry gives the board class, its my-post screen, the server path, and the prefix of
        // the `class_id` and `_id` fields.
        Object[][] boards = {{DemandsActivity.class, DemandsMyPostActivity.class, "demands", "demand"},
                {ProivisionsActivity.class, ProivisionsMyPostActivity.class, "proivisions", "proivision"}};
        for (Object[] b : boards) {
            for (String n : new String[]{" one", " two", " three", " four"}) {
                // Four posts are created straight on the server in class 3, each with content
                // longer than 30 characters.
                post("/" + b[2] + "/ajax_create", "user_id", user, "userauth", auth, "name", token + n, "phone", phone,
                        "content", "三十个字以上的内容，用来看删除后的信息是否从我的发布和各个列表里消失。", b[3] + "class_id", "3");
            }
            Activity mine = Robolectric.buildActivity((Class<Activity>) b[1]).setup().get();
            RecyclerView list = rows(mine.findViewById(R.id.flListFragment), 4);
            // My-post lists show the newest first, so the creation order comes back reversed.
            assertEquals(List.of(token + " four", token + " three", token + " two", token + " one"), names(list));
            // two rows deleted at once: the second is tapped when the first one's answer is in but not yet shown
            View top = row(list, 0), second = row(list, 1);
            top.findViewById(R.id.txtbtnDelete).performClick();
            // `answered` returns once the first delete's server reply has arrived, which is before
            // the list shows the change.
            answered();
            second.findViewById(R.id.txtbtnDelete).performClick();
            waitFor(() -> names(list).equals(List.of(token + " two", token + " one")));
            // then the bottom row, which sits two places higher than when it was bound
            row(list, 1).findViewById(R.id.txtbtnDelete).performClick();
            waitFor(() -> names(list).equals(List.of(token + " two")));

            Activity board = Robolectric.buildActivity((Class<Activity>) b[0]).setup().get();
            // The third menu row opens the class list that holds these posts.
            row(rows(board.findViewById(R.id.flMenuFragment), 8), 2).performClick();
            RecyclerView cls = rows(next(board).findViewById(R.id.flListFragment), 1);
            // The class also holds posts created outside this test, so only this token's names are
            // checked.
            assertTrue(names(cls).contains(token + " two") && !names(cls).contains(token + " one") && !names(cls).contains(token + " three") && !names(cls).contains(token + " four"));
            assertEquals(List.of(token + " two"), names(search(board, token, 1)));
            // A newly built my-post screen reloads from the server, which confirms the deletions
            // were stored there.
            mine = Robolectric.buildActivity((Class<Activity>) b[1]).setup().get();
            RecyclerView again = rows(mine.findViewById(R.id.flListFragment), 1);
            assertEquals(List.of(token + " two"), names(again));

            // a post already deleted elsewhere stays listed, with a failure message
            post("/" + b[2] + "/delete", "user_id", user, "userauth", auth, b[3] + "_id", "" + items(again).get(0).id);
            row(again, 0).findViewById(R.id.txtbtnDelete).performClick();
            waitForToast("删除失败");
            // The failed delete keeps the row in the list.
            assertEquals(1, again.getAdapter().getItemCount());
        }
    }
}

/*
 * Runs the home-page advertisement carousel. It fetches the ad list from the server, builds one
 * AdItemFragment and one position dot per entry, and rotates the pager automatically.
 * showCloseTime drives rotation: it reschedules a one-second Timer task on every tick and advances
 * the page when the adnowtime countdown reaches zero, while scrolling resets that countdown.
 * onResume restarts rotation when more than one ad is loaded and fetches the list otherwise, and
 * onPause cancels the timer. Timer state is guarded by the fragment's monitor.
 */
package com.p7091583.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.IndexImagesBean;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.StorageUtils;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.utils.ToolsUtils;

/**
 * 首页广告框
 */
public class IndexADFragment extends MyBaseAppCompatFragment {
    private ViewPager vpAD = null;
    private LinearLayout llADPosition = null;
    /**
     * Pages of the pager, one AdItemFragment per ad. The adapter reads this list directly, so
     * changes must be followed by notifyDataSetChanged.
     */
    private ArrayList<MyBaseAppCompatFragment> lstFragment = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter = null;
    private ArrayList<String> lstImagePath = new ArrayList<>();
    /**
     * Dot labels matching lstFragment by index. The size of this list decides whether rotation
     * runs (more than one ad) and is the modulus for the next page.
     */
    private ArrayList<TextView> lstPosition = new ArrayList<>();
    private ArrayList<View> lstViewPosition = new ArrayList<>();
    /**
     * Countdown in one-second ticks until the next automatic page change.
     */
    private int adnowtime = ADTIME;
    public final static int ADTIME = 3;
    /**
     * Index of the page shown. It starts at -1, so the first automatic advance gives (-1+1)%n = 0
     * and shows page 0.
     */
    private int adshowposition = -1;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private int width = 0;
    private StorageUtils su = StorageUtils.getInstance();
    private ArrayList<IndexImagesBean> lstBean = new ArrayList<>();

    @Override
    public void init(View v, Bundle savedInstanceState) {
        vpAD = (ViewPager) v.findViewById(R.id.vpAD);
        llADPosition = (LinearLayout) v.findViewById(R.id.llADPosition);
        ViewGroup.LayoutParams vlp = vpAD.getLayoutParams();
        width = (int) ToolsUtils.getScreenSize(mActivity)[0];
        // Height is width/23*12 in integer arithmetic, with the division done first. For example,
        // width 1080 gives 1080/23 = 46, and 46*12 = 552 px.
        vlp.height = width / 23 * 12;
        vpAD.setLayoutParams(vlp);
        mFragmentPagerAdapter = new FragmentPagerAdapter(mActivity.getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return lstFragment.get(position);
            }

            @Override
            public int getCount() {
                return lstFragment.size();
            }
        };
    }

    @Override
    public void setValue() {
        vpAD.setOffscreenPageLimit(2);
        vpAD.setAdapter(mFragmentPagerAdapter);
    }

    @Override
    public void setEvent() {
        vpAD.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires during drags and while the pager animates, including after setCurrentItem,
                // so both user swipes and automatic changes restart the countdown.
                adnowtime = ADTIME;
            }

            @Override
            public void onPageSelected(int position) {
                setADSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        FLog.i("IndexADFragment onResume lstPosition.size:" + lstPosition.size());
        // Only a carousel with more than one ad rotates. With one ad or none, the list is fetched
        // again on each resume.
        if (lstPosition.size() > 1) {
            showCloseTime(true);
        } else {
            loadAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FLog.i("IndexADFragment onPause");
        // Stops the ticks while the fragment is paused. showCloseTime makes a new timer when
        // rotation starts again. Synchronized with the ticks, so a tick running now stops too.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_index_ad;
    }

    private void loadAd() {
        // Cleared before the request because the response parses into this same list.
        lstBean.clear();
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put(Constants.KEY_VISIT_USER_ID, "" + su.userid);
        parameter.put(Constants.KEY_VISIT_USERAUTH, su.userauth);
        OKHttpConnection.post(Urls.disposeUri(Urls.INDEX_IMAGES), parameter, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                final FJson fjson = new FJson();
                fjson.addGenericityClass(IndexImagesBean.class);
                // Parsing and all list and view changes run on the UI thread, because the adapter
                // and dot layout are UI objects.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fjson.toObject(json, lstBean);
                            // Previous pages and dots are dropped so that a reload replaces them
                            // instead of appending to them.
                            lstImagePath.clear();
                            lstFragment.clear();
                            lstViewPosition.clear();
                            lstPosition.clear();
                            llADPosition.removeAllViewsInLayout();
                            for (IndexImagesBean imagesBean : lstBean) {
                                lstImagePath.add(Urls.disposeUri(imagesBean.image_url));
                                AdItemFragment fragment = new AdItemFragment();
                                fragment.setImagepath(Urls.disposeUri(imagesBean.image_url));
                                fragment.setUrl(imagesBean.linkpath);
                                lstFragment.add(fragment);
                                // One dot view per ad; the dots are added to llADPosition after
                                // the loop.
                                View view = mLayoutInflater.inflate(R.layout.fragment_index_ad_point, null, false);
                                TextView txtPosition = (TextView) view.findViewById(R.id.txtADPoint);
                                lstPosition.add(txtPosition);
                                lstViewPosition.add(view);
                            }
                            mFragmentPagerAdapter.notifyDataSetChanged();
                            for (View view : lstViewPosition) {
                                llADPosition.addView(view);
                            }
                            // A single ad gets no timer and stays on its page.
                            if (lstPosition.size() > 1) {
                                showCloseTime(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called once with showADNow true to show the next page at once, then by its own timer each
     * second with false. It is synchronized so that it cannot interleave with the cancellation in
     * onPause.
     */
    private synchronized void showCloseTime(boolean showADNow) {
        if (adnowtime == 0 || showADNow) {
            if (lstPosition.size() > 0) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps around: with 3 ads, page 2 advances to (2+1)%3 = 0.
                        adshowposition = (adshowposition + 1) % lstPosition.size();
                        setADSelect(adshowposition);
                    }
                });
            }
        }
        // Counts down once per tick and wraps below zero. Starting from 3 it goes 2, 1, 0; the
        // tick that finds 0 shows a page, takes the value to -1 and resets it to 3, unless a
        // scroll resets it sooner.
        adnowtime--;
        if (adnowtime < 0) {
            adnowtime = ADTIME;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // A new Timer per tick runs a single task after 1000 ms, so the chain continues only
        // because each tick reschedules the next.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // A tick whose task was cancelled or replaced meanwhile schedules nothing.
                synchronized (IndexADFragment.this) {
                    if (timerTask == this) showCloseTime(false);
                }
            }
        };
        timer.schedule(timerTask, 1000);
        System.gc();
    }

    /**
     * Moves the pager and highlights the matching dot. It also runs from onPageSelected, so a
     * swipe updates adshowposition and the next automatic step continues from the swiped page.
     */
    private void setADSelect(int position) {
        adshowposition = position;
        vpAD.setCurrentItem(adshowposition);
        for (int i = 0; i < lstPosition.size(); i++) {
            TextView txtPosition = lstPosition.get(i);
            if (i == position) {
                txtPosition.setTextColor(getResources().getColor(R.color.colorPrimaryText));
            } else {
                txtPosition.setTextColor(getResources().getColor(R.color.colorBackground));
            }
        }
    }
}

/*
 * Shows a swipeable pager of images whose paths arrive as a JSON array string in the launching
 * intent, together with a start index. init reads those extras and builds an adapter that serves
 * fragments straight from lstFragment. setValue parses the JSON into lstImagePaths and attaches
 * the adapter. loadData then builds one fragment per path, refreshes the counter and jumps to the
 * start page. Page changes keep position and the counter text in step, and each step relies on the
 * views and lists set up by the one before it.
 */
package com.p7091583.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.fragment.ImageShowItemFragment;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.widget.MyBaseAppCompatActivity;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import java.util.ArrayList;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

/**
 * 图片预览
 */
public class ImageShowActivity extends MyBaseAppCompatActivity {
    private ViewPager	vpImageFragment	= null;
    private TextView	txtNowImagePosition	= null;
    private TextView	txtTotalImageCount	= null;
    private int			position		= 0;
    /**
     * Defaults to an empty JSON array, so parsing yields no paths when the intent carries no
     * "listjson" extra.
     */
    private String		listjson		= "[]";
    private ArrayList<String>	lstImagePaths	= new ArrayList<>();
    /**
     * Holds one fragment per entry of lstImagePaths, in the same order; the adapter reads this
     * list directly.
     */
    private ArrayList<MyBaseAppCompatFragment>	lstFragment	= new ArrayList<>();


    private FragmentPagerAdapter	mFragmentPagerAdapter	= null;

    @Override
    public int getView() {
        return R.layout.activity_imageshow;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            position = bundle.getInt("position", 0);
            listjson = bundle.getString("listjson", "[]");
        }
        vpImageFragment = (ViewPager) findViewById(R.id.vpImageFragment);
        txtNowImagePosition = (TextView) findViewById(R.id.txtNowImagePosition);
        txtTotalImageCount = (TextView) findViewById(R.id.txtTotalImageCount);
        // getCount follows the live size of lstFragment, so the pager picks up new fragments only
        // after notifyDataSetChanged.
        mFragmentPagerAdapter = new FragmentPagerAdapter(getmActivity().getSupportFragmentManager()) {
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
        lstImagePaths.clear();
        FJson fjson = new FJson();
        fjson.addGenericityClass(String.class);
        try {
            // On malformed JSON the exception is only printed, and the pager shows whatever paths
            // were parsed, possibly none.
            fjson.toObject(listjson,lstImagePaths);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps two pages on each side of the current one alive.
        vpImageFragment.setOffscreenPageLimit(2);
        vpImageFragment.setAdapter(mFragmentPagerAdapter);
    }

    @Override
    public void loadData() {
        loadImages();
        showPosition();
        // Skips the jump when there are no images, so an empty list never gets a current item set.
        if (lstFragment.size() > 0)
            vpImageFragment.setCurrentItem(position);
    }

    @Override
    public void setEvent() {
        vpImageFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the selected index so showPosition can display it.
                ImageShowActivity.this.position = position;
                showPosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void showPosition() {
        // Turns the zero-based index into a one-based counter: page 0 of 3 images shows "1" and
        // "3"; with no images the index is shown unchanged, so the default gives "0" and "0".
        int showPosition = position;
        if (lstFragment.size() > 0)
            showPosition += 1;
        txtNowImagePosition.setText(showPosition + "");
        txtTotalImageCount.setText(lstFragment.size() + "");
    }

    private void loadImages() {
        lstFragment.clear();
        for (String item : lstImagePaths) {
            FLog.i("loadImages:item:" + item);
            ImageShowItemFragment fragment = new ImageShowItemFragment();
            // Each path is passed through Urls.disposeUri before the fragment receives it.
            fragment.setImagePath(Urls.disposeUri(item));
            lstFragment.add(fragment);
        }
        // Must follow the refill above so the pager rereads the count and pages.
        mFragmentPagerAdapter.notifyDataSetChanged();
    }
}

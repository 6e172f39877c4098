/*
 * Shows one advertisement image as a pager page and opens its link in WebActivity when tapped. The
 * owner sets imagepath and url before the fragment loads. loadData then has the shared image
 * loader display the picture, and it skips this when the path is empty.
 */
package com.p7091583.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.p7091583.android.R;
import com.p7091583.android.activity.WebActivity;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import zf.tools.toolslibrary.log.FLog;

/**
 * 广告显示
 */
public class AdItemFragment extends MyBaseAppCompatFragment {
    private ImageView imgAd = null;
    private String imagepath = "";
    private String url = "";

    @Override
    public void init(View v, Bundle savedInstanceState) {
        imgAd = (ImageView) v.findViewById(R.id.imgAd);
    }

    @Override
    public void setValue() {

    }

    @Override
    public void setEvent() {
        imgAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FLog.i("AdItem url"+url);
                // Only non-empty links beginning with "http" navigate, and others do nothing. This
                // is a prefix check only, so both "http:" and "https:" addresses pass and relative
                // paths do not.
                if (url != null && !"".equals(url) && url.startsWith("http")) {
                    Intent intent = new Intent(getmActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    // The web page opens under a fixed title, with the ad's link passed as the URL
                    // extra.
                    bundle.putString(Constants.KEY_TITLE, "推广");
                    bundle.putString(Constants.KEY_URL, url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void loadData() {
        loadImage();
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Can be called again after imagepath changes to redisplay the image. It needs init to have
     * run first, since imgAd is found there.
     */
    public void loadImage(){
        if(!TextUtils.isEmpty(imagepath)) {
            FLog.i("AdItemFragment imagepath:"+imagepath);
            ImageLoader.getInstance().displayImage(imagepath, imgAd, storageUtils.displayImageOptionsImageShow);
        }
    }

    private void setImage(final Bitmap bitmap){
        if(bitmap != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgAd.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_aditem;
    }
}

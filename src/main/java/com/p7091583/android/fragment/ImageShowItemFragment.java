/*
 * Displays a single zoomable photo as one page of an image browser. The caller sets the image
 * path, and loadData hands it to the shared image loader with the image-show display options. The
 * PhotoViewAttacher created in init provides zooming on the PhotoView.
 */
package com.p7091583.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.p7091583.android.R;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import zf.tools.toolslibrary.log.FLog;

/**
 * 照片浏览
 */
public class ImageShowItemFragment extends MyBaseAppCompatFragment {
    private PhotoView imgImage = null;
    private PhotoViewAttacher mAttacher = null;
    private String imagepath = "";

    @Override
    public void init(View v, Bundle savedInstanceState) {
        imgImage = (PhotoView) v.findViewById(R.id.imgImage);
        // Created once the view exists, so it can attach to the inflated PhotoView.
        mAttacher = new PhotoViewAttacher(imgImage);
    }

    @Override
    public void setValue() {

    }

    @Override
    public void setEvent() {

    }

    @Override
    public void loadData() {
        loadImage();
    }

    public void setImagePath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getImagePath() {
        return imagepath;
    }

    /**
     * Does nothing while the path is empty, so calling it before setImagePath leaves the view
     * blank. It needs init to have run, since imgImage is found there.
     */
    public void loadImage(){
        if(!TextUtils.isEmpty(imagepath)) {
            FLog.i("ImageShowItemFragment imagepath:"+imagepath);
            ImageLoader.getInstance().displayImage(imagepath, imgImage, storageUtils.displayImageOptionsImageShow);
        }
    }

    private void setImage(final Bitmap bitmap){
        if(bitmap != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgImage.setImageBitmap(bitmap);
                    mAttacher.update();
                }
            });
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_imageshowitem;
    }
}

/*
 * Base activity for the app: turns on AppCompat vector drawables from resources once, gives
 * subclasses the StorageUtils singleton, and shows neither full screen nor a title.
 */
package com.p7091583.android.widget;

import android.support.v7.app.AppCompatDelegate;

import com.p7091583.android.utils.StorageUtils;

import zf.tools.toolslibrary.widget.BaseAppCompatActivity;

public abstract class MyBaseAppCompatActivity extends BaseAppCompatActivity{

    static {
        // Runs once when the class is loaded, before any subclass activity is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Every instance holds the same StorageUtils.getInstance() object.
     */
    public StorageUtils storageUtils = StorageUtils.getInstance();


    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isShowTitle() {
        return false;
    }


    @Override
    public void baseInit() {
    }


}

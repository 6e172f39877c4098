/*
 * Base fragment activity that opts out of full screen and the title, with an empty baseInit.
 */
package com.p7091583.android.widget;

import zf.tools.toolslibrary.widget.BaseFragmentActivity;

public abstract class MyBaseFragmentActivity extends BaseFragmentActivity{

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

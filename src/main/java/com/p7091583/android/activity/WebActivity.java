/*
 * Shows a web page in a fragment under a navigation bar, taking the title, URL and zoom flag from
 * the launching intent and passing them to the fragments.
 */
package com.p7091583.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.p7091583.android.R;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.fragment.WebFragment;
import com.p7091583.android.jsinterface.AndroidTools;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

/**
 * 网页显示
 * <p>
 * title
 * url
 */

public class WebActivity extends MyBaseAppCompatActivity {
    private NavigationFragment mNavigationFragment = null;
    private WebFragment mWebFragment = null;

    private String title = "";
    private String url = "";
    private boolean isZoom = true;      //网页是否支持放大缩小

    @Override
    public int getView() {
        return R.layout.activity_content;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Without extras, the title and URL stay empty and zoom stays on.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString(Constants.KEY_TITLE, "");
            url = bundle.getString(Constants.KEY_URL, "");
            isZoom = bundle.getBoolean(Constants.KEY_IS_ZOOM, isZoom);
        }

        mNavigationFragment = new NavigationFragment();
        mWebFragment = new WebFragment();
    }

    @Override
    public void setValue() {
        addFragment(R.id.flNavigation, mNavigationFragment);

        mWebFragment.setZoom(isZoom);
        // Page scripts can reach the AndroidTools object under the name "androidtools".
        mWebFragment.addJavascriptInterface(new AndroidTools(getmActivity()), "androidtools");

        addFragment(R.id.flWebFragment, mWebFragment);
    }

    @Override
    public void setEvent() {
        mWebFragment.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    @Override
    public void loadData() {
        mNavigationFragment.setTitle(title);

        mWebFragment.setUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history and closes the activity only when there is no
        // earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕捉返回键
            if (mWebFragment.getWebView().canGoBack()) {
                mWebFragment.getWebView().goBack(); // 返回前一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

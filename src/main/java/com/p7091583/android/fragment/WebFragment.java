/*
 * Wraps a WebView in a fragment whose clients, zoom flag, URL and JavaScript bridge are stored by
 * setters and applied later. setValue installs any stored clients, enables JavaScript, turns
 * caching off, and closes the default zoom with a wide viewport when zoom is disabled. setEvent
 * hands the WebView to an optional listener, and loadData loads the stored URL. Setters called
 * before init take effect only when setValue or loadData runs.
 */
package com.p7091583.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.p7091583.android.R;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

public class WebFragment extends MyBaseAppCompatFragment {
    /**
     * Stays null until init runs, which is why loadUrl and addJavascriptInterface check it first.
     */
    private WebView webvExplorer = null;

    private WebChromeClient wcc = null;
    private WebViewClient wvc = null;
    /**
     * The empty default makes loadData do nothing until setUrl supplies an address.
     */
    private String url = "";

    private OnInitOverListener mOnInitOverListener = null;

    private Object androidjstools = null;
    private String androidjstoolsname = null;
    /**
     * With the default true, the zoom and wide-viewport settings are left unchanged.
     */
    private boolean isZoom = true;

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void init(View view, Bundle savedInstanceState) {
        webvExplorer = (WebView) view.findViewById(R.id.webvExplorer);
    }

    @Override
    public void setValue() {
        // Each client is installed only when one was set beforehand; otherwise the WebView keeps
        // its default.
        if(wcc != null) {
            webvExplorer.setWebChromeClient(wcc);
        }
        if(wvc != null) {
            webvExplorer.setWebViewClient(wvc);
        }

        WebSettings webSettings = webvExplorer.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if(!isZoom) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            webSettings.setUseWideViewPort(true);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //适应宽高
        webSettings.setLoadWithOverviewMode(true);  //适应屏幕

        // The bridge is injected only when both the object and its name were supplied.
        if(androidjstools != null && androidjstoolsname != null){
            webvExplorer.addJavascriptInterface(androidjstools, androidjstoolsname);
        }
    }

    @Override
    public void setEvent() {
        // Gives callers the WebView so they can configure it further. Nothing happens when no
        // listener was registered.
        if(mOnInitOverListener != null){
            mOnInitOverListener.onInitOver(webvExplorer);
        }
    }

    @Override
    public void loadData() {
        loadUrl(url);
    }

    public interface OnInitOverListener{
        void onInitOver(WebView webv);
    }

    public void setOnInitOverListener(OnInitOverListener listener){
        mOnInitOverListener = listener;
    }

    public void setWebChromeClient(WebChromeClient wcc){
        this.wcc = wcc;
    }

    public void setWebViewClient(WebViewClient wvc){
        this.wvc = wvc;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public void loadUrl(String url){
        // Skips a null or empty address, and skips any call made before init has created the
        // WebView.
        if(url != null && !url.equals("") && webvExplorer != null) {
            webvExplorer.loadUrl(url);
        }
    }

    public WebView getWebView(){
        return webvExplorer;
    }

    public void setZoom(boolean isZoom){
        this.isZoom = isZoom;
    }

    /*
     * 保存要注入的对象和名称；若WebView已创建则立即注入，否则在setValue中注入
     */
    public void addJavascriptInterface(Object object, String name){
        androidjstools = object;
        androidjstoolsname = name;
        if(androidjstools != null && androidjstoolsname != null && webvExplorer != null){
            webvExplorer.addJavascriptInterface(androidjstools, androidjstoolsname);
        }
    }
}

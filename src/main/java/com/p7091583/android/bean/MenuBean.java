/*
 * Describes one menu entry: icon, name, version, target activity class, mapcode and an optional
 * Bundle.
 */
package com.p7091583.android.bean;

import android.os.Bundle;

import com.p7091583.android.widget.MyBaseAppCompatActivity;

@SuppressWarnings("unused")
public class MenuBean {
    public int iconRes = 0;
    public String name = "";
    public String version = "";
    /**
     * Only subclasses of MyBaseAppCompatActivity are accepted; both this and bundle stay null
     * until set.
     */
    public Class<? extends MyBaseAppCompatActivity> jumpClass = null;
    public String mapcode = "";
    public Bundle bundle = null;
}

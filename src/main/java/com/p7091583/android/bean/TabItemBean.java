/*
 * Pairs a tab's name, fragment class and instance, and custom views with its icon and colour
 * values, and redraws those views when the selection changes.
 */
package com.p7091583.android.bean;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.p7091583.android.widget.MyBaseAppCompatFragment;

public class TabItemBean {
    public String name = "";
    public Class<? extends MyBaseAppCompatFragment> fragmentClass = null;
    public MyBaseAppCompatFragment fragment = null;
    public TabLayout.Tab tab = null;
    public View viewTab = null;
    public ImageView imgTab = null;
    public TextView txtTab = null;

    public int iconSelect = 0;
    public int iconNormal = 0;
    public int textSelectColor = 0;
    public int textColor = 0;

    /**
     * Guards the one-time setText of the name in setSelect.
     */
    public boolean isInit = false;
    public boolean isSelect = false;
    public boolean isUseImage = true;
    public boolean isUseText = true;

    public TabItemBean(String tabName) {
        super();
        this.name = tabName;
    }

    /**
     * Does nothing unless viewTab exists, and imgTab and txtTab exist whenever the image or text
     * is in use. The first call that passes those checks adopts the given tab, tags it with this
     * bean and installs viewTab; tab arguments on later calls are ignored. The name is written
     * once, and then the colour and icon come from the selected or normal values, so isSelect true
     * gives textSelectColor and iconSelect.
     */
    public void setSelect(TabLayout.Tab tab, boolean isSelect) {
        if (viewTab == null) {
            return;
        }
        if (imgTab == null && isUseImage) {
            return;
        }
        if (txtTab == null && isUseText) {
            return;
        }

        if (this.isSelect != isSelect) {
            this.isSelect = isSelect;
        }

        if (this.tab == null) {
            this.tab = tab;
            this.tab.setTag(this);
            this.tab.setCustomView(viewTab);
        }

        if (!isInit) {
            isInit = true;
            // txtTab may be absent when the text is not used
            if (txtTab != null) {
                txtTab.setText(name);
            }
        }

        if (isUseText) {
            if (this.isSelect) {
                txtTab.setTextColor(textSelectColor);
            } else {
                txtTab.setTextColor(textColor);
            }
        }

        if (isUseImage) {
            if (this.isSelect) {
                imgTab.setImageResource(iconSelect);
            } else {
                imgTab.setImageResource(iconNormal);
            }
        }
    }
}

/*
 * Shows the user's agency name and phone number under a navigation bar fragment, and opens the
 * phone dialer with that number. baseInit tints the status and navigation bars with the subsidiary
 * colour. init creates the fragment and finds the views. setValue attaches the fragment to
 * flNavigation and copies the agency fields from Tools.getUserAgency() into the labels and into
 * the name and phone fields. loadData clears the title. The call button reads the phone field at
 * tap time.
 */
package com.p7091583.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.AgencyBean;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.utils.StorageUtils;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import zf.tools.toolslibrary.utils.NavigationBarUtils;
import zf.tools.toolslibrary.utils.StatusBarUtils;

public class ServiceActivity extends MyBaseAppCompatActivity {
    private NavigationFragment mNavigationFragment = null;
    private TextView txtAgencyName = null;
    private TextView txtAgencyPhone = null;
    private TextView txtbtnCall = null;
    private StorageUtils su = StorageUtils.getInstance();
    /**
     * name and phone start empty, so a tap before setValue opens the dialer with no number.
     */
    private String name = "";
    private String phone = "";

    @Override
    public void baseInit()
    {
        StatusBarUtils.setStatusBarColor(getmActivity(), R.color.colorPrimarySubsidiary);
        NavigationBarUtils.setNavigationBarColor(getWindow(),  getResources().getColor(R.color.colorPrimarySubsidiary));
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mNavigationFragment = new NavigationFragment();
        txtAgencyName = (TextView) findViewById(R.id.txtAgencyName);
        txtAgencyPhone = (TextView) findViewById(R.id.txtAgencyPhone);
        txtbtnCall = (TextView) findViewById(R.id.txtbtnCall);
    }

    @Override
    public void setValue() {
        mNavigationFragment.setBackground(R.color.colorPrimarySubsidiary);
        addFragment(R.id.flNavigation, mNavigationFragment);
        AgencyBean agencyBean = Tools.getUserAgency();
        name = agencyBean.name;
        phone = agencyBean.phone;
        txtAgencyName.setText(name);
        txtAgencyPhone.setText(phone);
    }

    @Override
    public void setEvent() {
        txtbtnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent dialIntent =  new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));//跳转到拨号界面，同时传递电话号码
                startActivity(dialIntent);
            }
        });
    }

    @Override
    public void loadData() {
        // An empty title leaves the navigation bar without text over the subsidiary-coloured
        // background.
        mNavigationFragment.setTitle("");
    }

    @Override
    public int getView() {
        return R.layout.activity_service;
    }
}

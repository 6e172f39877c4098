/*
 * Builds a main screen with three bottom tabs, home, promotion and me, and hosts their fragments
 * in a ViewPager linked to a TabLayout. Each TabItemBean bundles a fragment instance, an inflated
 * tab view, selected and normal text colours, and selected and normal icons. init fills lstVPInfo,
 * and setValue builds an adapter that reads it, so init must run first. Tab i and page i both map
 * to entry i of lstVPInfo, and the selection helpers depend on that match.
 */
package com.p7091583.android.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.TabItemBean;
import com.p7091583.android.fragment.MainBottomFragment;
import com.p7091583.android.fragment.MainGeneralizeFragment;
import com.p7091583.android.fragment.MainIndexFragment;
import com.p7091583.android.fragment.MainMeFragment;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.util.ArrayList;

/**
 * 主activity
 */
@SuppressWarnings({ "FieldCanBeLocal", "unused" })
public class MainActivity extends MyBaseAppCompatActivity {
    // Tab names, given to TabItemBean and returned as page titles.
    public static final String TAB_INDEX = "首页";
    public static final String TAB_GENERALIZE = "推广";
    public static final String TAB_ME = "我的";
    private MainBottomFragment		mMainBottomFragment	= null;
    private TabLayout				tabBottom			= null;
    private ViewPager				vpMain				= null;
    // Ordered tab descriptors; entry i backs both pager page i and tab i.
    private ArrayList<TabItemBean>	lstVPInfo			= new ArrayList<>();
    private boolean					isSelectTab			= false;
    private boolean					isSelectVP			= false;

    @Override
    public int getView() {
        return R.layout.activity_main;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        tabBottom = (TabLayout) findViewById(R.id.tabBottom);
        vpMain = (ViewPager) findViewById(R.id.vpMain);
        mMainBottomFragment = new MainBottomFragment();

        TabItemBean item = new TabItemBean(TAB_INDEX);
        item.fragment = new MainIndexFragment();
        // Each tab inflates its own copy of the bottom tab layout, so the tabs never share text or
        // icon views.
        item.viewTab = View.inflate(this, R.layout.tablayout_tabitem_bottom, null);
        item.txtTab = (TextView) item.viewTab.findViewById(R.id.tv);
        item.imgTab = (ImageView) item.viewTab.findViewById(R.id.imgTab);
        item.textSelectColor = getResources().getColor(R.color.colorPrimaryText);
        item.textColor = getResources().getColor(R.color.colorBottomText);
        item.iconSelect = R.drawable.ico_mainbottom_index_select;
        item.iconNormal = R.drawable.ico_mainbottom_index_normal;
        lstVPInfo.add(item);

        item = new TabItemBean(TAB_GENERALIZE);
        item.fragment = new MainGeneralizeFragment();
        item.viewTab = View.inflate(this, R.layout.tablayout_tabitem_bottom, null);
        item.txtTab = (TextView) item.viewTab.findViewById(R.id.tv);
        item.imgTab = (ImageView) item.viewTab.findViewById(R.id.imgTab);
        item.textSelectColor = getResources().getColor(R.color.colorPrimaryText);
        item.textColor = getResources().getColor(R.color.colorBottomText);
        item.iconSelect = R.drawable.ico_mainbottom_generalize_select;
        item.iconNormal = R.drawable.ico_mainbottom_generalize_normal;
        lstVPInfo.add(item);

        item = new TabItemBean(TAB_ME);
        item.fragment = new MainMeFragment();
        item.viewTab = View.inflate(this, R.layout.tablayout_tabitem_bottom, null);
        item.txtTab = (TextView) item.viewTab.findViewById(R.id.tv);
        item.imgTab = (ImageView) item.viewTab.findViewById(R.id.imgTab);
        item.textSelectColor = getResources().getColor(R.color.colorPrimaryText);
        item.textColor = getResources().getColor(R.color.colorBottomText);
        item.iconSelect = R.drawable.ico_mainbottom_me_select;
        item.iconNormal = R.drawable.ico_mainbottom_me_normal;
        lstVPInfo.add(item);
    }

    @Override
    public void setValue() {
        // With a limit of two and three pages, all three fragments stay alive once created.
        vpMain.setOffscreenPageLimit(2);
        //这里对TabLayout的选择进行设置
        tabBottom.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Serves fragments and titles from lstVPInfo by position, so the page count equals the
        // list size, three here.
        vpMain.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return lstVPInfo.get(position).fragment;
            }

            @Override
            public int getCount() {
                return lstVPInfo.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return lstVPInfo.get(position).name;
            }
        });
        // Links the two widgets: tabs are rebuilt from the adapter's page titles, and selection
        // stays in sync both ways.
        tabBottom.setupWithViewPager(vpMain);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setEvent() {
    }

    // Creates one tab per descriptor, marks it unselected through TabItemBean.setSelect, and
    // appends the tabs in list order.
    private void initTabItem() {
        for (TabItemBean item : lstVPInfo) {
            TabLayout.Tab tab = tabBottom.newTab();
            item.setSelect(tab, false);
            tabBottom.addTab(tab);
        }
    }

    /**
     * 选择某一个Tab项
     */
    private void selectTabItem(TabLayout.Tab tab) {
        // Marks only the tab that is the same object as the argument as selected and every other
        // tab as unselected; lstVPInfo.get(i) throws if there are more tabs than descriptors.
        for (int i = 0; i < tabBottom.getTabCount(); i++) {
            TabLayout.Tab item = tabBottom.getTabAt(i);
            lstVPInfo.get(i).setSelect(item, item == tab);
        }
    }

    /**
     * 选择某一个Tab项
     */
    private void selectTabItem(int selectPosition) {
        // Same as above but by index; an index outside 0 to tabCount-1 leaves every tab
        // unselected.
        for (int i = 0; i < tabBottom.getTabCount(); i++) {
            TabLayout.Tab item = tabBottom.getTabAt(i);
            lstVPInfo.get(i).setSelect(item, i == selectPosition);
        }
    }
}

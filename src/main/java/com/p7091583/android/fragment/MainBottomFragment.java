/*
 * Builds a three-tab bottom bar. init binds each tab's layout, icon and label into a BottomBean
 * and stores it in lstBottom at that tab's position, and setEvent wires each tab's click to
 * selectBottom and then selects tab 0. selectBottom puts the previous tab back to its normal icon
 * and color, highlights the new tab and asks the hosting MainClickActivity to show the fragment
 * for that position. Tab 1 is never highlighted; tapping it opens GatherActivity instead.
 * selectPosition and lastSelectPosition carry the selection from one call to the next.
 */
package com.p7091583.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.activity.GatherActivity;
import com.p7091583.android.activity.MainClickActivity;
import com.p7091583.android.bean.BottomBean;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import java.util.ArrayList;

import zf.tools.toolslibrary.log.FLog;

public class MainBottomFragment extends MyBaseAppCompatFragment {
    //底部布局
    private BottomBean bbIndex = new BottomBean();
    private BottomBean bbGeneralize = new BottomBean();
    private BottomBean bbMe = new BottomBean();

    /**
     * Indexed by each bean's position field, so lstBottom.get(n) is the tab whose position is n;
     * selectBottom depends on this.
     */
    private ArrayList<BottomBean> lstBottom = new ArrayList<>();
    //选择的位置
    private int selectPosition = -1;
    /**
     * Starts at -1 like selectPosition, a value outside the list, so at first there is no previous
     * tab to reset.
     */
    private int lastSelectPosition = selectPosition;

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_main_bottom;
    }

    @Override
    public void init(View v, Bundle b) {
        bbIndex.llButton = (LinearLayout) v.findViewById(R.id.llIndex);
        bbIndex.imgIcon = (ImageView) v.findViewById(R.id.imgIndex);
        bbIndex.txtName = (TextView) v.findViewById(R.id.txtIndex);
        bbIndex.position = 0;
        bbIndex.iconNormal = R.drawable.ico_mainbottom_index_normal;
        bbIndex.iconSelect = R.drawable.ico_mainbottom_index_select;
        // All three tabs use the same pair of colors: colorBottomText when normal and
        // colorPrimaryText when selected.
        bbIndex.nameNormalColor = getResources().getColor(R.color.colorBottomText);
        bbIndex.nameSelectColor = getResources().getColor(R.color.colorPrimaryText);
        // add(index, element) inserts at the bean's position, which only works while tabs are
        // added in the order 0, 1, 2; adding index 2 to an empty list would throw
        // IndexOutOfBoundsException.
        lstBottom.add(bbIndex.position, bbIndex);

        bbGeneralize.llButton = (LinearLayout) v.findViewById(R.id.llGeneralize);
        bbGeneralize.imgIcon = (ImageView) v.findViewById(R.id.imgGeneralize);
        bbGeneralize.txtName = (TextView) v.findViewById(R.id.txtGeneralize);
        bbGeneralize.position = 1;
        bbGeneralize.iconNormal = R.drawable.ico_mainbottom_generalize_normal;
        bbGeneralize.iconSelect = R.drawable.ico_mainbottom_generalize_select;
        bbGeneralize.nameNormalColor = getResources().getColor(R.color.colorBottomText);
        bbGeneralize.nameSelectColor = getResources().getColor(R.color.colorPrimaryText);
        lstBottom.add(bbGeneralize.position, bbGeneralize);

        bbMe.llButton = (LinearLayout) v.findViewById(R.id.llMe);
        bbMe.imgIcon = (ImageView) v.findViewById(R.id.imgMe);
        bbMe.txtName = (TextView) v.findViewById(R.id.txtMe);
        bbMe.position = 2;
        bbMe.iconNormal = R.drawable.ico_mainbottom_me_normal;
        bbMe.iconSelect = R.drawable.ico_mainbottom_me_select;
        bbMe.nameNormalColor = getResources().getColor(R.color.colorBottomText);
        bbMe.nameSelectColor = getResources().getColor(R.color.colorPrimaryText);
        lstBottom.add(bbMe.position, bbMe);

    }

    @Override
    public void setValue() {
        for (BottomBean b : lstBottom) {
            FLog.i("BottomBean:" + b.position);
        }
    }

    @Override
    public void setEvent() {
        // Reads llButton, so init must already have filled the beans before this runs.
        bbIndex.llButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottom(bbIndex.position);
            }
        });
        bbGeneralize.llButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottom(bbGeneralize.position);
            }
        });
        bbMe.llButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottom(bbMe.position);
            }
        });
        // At start-up selectPosition is still -1, so this call counts as a change: it highlights
        // tab 0 and shows its fragment.
        selectBottom(0);
    }

    /**
     * Callers pass a tab position. Position 1 starts an activity. Any other value that differs
     * from the current selection moves the highlight and is passed on to showFragment.
     */
    public void selectBottom(int position) {
        // This compares against the literal 1, not bbGeneralize.position. The current selection,
        // the highlight and the shown fragment all stay as they were.
        if (position == 1) {//跳转到集客页面
            Intent i = new Intent(getmActivity(), GatherActivity.class);
            getmActivity().startActivity(i);
        } else {
            // Tapping the tab that is already selected does nothing, so showFragment is not called
            // again for it.
            if (position != selectPosition) {
                lastSelectPosition = selectPosition;
                selectPosition = position;
                // The range checks let the -1 start value through safely. For example, on the
                // first call selectBottom(0), lastSelectPosition becomes -1 so no tab is reset,
                // and tab 0 gets iconSelect and nameSelectColor.
                if (lastSelectPosition >= 0 && lastSelectPosition < lstBottom.size()) {
                    BottomBean b = lstBottom.get(lastSelectPosition);
                    b.imgIcon.setImageResource(b.iconNormal);
                    b.txtName.setTextColor(b.nameNormalColor);
                }
                if (selectPosition >= 0 && selectPosition < lstBottom.size()) {
                    BottomBean b = lstBottom.get(selectPosition);
                    b.imgIcon.setImageResource(b.iconSelect);
                    b.txtName.setTextColor(b.nameSelectColor);
                }
                ((MainClickActivity) mActivity).showFragment(selectPosition);
            }
        }
    }

    @Override
    public void loadData() {

    }
}

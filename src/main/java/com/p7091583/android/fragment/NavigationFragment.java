/*
 * Title bar fragment with a back button and an optional extra button. Callers set the title,
 * background resource and alert listener through the setters, which only store values until the
 * view exists; setValue and setEvent then apply them. The back button asks the host activity to
 * run viewNullWeb through CallbackActivityMethod, then finishes the activity.
 */
package com.p7091583.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

import java.lang.reflect.InvocationTargetException;

/**
 * 导航fragment
 */
public class NavigationFragment extends MyBaseAppCompatFragment {
    private FrameLayout flBackground = null;
    private TextView txtTitle = null;
    private LinearLayout llbtnBack = null;
    private LinearLayout llbtnAlert = null;
    private View.OnClickListener clickListener = null;
    private String title = null;
    private int backgroundRes = 0;

    @Override
    public void init(View v, Bundle savedInstanceState) {
        flBackground = (FrameLayout) v.findViewById(R.id.flBackground);
        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        llbtnBack = (LinearLayout) v.findViewById(R.id.llbtnBack);
        llbtnAlert = (LinearLayout) v.findViewById(R.id.llbtnAlert);
        // A null title becomes empty, so setValue never passes null to setText.
        if(title == null){
            title = "";
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_navigation;
    }

    @Override
    public void setValue() {
        setTitle(title);
        // A value of 0 means no resource was set, so the layout's own background is kept.
        if(backgroundRes!=0){
            flBackground.setBackgroundResource(backgroundRes);
        }
    }

    @Override
    public void setEvent() {
        llbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any failure from the callback is printed and ignored; the activity finishes
                    // either way.
                    mActivity.CallbackActivityMethod("viewNullWeb",null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                mActivity.finish();
            }
        });
        // The alert button stays hidden unless a listener was set before setEvent runs; setting
        // one later does not change the button.
        if(clickListener!=null){
            llbtnAlert.setVisibility(View.VISIBLE);
            llbtnAlert.setOnClickListener(clickListener);
        }
    }

    @Override
    public void loadData() {

    }

    public void setTitle(String title){
        this.title = title;
        // Before init the view is null, so the title is only stored here and applied later in
        // setValue.
        if(txtTitle!=null){
            txtTitle.setText(this.title);
        }
    }

    public void setBackground(int res){
        backgroundRes = res;
    }

    public void setAlertOnClickListener(@Nullable View.OnClickListener listener){
        clickListener = listener;
    }
}

/*
 * Fragment that only supplies the fragment_main_generalize layout; its init, setValue, setEvent
 * and loadData callbacks are all left empty.
 */
package com.p7091583.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.p7091583.android.R;
import com.p7091583.android.widget.MyBaseAppCompatFragment;

public class MainGeneralizeFragment extends MyBaseAppCompatFragment {

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_main_generalize;
    }

    @Override
    public void init(View v, Bundle b) {
    }

    @Override
    public void setValue() {
    }

    @Override
    public void setEvent() {

    }

    @Override
    public void loadData() {

    }
}

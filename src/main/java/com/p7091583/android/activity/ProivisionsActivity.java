/*
 * Builds a screen from a navigation fragment with a fixed title and a ProivisionsFragment, adding
 * each to its own container in setValue.
 */
package com.p7091583.android.activity;

import android.os.Bundle;

import com.p7091583.android.R;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.fragment.ProivisionsFragment;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

public class ProivisionsActivity extends MyBaseAppCompatActivity {

    private NavigationFragment navigationFragment = null;
    private ProivisionsFragment proivisionsFragment = null;

    @Override
    public void init(Bundle savedInstanceState) {

        navigationFragment = new NavigationFragment();
        // The title is set in init, before setValue attaches the fragment.
        navigationFragment.setTitle("供应库");

        proivisionsFragment = new ProivisionsFragment();

    }

    @Override
    public void setValue() {

        this.addFragment(R.id.flNavigation, navigationFragment);

        this.addFragment(R.id.flProivisionsFragment, proivisionsFragment);
    }

    @Override
    public void setEvent() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public int getView() {
        return R.layout.activity_proivisions;
    }
}

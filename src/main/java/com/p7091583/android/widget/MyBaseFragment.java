/*
 * Empty base fragment for the app's fragments.
 */
package com.p7091583.android.widget;

import zf.tools.toolslibrary.widget.BaseFragment;

public abstract class MyBaseFragment extends BaseFragment {

}

/*
 * Base fragment exposing the StorageUtils singleton to subclasses.
 */
package com.p7091583.android.widget;

import com.p7091583.android.utils.StorageUtils;

import zf.tools.toolslibrary.widget.BaseAppCompatFragment;

public abstract class MyBaseAppCompatFragment extends BaseAppCompatFragment {

    public StorageUtils storageUtils = StorageUtils.getInstance();

}

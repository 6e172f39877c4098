/*
 * Click and long-click callbacks; type comes before position, unlike in IListController.
 */
package com.p7091583.android.myinterface;

import android.view.View;

public interface OnItemClickLitener<T> {

    public void onItemClick(View view, int type, int position, T item);

    public void onItemLongClick(View view, int type, int position, T item);
}

package com.p7091583.android.myinterface;

import java.util.List;

/**
 * Completion callback for IListController.getItems. The total size is reported apart from the
 * list.
 */
public interface IListLoad<T> {

    public void loadOver(List<T> list, int totalSize);

}

package com.p7091583.android.myinterface;

import java.util.List;

/**
 * Completion callback for IListController.getItems, given the items and the page they belong to.
 */
public interface IListLoad<T> {

    public void loadOver(List<T> list, int page);

}

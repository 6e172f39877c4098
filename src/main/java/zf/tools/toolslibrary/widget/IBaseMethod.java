/*
 * Setup hooks the base activities call from onCreate; getView returns a layout resource id, with 0
 * meaning none.
 */
package zf.tools.toolslibrary.widget;

import android.os.Bundle;

public interface IBaseMethod {
    public abstract int getView();

    public void baseInit();

    public void init(Bundle savedInstanceState);

    public void setValue();

    public void setEvent();

    public void loadData();
}

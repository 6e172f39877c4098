/*
 * Binds a menu-style row that shows an icon, a name and a version string taken from a MenuBean.
 * setData records the index and the bean, and a tap passes them with VIEW_TYPE to the fragment's
 * list controller when one is set.
 */
package com.p7091583.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.MenuBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.myinterface.IViewHolderDespose;

import java.util.List;

public class MapViewHolder<T extends MenuBean> extends RecyclerView.ViewHolder implements View.OnClickListener
        , IViewHolderDespose<T> {
    public static final int VIEW_TYPE = 1;
    private ImageView imgIcon = null;
    private TextView txtName = null;
    private TextView txtVersion = null;
    public int position = 0;
    public int type = VIEW_TYPE;
    protected ListFragment<T> mFragment = null;
    public T menuBean = null;


    public MapViewHolder(View itemView, ListFragment<T> fragment) {
        super(itemView);
        this.mFragment = fragment;
        // The views must be looked up before setData, which writes the icon and both text views.
        initView(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mFragment.iListController != null) {
            // menuBean is the bean from the latest bind, so a recycled holder reports the row it
            // shows now.
            mFragment.iListController.onItemClick(view, position, type, menuBean);
        }
    }

    public void initView(View mView) {
        this.imgIcon = (ImageView) mView.findViewById(R.id.imgIcon);
        this.txtName = (TextView) mView.findViewById(R.id.txtName);
        this.txtVersion = (TextView) mView.findViewById(R.id.txtVersion);
    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter, int mPosition, List<T> mList) {
        position = mPosition;

        this.menuBean = mList.get(mPosition);
        // iconRes is used as a resource id, so the bean must carry an id from the app's resources
        // and not a path or address.
        imgIcon.setImageResource(menuBean.iconRes);
        txtName.setText(menuBean.name);
        txtVersion.setText(menuBean.version);

    }
}

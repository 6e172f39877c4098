/*
 * Binds a menu row that shows an icon and a name from a MenuBean. A tap passes the bound index,
 * VIEW_TYPE and bean to the fragment's list controller when one is set.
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

public class MenuViewHolder<T extends MenuBean> extends RecyclerView.ViewHolder implements View.OnClickListener
        , IViewHolderDespose<T> {
    public static final int VIEW_TYPE = 1;
    private ImageView imgIcon = null;
    private TextView txtName = null;
    public int position = 0;
    public int type = VIEW_TYPE;
    protected ListFragment<T> mFragment = null;
    public T menuBean = null;


    public MenuViewHolder(View itemView, ListFragment<T> fragment) {
        super(itemView);
        this.mFragment = fragment;
        // initView runs first, because setData writes into imgIcon and txtName.
        initView(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mFragment.iListController != null) {
            // When no controller is set, the tap is ignored. Before any bind, menuBean is null.
            mFragment.iListController.onItemClick(view, position, type, menuBean);
        }
    }

    public void initView(View mView) {
        this.imgIcon = (ImageView) mView.findViewById(R.id.imgIcon);
        this.txtName = (TextView) mView.findViewById(R.id.txtName);
    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter, int mPosition, List<T> mList) {
        position = mPosition;

        this.menuBean = mList.get(mPosition);
        // iconRes is passed to setImageResource as a resource id, so it must name a drawable
        // resource in the app.
        imgIcon.setImageResource(menuBean.iconRes);
        txtName.setText(menuBean.name);

    }
}

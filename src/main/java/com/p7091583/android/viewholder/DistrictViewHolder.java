/*
 * Binds a list row that shows only a district bean's name. A tap on the row passes the bound
 * index, VIEW_TYPE and bean to the fragment's list controller when one is set.
 */
package com.p7091583.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.DistrictBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.myinterface.IViewHolderDespose;

import java.util.List;

public class DistrictViewHolder<T extends DistrictBean> extends RecyclerView.ViewHolder implements View.OnClickListener
        , IViewHolderDespose<T> {
    public static final int VIEW_TYPE = 1;
    private TextView txtName = null;

    public int position = 0;
    public int type = VIEW_TYPE;
    protected ListFragment<T> mFragment = null;

    public T bean = null;

    public DistrictViewHolder(View itemView, ListFragment fragment) {
        super(itemView);
        this.mFragment = fragment;
        // The views are looked up before the click listener is attached and before setData, which
        // writes txtName.
        initView(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mFragment.iListController != null) {
            // When no controller is set, the tap is ignored.
            mFragment.iListController.onItemClick(view, position, type, bean);
        }
    }

    public void initView(View mView) {
        this.txtName = (TextView) mView.findViewById(R.id.txtName);
    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter, int mPosition, List<T> mList) {
        position = mPosition;
        // position and bean are kept so that onClick reports the row this holder shows now.
        this.bean = mList.get(mPosition);
        txtName.setText(bean.name);

    }
}

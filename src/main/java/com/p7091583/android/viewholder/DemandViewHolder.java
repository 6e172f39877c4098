/*
 * Binds a read-only demand row showing name, phone and view count. It fills the same fields as the
 * own-posts holder but has no delete button. setData records the index and the bean, and a tap on
 * the row passes them with VIEW_TYPE to the fragment's list controller when one is set.
 */
package com.p7091583.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.ProivisionBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.myinterface.IViewHolderDespose;

import java.util.List;

public class DemandViewHolder<T extends ProivisionBean> extends RecyclerView.ViewHolder implements View.OnClickListener
        , IViewHolderDespose<T> {
    public static final int VIEW_TYPE = 1;
    private TextView txtName = null;
    private TextView txtPhone = null;
    private TextView txtPageView = null;

    public int position = 0;
    public int type = VIEW_TYPE;
    protected ListFragment<T> mFragment = null;

    public T model = null;


    public DemandViewHolder(View itemView, ListFragment<T> fragment) {
        super(itemView);
        this.mFragment = fragment;
        // initView must run first, because setData writes into the three text views it looks up.
        initView(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mFragment.iListController != null) {
            // The controller receives the model from the latest setData. Before any bind it is
            // null and position is 0.
            mFragment.iListController.onItemClick(view, position, type, model);
        }
    }

    public void initView(View mView) {
        this.txtName = (TextView) mView.findViewById(R.id.txtName);
        this.txtPhone = (TextView) mView.findViewById(R.id.txtPhone);
        this.txtPageView = (TextView) mView.findViewById(R.id.txtPageView);
    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter, int mPosition, List<T> mList) {
        position = mPosition;

        this.model = mList.get(mPosition);
        txtName.setText(model.name);
        txtPhone.setText(model.phone);
        // pageviewf is joined to a fixed suffix by string concatenation.
        txtPageView.setText(model.pageviewf + "次");
    }
}

/*
 * Binds a map item row that shows the item's name and a phone number chosen from the bean by
 * Tools.choicePhone. A tap on the row passes the bound index, VIEW_TYPE and bean to the fragment's
 * list controller when one is set.
 */
package com.p7091583.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.MapItemBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.myinterface.IViewHolderDespose;
import com.p7091583.android.utils.Tools;

import java.util.List;

public class MapItemViewHolder<T extends MapItemBean> extends RecyclerView.ViewHolder implements View.OnClickListener
        , IViewHolderDespose<T> {
    public static final int VIEW_TYPE = 1;
    private TextView txtName = null;
    private TextView txtPhone = null;
    public int position = 0;
    public int type = VIEW_TYPE;
    protected ListFragment<T> mFragment = null;
    public T bean = null;


    public MapItemViewHolder(View itemView, ListFragment<T> fragment) {
        super(itemView);
        this.mFragment = fragment;
        // initView runs before setData, which writes into both text views.
        initView(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mFragment.iListController != null) {
            // With no controller set, the tap is dropped.
            mFragment.iListController.onItemClick(view, position, type, bean);
        }
    }

    public void initView(View mView) {
        this.txtName = (TextView) mView.findViewById(R.id.txtName);
        this.txtPhone = (TextView) mView.findViewById(R.id.txtPhone);
    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter, int mPosition, List<T> mList) {
        position = mPosition;

        this.bean = mList.get(mPosition);
        txtName.setText(bean.name);
        // Tools.choicePhone chooses which phone to show from the whole bean; this holder only
        // displays the text it returns.
        txtPhone.setText(Tools.choicePhone(bean));

    }
}

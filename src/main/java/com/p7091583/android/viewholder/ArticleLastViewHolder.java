/*
 * Binds the list's final row, which shows only the bean's title in one message view. Its VIEW_TYPE
 * of -1 sets it apart from the item holders, whose type is 1, so the controller can tell the two
 * apart in onItemClick.
 */
package com.p7091583.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.ArticleBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.myinterface.IViewHolderDespose;
import com.p7091583.android.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.List;

import zf.tools.toolslibrary.date.DateFormat;

public class ArticleLastViewHolder<T extends ArticleBean> extends RecyclerView.ViewHolder implements View.OnClickListener
        , IViewHolderDespose<T> {
    public static final int VIEW_TYPE = -1;

    private TextView txtMsg = null;

    public int position = 0;

    public int type = VIEW_TYPE;
    private ListFragment<T> mFragment = null;
    public T bean = null;

    private SimpleDateFormat sdf = DateFormat.getDateFormat(Constants.VALUE_PATTERN_YYYY_MM_DD_HH_MM);

    public ArticleLastViewHolder(View itemView, ListFragment<T> fragment) {
        super(itemView);
        this.mFragment = fragment;
        // The listener is set after initView, so any click arrives with the views already found,
        // though bean stays null until setData runs.
        initView(itemView);
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // position, type and bean are the values from the latest setData, so a recycled holder
        // reports the row it shows now.
        if (mFragment.iListController != null) {
            mFragment.iListController.onItemClick(view, position, type, bean);
        }
    }

    public void initView(View mView) {
        txtMsg = (TextView) mView.findViewById(R.id.txtMsg);
    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter, int mPosition, List<T> mList) {
        position = mPosition;

        this.bean = mList.get(mPosition);
        // Only the title is shown here; the body and the time are not used for this row.
        txtMsg.setText(bean.title);

    }
}

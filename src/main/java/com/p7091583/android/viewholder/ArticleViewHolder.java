/*
 * Binds an article list row that shows the title and the creation time. The adapter passes the row
 * view and the owning ListFragment to the constructor, and setData fills the views for one index.
 * A tap hands that index, VIEW_TYPE and the bean to the fragment's list controller when one is
 * set.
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

public class ArticleViewHolder<T extends ArticleBean> extends RecyclerView.ViewHolder implements View.OnClickListener
        , IViewHolderDespose<T> {
    public static final int VIEW_TYPE = 1;
    private TextView txtTitle = null;
    private TextView txtCreatedTime = null;

    public int position = 0;

    public int type = VIEW_TYPE;
    private ListFragment<T> mFragment = null;
    public T bean = null;

    /**
     * Formats creation times for display, using a pattern taken from a shared constant.
     */
    private SimpleDateFormat sdf = DateFormat.getDateFormat(Constants.VALUE_PATTERN_YYYY_MM_DD_HH_MM);

    public ArticleViewHolder(View itemView, ListFragment<T> fragment) {
        super(itemView);
        this.mFragment = fragment;
        // initView runs before the listener is set and before any setData, which relies on
        // txtTitle and txtCreatedTime being found.
        initView(itemView);
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // A null controller means the fragment takes no item clicks, so the tap is dropped.
        if (mFragment.iListController != null) {
            mFragment.iListController.onItemClick(view, position, type, bean);
        }
    }

    public void initView(View mView) {
        this.txtTitle = (TextView) mView.findViewById(R.id.txtTitle);
        this.txtCreatedTime = (TextView) mView.findViewById(R.id.txtCreatedTime);

    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter, int mPosition, List<T> mList) {
        position = mPosition;
        this.bean = mList.get(mPosition);
        txtTitle.setText(bean.title);
        // The stored value is converted to a Long and formatted as milliseconds since the epoch,
        // because format on a Number builds a Date from its long value.
        txtCreatedTime.setText(sdf.format(Long.valueOf(bean.created_at_json)));
    }
}

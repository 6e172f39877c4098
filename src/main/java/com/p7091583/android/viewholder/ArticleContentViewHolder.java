/*
 * Binds one article row in a RecyclerView list, showing the article body rendered from HTML and
 * its creation time. The adapter builds it with the row view and the owning ListFragment, then
 * calls setData for each index it shows. A tap on the row goes to the fragment's list controller,
 * if one is set, with the bound index, VIEW_TYPE and the bound bean.
 */
package com.p7091583.android.viewholder;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import zf.tools.toolslibrary.log.FLog;

public class ArticleContentViewHolder<T extends ArticleBean> extends RecyclerView.ViewHolder implements View.OnClickListener
        , IViewHolderDespose<T> {
    public static final int VIEW_TYPE = 1;
    private TextView txtContent = null;
    private TextView txtCreatedTime = null;

    public int position = 0;

    public int type = VIEW_TYPE;
    private ListFragment<T> mFragment = null;
    public T bean = null;

    private SimpleDateFormat sdf = DateFormat.getDateFormat(Constants.VALUE_PATTERN_YYYY_MM_DD_HH_MM);

    public ArticleContentViewHolder(View itemView, ListFragment<T> fragment) {
        super(itemView);
        this.mFragment = fragment;
        // initView has to run before setData, which writes into the two text views it looks up.
        initView(itemView);
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // With no controller set, taps are ignored. Before the first setData, bean is null and
        // position is 0.
        if (mFragment.iListController != null) {
            mFragment.iListController.onItemClick(view, position, type, bean);
        }
    }

    public void initView(View mView) {
        this.txtContent = (TextView) mView.findViewById(R.id.txtContent);
        this.txtCreatedTime = (TextView) mView.findViewById(R.id.txtCreatedTime);
    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter, int mPosition, List<T> mList) {
        position = mPosition;
        this.bean = mList.get(mPosition);
        FLog.i("ArticleContentViewHolder content:"+bean.content);
        // The Html.fromHtml overload that takes flags exists from API 24 (N), and flag 0 is the
        // legacy mode. Older devices use the one-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtContent.setText(Html.fromHtml(bean.content, 0));
        } else {
            txtContent.setText(Html.fromHtml(bean.content));
        }
        // created_at_json becomes a Long that format reads as milliseconds since the epoch,
        // because DateFormat.format given a Number builds a Date from its long value.
        txtCreatedTime.setText(sdf.format(Long.valueOf(bean.created_at_json)));


    }
}

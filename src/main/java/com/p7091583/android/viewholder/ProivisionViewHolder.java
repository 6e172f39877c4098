/*
 * Binds one read-only list row: name, phone, a click-count label and an image loaded by Universal
 * Image Loader from the adjusted URL. Row taps go to the fragment's list controller with the
 * position, view type and model stored by the last setData, so setData must come first.
 */
package com.p7091583.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.p7091583.android.R;
import com.p7091583.android.bean.ProivisionBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.myinterface.IViewHolderDespose;
import com.p7091583.android.utils.Urls;

import java.util.List;

public class ProivisionViewHolder<T extends  ProivisionBean>
        extends RecyclerView.ViewHolder
        implements View.OnClickListener,IViewHolderDespose<T> {


    /**
     * Sent as the type argument of onItemClick.
     */
    public static final int VIEW_TYPE = 1;

    private ImageView imgImage = null;
    private TextView txtName = null;
    private TextView txtPhone = null;
    private TextView txtPageView = null;


    public int position = 0;
    public int type = VIEW_TYPE;
    protected ListFragment<T> mFragment = null;
    public T model = null;

    public ProivisionViewHolder(View v, ListFragment<T> mFragment) {
        super(v);
        this.mFragment = mFragment;
        initView(v);
        v.setOnClickListener(this);

    }




    @Override
    public void onClick(View v) {
        // With no controller set, row taps are ignored.
        if (mFragment.iListController != null) {
            mFragment.iListController.onItemClick(v,this.position,type,model);
        }
    }

    public void initView(View v) {
        this.imgImage = (ImageView)v.findViewById(R.id.imgImage);
        this.txtName = (TextView)v.findViewById(R.id.txtName);
        this.txtPhone = (TextView)v.findViewById(R.id.txtPhone);
        this.txtPageView = (TextView)v.findViewById(R.id.txtPageView);
    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position, List<T> arr) {
        this.position = position;

        // Throws IndexOutOfBoundsException if position is outside arr; model is replaced on each
        // bind.
        this.model = arr.get(position);
        this.txtName.setText(this.model.name);
        this.txtPhone.setText(this.model.phone);
        this.txtPageView.setText("点击"+this.model.pageviewf+"次");

        // The image view is made visible on each bind before ImageLoader fills it.
        imgImage.setVisibility(View.VISIBLE);

        //使用ImageLoader加载图片
        ImageLoader.getInstance().displayImage(Urls.disposeUri(this.model.image_url),imgImage);




    }
}

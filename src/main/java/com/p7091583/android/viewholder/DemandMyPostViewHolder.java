/*
 * Binds a row from the user's own demand posts, showing name, phone and view count, with a delete
 * button. Tapping the button posts a delete request carrying the stored user id, the auth value
 * and the demand id. The OkHttp callback parses the reply into a ResultMsgBean, and on success it
 * removes the item from the fragment's list on the UI thread. A tap anywhere else on the row goes
 * to the fragment's list controller, as in the other holders.
 */
package com.p7091583.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.ProivisionBean;
import com.p7091583.android.bean.ResultMsgBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.myinterface.IViewHolderDespose;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.StorageUtils;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.widget.CustomToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;

public class DemandMyPostViewHolder<T extends ProivisionBean> extends RecyclerView.ViewHolder implements View.OnClickListener
        , IViewHolderDespose<T> {
    public static final int VIEW_TYPE = 1;
    private TextView txtName = null;
    private TextView txtPhone = null;
    private TextView txtPageView = null;
    private TextView txtbtnDelete = null;

    public int position = 0;
    public int type = VIEW_TYPE;
    protected ListFragment<T> mFragment = null;

    /**
     * The delete listener reads this field when the button is tapped, so the demand it deletes is
     * whichever one was bound last.
     */
    public T model = null;


    public DemandMyPostViewHolder(View itemView, ListFragment<T> fragment) {
        super(itemView);
        this.mFragment = fragment;
        initView(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mFragment.iListController != null) {
            mFragment.iListController.onItemClick(view, position, type, model);
        }
    }

    public void initView(View mView) {
        this.txtName = (TextView) mView.findViewById(R.id.txtName);
        this.txtPhone = (TextView) mView.findViewById(R.id.txtPhone);
        this.txtPageView = (TextView) mView.findViewById(R.id.txtPageView);
        this.txtbtnDelete=(TextView)mView.findViewById(R.id.txtbtnDelete);
    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter, int mPosition, List<T> mList) {
        position = mPosition;

        this.model = mList.get(mPosition);
        txtName.setText(model.name);
        txtPhone.setText(model.phone);
        // pageviewf is joined to a fixed suffix by string concatenation.
        txtPageView.setText(model.pageviewf + "次");
        // A new listener replaces the old one on every bind, because a recycled holder is bound
        // again for other rows. The button has its own listener, so its taps are handled here and
        // do not reach the row's onClick.
        txtbtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                // Prefixing with an empty string turns the user id into a String for the params
                // map, and the demand id below is converted the same way.
                params.put(Constants.KEY_VISIT_USER_ID, "" + StorageUtils.getInstance().userid);
                params.put(Constants.KEY_VISIT_USERAUTH, StorageUtils.getInstance().userauth);
                params.put("demand_id", "" + model.id);
                // remember the item so the right row is removed once the request returns
                final T item = model;
                // OkHttp runs this callback off the UI thread, so the list change below is posted
                // with runOnUiThread.
                OKHttpConnection.post(Urls.disposeUri(Urls.DEMANDS_DELETE), params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A request that gets no reply at all shows the same failure toast as one
                        // the server rejects.
                        CustomToast.makeView(mFragment.getmActivity(),"删除失败",true);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // body().string() reads the whole reply, and it can be read only once per
                        // response.
                        String data=response.body().string();
                        ResultMsgBean resultMsgBean=new ResultMsgBean();
                        FJson fJson=new FJson();
                        try {
                            fJson.toObject(data,resultMsgBean);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        // Only msg == 1 counts as success and removes the saved item at the row it
                        // holds by then. Any other value shows a failure toast and leaves the list
                        // untouched.
                        if(resultMsgBean.msg==Constants.VALUE_SUCCESS){
                            mFragment.getmActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Gone from the list already when it was reloaded meanwhile.
                                    int index = mFragment.getItems().indexOf(item);
                                    if (index >= 0) mFragment.removeItem(index);
                                }
                            });
                        }else{
                            CustomToast.makeView(mFragment.getmActivity(),"删除失败",true);
                        }
                    }
                });
            }
        });
    }
}

/*
 * Binds one post row of a list: name, phone, a click-count label and an image, plus a delete
 * button. Taps on the row go to the fragment's list controller with the position, view type and
 * model stored by the last setData, so setData must run before any tap. The image comes from the
 * activity's soft-reference cache; the cache listener starts a download and hands back a loading
 * placeholder. When the download decodes, the bitmap is cached and drawn only if the ImageView's
 * tag still names that URL. Delete posts the user's credentials and the item id, then removes the
 * item from the fragment on success.
 */
package com.p7091583.android.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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

import zf.tools.toolslibrary.cache.OnNewInstanceListener;
import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class ProivisionMyPostViewHolder<T extends  ProivisionBean>
        extends RecyclerView.ViewHolder
        implements View.OnClickListener,IViewHolderDespose<T> {


    /**
     * Sent as the type argument of onItemClick; the same value, 1, as
     * ProivisionViewHolder.VIEW_TYPE.
     */
    public static final int VIEW_TYPE = 1;

    private ImageView imgImage = null;
    private TextView txtName = null;
    private TextView txtPhone = null;
    private TextView txtPageView = null;
    private TextView txtbtnDelete = null;

    /**
     * position and model are overwritten on each setData, so a recycled holder reports its latest
     * binding.
     */
    public int position = 0;
    public int type = VIEW_TYPE;
    protected ListFragment<T> mFragment = null;
    public T model = null;

    public ProivisionMyPostViewHolder(View v, ListFragment<T> mFragment) {
        super(v);
        this.mFragment = mFragment;
        initView(v);
        v.setOnClickListener(this);

    }




    @Override
    public void onClick(View v) {
        // The controller is optional; with none set, row taps do nothing.
        if (mFragment.iListController != null) {
            mFragment.iListController.onItemClick(v,this.position,type,model);
        }
    }

    public void initView(View v) {
        this.imgImage = (ImageView)v.findViewById(R.id.imgImage);
        this.txtName = (TextView)v.findViewById(R.id.txtName);
        this.txtPhone = (TextView)v.findViewById(R.id.txtPhone);
        this.txtPageView = (TextView)v.findViewById(R.id.txtPageView);
        this.txtbtnDelete = (TextView)v.findViewById(R.id.txtbtnDelete);
    }

    @Override
    public void setData(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position, List<T> arr) {
        this.position = position;

        // Throws IndexOutOfBoundsException if position is outside arr.
        this.model = arr.get(position);
        this.txtName.setText(this.model.name);
        this.txtPhone.setText(this.model.phone);
        this.txtPageView.setText("点击"+this.model.pageviewf+"次");

        imgImage.setVisibility(View.VISIBLE);
        String url = Urls.disposeUri(this.model.image_url);
        // The tag records which URL this row wants now; the download callback compares against it
        // to notice that the holder was rebound.
        imgImage.setTag(url);

        // getNewInstance below returns the loading placeholder, so whatever getCache takes from it
        // is the placeholder and the real image arrives later.
        imgImage.setImageBitmap( (Bitmap) mFragment.mActivity.mSoftReferenceCache.getCache(url,
                new OnNewInstanceListener() {
                    @Override
                    public Object getNewInstance(final Object key) {

                        // The response is handled in a Callback, and the view update below is
                        // posted with runOnUiThread rather than done here.
                        OKHttpConnection.get(key.toString(), null, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                // decodeStream gives null when the body is not a decodable image;
                                // such a result is neither cached nor shown.
                                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                                response.close();

                                if (bitmap != null) {
                                    mFragment.mActivity.mSoftReferenceCache.addCache(bitmap,key.toString(),true);
                                    // Example: the row asks for URL A, is recycled for URL B, then
                                    // A arrives; the tag now holds B, so A is cached but not drawn
                                    // over B.
                                    if (imgImage.getTag().equals(key.toString())) {

                                        mFragment.mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reads the bitmap back from the cache with no
                                                // listener instead of using the local variable.
                                                imgImage.setImageBitmap((Bitmap)
                                                        mFragment.mActivity.mSoftReferenceCache.getCache(key.toString(),null));
                                            }
                                        });
                                    }
                                }

                            }
                        });




                        return BitmapFactory.decodeResource(mFragment.mActivity.getResources(),R.drawable.img_loading_generalize);
                    }
                }));

        // The listener is set again on each bind and reads model when tapped.
        this.txtbtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FLog.i("Delete:"+ model.name);

                HashMap<String,String> params = new HashMap<>();

                // The user id and auth come from the StorageUtils singleton at tap time.
                params.put(Constants.KEY_VISIT_USER_ID,""+StorageUtils.getInstance().userid);
                params.put(Constants.KEY_VISIT_USERAUTH,StorageUtils.getInstance().userauth);
                params.put("proivision_id",""+model.id);
                // Keeps the item tapped, since model may point to another item by the time the
                // response arrives.
                final T item = model;

                OKHttpConnection.post(Urls.disposeUri(Urls.PROIVISIONS_DELETE), params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Passing true posts the toast through runOnUiThread, which needs the
                        // context to be a BaseAppCompatActivity.
                        CustomToast.makeView(mFragment.getmActivity(),"删除失败",true);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();

                        // If parsing throws, the trace is printed and resultMsg keeps the values
                        // it was constructed with, which then decide the branch below.
                        ResultMsgBean resultMsg = new ResultMsgBean();
                        FJson fJson = new FJson();
                        try {
                            fJson.toObject(json,resultMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // msg 1 removes the item captured at tap time, at the row it holds by then.
                        // Any other value shows a failure toast.
                        if (resultMsg.msg == Constants.VALUE_SUCCESS)
                        mFragment.getmActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Gone from the list already when it was reloaded meanwhile.
                                int index = mFragment.getItems().indexOf(item);
                                if (index >= 0) mFragment.removeItem(index);
                            }
                        });
                        else
                            CustomToast.makeView(mFragment.getmActivity(),"删除失败",true);

                    }
                });
            }
        });

    }
}

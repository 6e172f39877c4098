/*
 * Lets a user publish a supply entry. It fills a category spinner from a server list, lets the
 * user pick an optional picture through the system content picker, then validates the form and
 * uploads everything as one multipart request. Category loading and posting both finish off the
 * main thread and hand their results back through runOnUiThread, where the spinner adapter is
 * built or the progress dialog is closed and the outcome shown. Several fields are shared between
 * the click handlers, the picker result and the background work: the category list, the selected
 * spinner position, the picked bitmap and the isPosting flag.
 */
package com.p7091583.android.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.p7091583.android.R;
import com.p7091583.android.bean.ProivisionBean;
import com.p7091583.android.bean.ResultMsgBean;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatActivity;
import com.p7091583.android.widget.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.MultipartBodyItem;
import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.file.SDCardUtils;
import zf.tools.toolslibrary.image.ImageUtils;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;
import zf.tools.toolslibrary.utils.AppUtils;

public class ProivisionsPostNewActivity extends MyBaseAppCompatActivity {

    private NavigationFragment navigationFragment = null;
    private Spinner spnProivisionClass = null;
    private EditText edtName = null;
    private EditText edtPhone = null;
    private ImageView imgAddImage = null;
    private EditText edtContent = null;
    private TextView txtbtnPost = null;

    /**
     * Spinner labels, kept parallel to lstProivisionClass but shifted by one: index 0 is the
     * placeholder added in loadProivisionClass, and label i belongs to bean i-1.
     */
    private ArrayList<String> lstProivisionClassStr = new ArrayList<>();
    private ArrayList<ProivisionBean> lstProivisionClass = new ArrayList<>();
    /**
     * Spinner position last chosen. It is -1 until the listener fires, and 0 means the
     * placeholder; postNewProivision rejects both.
     */
    private int proivisionclassSelect = -1;

    private String img_url = "";
    private String img_type = "";
    private File img_file = null;
    /**
     * Decoded picture from the picker. The posting thread replaces it with its scaled and
     * compressed copy. It stays null when no picture was chosen, and then no image part is sent.
     */
    private Bitmap img_bitmap = null;

    /**
     * Set just before the upload thread starts and cleared only in progressDialogHide, so taps on
     * the post button do nothing while a request is in flight.
     */
    private boolean isPosting = false;
    private MyProgressDialog myProgressDialog = null;

    protected InputMethodManager imm = null;

    @Override
    public int getView() {
        return R.layout.activity_proivisions_postnew;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        myProgressDialog = new MyProgressDialog();
        myProgressDialog.initProgressDialog(getmActivity(), "请等待");

        navigationFragment = new NavigationFragment();

        spnProivisionClass = (Spinner) findViewById(R.id.spnProivisionClass);
        edtName = (EditText) findViewById(R.id.edtName);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        imgAddImage = (ImageView) findViewById(R.id.imgAddImage);
        edtContent = (EditText) findViewById(R.id.edtContent);
        txtbtnPost = (TextView) findViewById(R.id.txtbtnPost);
        imm = (InputMethodManager) getmActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setValue() {
        navigationFragment.setTitle("发布供应");
        addFragment(R.id.flNavigation, navigationFragment);
    }

    @Override
    public void setEvent() {
        spnProivisionClass.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the raw position, including 0 for the placeholder; the bean index is
                // derived later by subtracting one.
                proivisionclassSelect = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imgAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            /* 开启Pictures画面Type设定为image */
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
            /* 取得相片后返回本画面 */
                startActivityForResult(intent, 1);
            }
        });

        txtbtnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPosting == false)
                    postNewProivision();
            }
        });
    }

    @Override
    public void loadData() {
        loadProivisionClass();
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only resultCode is tested and requestCode is not, so every RESULT_OK result that reaches
        // this activity is treated as a picked image. A cancelled pick leaves the previous bitmap
        // and preview in place.
        if (resultCode == RESULT_OK)
        {
        /* 取得相片的Uri */
            Uri uri = data.getData();

            img_url = uri.getPath();
        /* 將Bitmap設定到ImageView */
            ContentResolver cr = this.getContentResolver();
            try
            {
                // The picture is read through the ContentResolver because the picker may return a
                // content Uri with no usable file path. It is decoded at full size here and only
                // shrunk when posting.
                InputStream in = cr.openInputStream(uri);
                img_bitmap = BitmapFactory.decodeStream(in);
                in.close();
                imgAddImage.setImageBitmap(img_bitmap);
            }
            catch(IOException e)
            {
                // On a read error the user is told the picture could not be shown, and the preview
                // is not updated.
                Log.e("Exception",e.getMessage(),e);
                CustomToast.makeView(getmActivity(), "显示图片错误");
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the activity leaves the foreground, for example while the
        // picker is open.
        closeKeyboard();
    }

    private void closeKeyboard()
    {
        // Hiding works per window, so the content field's window token closes the keyboard
        // whichever field has focus.
        imm.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
    }

    /**
     * Validation runs on the UI thread; image processing and the upload run on a new thread, and
     * every way out of that thread ends in progressDialogHide.
     */
    public void postNewProivision()
    {
        // Rejects both -1 (never selected) and 0 (the placeholder row).
        if(proivisionclassSelect <= 0)
        {
            CustomToast.makeView(getmActivity(), "请选择分类");
            return;
        }

        final String name = edtName.getText().toString();
        final String phone = edtPhone.getText().toString();
        final String content = edtContent.getText().toString();

        if(name.length() == 0 || phone.length() == 0 || content.length() == 0)
        {
            CustomToast.makeView(getmActivity(), "名称、电话和内容不得为空");
            return;
        }

        // String.length counts UTF-16 units, so 30 Chinese characters pass and 29 are rejected.
        if(content.length() < 30)
        {
            CustomToast.makeView(getmActivity(), "内容不得低于30个字");
            return;
        }

        // Maps the spinner position back to a bean. Position 2 selects lstProivisionClass.get(1),
        // because label 0 is the placeholder.
        final String proivisionclass_id = "" + lstProivisionClass.get(proivisionclassSelect - 1).id;

        myProgressDialog.show();
        isPosting = true;

        new Thread(new Runnable() {
            public void run() {
                // The form fields, the stored user id and the auth token travel as multipart text
                // parts; the image, if any, is added later as a file part.
                Map<String,MultipartBodyItem> mapItem = new HashMap<>();
                mapItem.put(Constants.KEY_VISIT_USER_ID, new MultipartBodyItem(""+storageUtils.userid));
                mapItem.put(Constants.KEY_VISIT_USERAUTH, new MultipartBodyItem(storageUtils.userauth));
                mapItem.put("name", new MultipartBodyItem(name));
                mapItem.put("phone", new MultipartBodyItem(phone));
                mapItem.put("content", new MultipartBodyItem(content));
                mapItem.put("proivisionclass_id", new MultipartBodyItem(proivisionclass_id));

                if(img_bitmap != null)
                {
                    // Shrinks only when either side exceeds the limit. The shorter side is pinned
                    // to the limit and the longer side is divided by the same integer factor. For
                    // a 4000×3000 bitmap and a limit of 800: reqHeight = 800, 3000/800 = 3, so
                    // reqWidth = 4000/3 = 1333. Math.max(1, …) keeps the divisor nonzero when the
                    // short side is under the limit: for 2000×500, 500/800 = 0 becomes 1 and
                    // reqWidth stays 2000.
                    if(img_bitmap.getWidth() > Constants.VALUE_UPLOAD_IMAGE_MIN_SIZE || img_bitmap.getHeight() > Constants.VALUE_UPLOAD_IMAGE_MIN_SIZE)
                    {
                        int reqWidth = 0;
                        int reqHeight = 0;

                        if(img_bitmap.getWidth() > img_bitmap.getHeight())
                        {
                            reqHeight = Constants.VALUE_UPLOAD_IMAGE_MIN_SIZE;
                            reqWidth = img_bitmap.getWidth() / Math.max(1, img_bitmap.getHeight() / reqHeight);
                        }
                        else
                        {
                            reqWidth = Constants.VALUE_UPLOAD_IMAGE_MIN_SIZE;
                            reqHeight = img_bitmap.getHeight() / Math.max(1, img_bitmap.getWidth() / reqWidth);
                        }

                        img_bitmap = ImageUtils.decodeSampledBitmapFromBitmap(img_bitmap, reqWidth, reqHeight);
                    }

                    //按指定大小压缩
                    img_bitmap = ImageUtils.compressBitmap(img_bitmap, 1024);

                    // The image is saved under a fixed name in the app's tmpimages folder on
                    // external storage. The uploaded filename includes the current time, so each
                    // request carries a distinct name. If saving returns null, the post goes ahead
                    // without an image.
                    File file = ImageUtils.saveBitmapAsFile(SDCardUtils.getSDCardRootPath().getPath() + "/" + AppUtils.getPackageName(getmActivity()) + "/tmpimages", "tmppost.jpg", img_bitmap);

                    if(file != null)
                        mapItem.put("image", new MultipartBodyItem(null, "uploadfile"+System.currentTimeMillis()+".jpg", "image/jpeg", file));
                }

                // Created before the request so progressDialogHide always receives an object, even
                // when the call or the parsing fails and it is never filled.
                ResultMsgBean resultMsg = new ResultMsgBean();

                try {
                    Response response = OKHttpConnection.postMultipart(Urls.disposeUri(Urls.PROIVISIONS_AJAX_CREATE), mapItem);

                    String json = response.body().string();
                    FLog.i("ProivisionsPostNew json:" + json);

                    FJson o = new FJson();

                    try {
                        // A parse failure is only logged, and resultMsg is left unfilled.
                        o.toObject(json, resultMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block guarantees that the dialog closes and isPosting resets,
                    // even when the request throws.
                    progressDialogHide(resultMsg);
                }
            }
        }).start();
    }

    public void progressDialogHide(final ResultMsgBean resultMsg)
    {
        getmActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myProgressDialog.hide();
                isPosting = false;

                // On success the screen closes. Any other msg value shows a failure toast and
                // keeps the form filled for another try.
                if(resultMsg.msg == Constants.VALUE_SUCCESS)
                {
                    CustomToast.makeView(getmActivity(), "发布成功！");
                    getmActivity().finish();
                }
                else
                {
                    CustomToast.makeView(getmActivity(), "发布失败");
                }
            }
        });
    }

    /**
     * Resets both lists, then requests the categories. The spinner adapter is built only inside
     * onResponse, so on a network failure the spinner is left unchanged.
     */
    public void loadProivisionClass()
    {
        lstProivisionClass.clear();
        lstProivisionClassStr.clear();

        lstProivisionClassStr.add("-- 请选择信息分类 --");

        Map<String,String> mapItem = new HashMap<String,String>();
        mapItem.put(Constants.KEY_VISIT_USER_ID, ""+storageUtils.userid);
        mapItem.put(Constants.KEY_VISIT_USERAUTH, storageUtils.userauth);

        OKHttpConnection.post(Urls.disposeUri(Urls.PROIVISIONS_GET_CLASS), mapItem, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                FLog.i("loadProivisionClass json:" + json);

                FJson o = new FJson();
                // Tells FJson the element type, so the JSON array fills lstProivisionClass with
                // ProivisionBean objects.
                o.addGenericityClass(ProivisionBean.class);

                try {
                    o.toObject(json, lstProivisionClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Labels are appended in bean order, which keeps the one-slot offset that
                // postNewProivision relies on. If parsing failed, only the placeholder label
                // remains.
                for(ProivisionBean bean : lstProivisionClass)
                {
                    lstProivisionClassStr.add(bean.name);
                }

                // The adapter is attached through runOnUiThread because view changes must happen
                // on the UI thread.
                getmActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initProivisionClassSpinner();
                    }
                });
            }
        });
    }

    private void initProivisionClassSpinner()
    {
        // A new adapter is built over the shared label list on each load, using the platform's
        // simple spinner layouts for the closed view and the drop-down rows.
        ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(getmActivity(), android.R.layout.simple_spinner_item,lstProivisionClassStr);
        spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnProivisionClass.setAdapter(spnAdapter);
    }
}

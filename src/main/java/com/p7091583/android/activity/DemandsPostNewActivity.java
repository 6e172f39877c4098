/*
 * Lets the user post a new demand from a form with a class spinner and name, phone and content
 * fields, sent as a multipart request. loadData fetches the class list off the UI thread, fills
 * lstProivisionClass and its display strings, and then builds the spinner adapter on the UI
 * thread. Spinner position 0 is a prompt entry, so position n maps to list entry n-1. The post
 * button validates the form on the UI thread, shows a progress dialog and sends the request on a
 * new thread. progressDialogHide then returns to the UI thread to hide the dialog and either
 * finish the activity or report failure.
 */
package com.p7091583.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zf.tools.toolslibrary.connection.MultipartBodyItem;
import zf.tools.toolslibrary.connection.OKHttpConnection;
import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class DemandsPostNewActivity extends MyBaseAppCompatActivity {
    private NavigationFragment navigationFragment=null;
    private Spinner spnProivisionClass=null;
    private EditText edtName=null;
    private EditText edtPhone=null;
    private EditText edtContent=null;
    private TextView txtbtnPost=null;
    /**
     * Spinner labels: entry 0 is the prompt text, followed by one name per loaded class, so after
     * a load it is exactly one longer than lstProivisionClass.
     */
    private ArrayList<String> lstProivisionClassStr=new ArrayList<String>();
    private ArrayList<ProivisionBean> lstProivisionClass=new ArrayList<ProivisionBean>();
    /**
     * Spinner position last reported by onItemSelected; stays -1 until the spinner reports a
     * selection.
     */
    private int proivisionclassSelect=-1;
    private MyProgressDialog myProgressDialog=null;
    protected InputMethodManager imm=null;

    @Override
    public int getView() {
        return R.layout.activity_demands_postnew;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        myProgressDialog=new MyProgressDialog();
        myProgressDialog.initProgressDialog(getmActivity(),"请等待");
        navigationFragment=new NavigationFragment();
        spnProivisionClass=(Spinner) findViewById(R.id.spnProivisionClass);
        edtName=(EditText) findViewById(R.id.edtName);
        edtPhone=(EditText) findViewById(R.id.edtPhone);
        edtContent=(EditText) findViewById(R.id.edtContent);
        txtbtnPost=(TextView) findViewById(R.id.txtbtnPost);

        imm=( InputMethodManager ) getmActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setValue() {
        navigationFragment.setTitle("发布需求");
        addFragment(R.id.flNavigation,navigationFragment);
    }

    @Override
    public void setEvent() {
        spnProivisionClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                proivisionclassSelect=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        txtbtnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog doubles as a busy flag: taps while a post is in flight are ignored,
                // so the same form is not submitted twice.
                if(!myProgressDialog.mProgressDialog.isShowing()){
                    postNewProivision();
                }
            }
        });
    }



    @Override
    public void loadData() {
        loadProivisionClass();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Hides the soft keyboard whenever the screen pauses, including when finish runs after a
        // successful post.
        closeKeyboard();
    }

    /*关闭软键盘*/
    private void closeKeyboard(){
        // The token is taken from edtContent, but it identifies the whole window, so the keyboard
        // is hidden whichever field has focus.
        imm.hideSoftInputFromWindow(edtContent.getWindowToken(),0);
    }

    public void postNewProivision(){
        // Rejects both the initial -1 and position 0, the prompt entry, so only a real class can
        // be posted.
        if(proivisionclassSelect<=0){
            CustomToast.makeView(getmActivity(),"请选择分类");
            return;
        }
        final String name=edtName.getText().toString();
        final String phone=edtPhone.getText().toString();
        final String content=edtContent.getText().toString();
        // Lengths are measured on the raw text, with no trimming.
        if(name.length()==0||phone.length()==0||content.length()==0){
            CustomToast.makeView(getmActivity(),"名称、电话和内容不得为空");
            return;
        }
        // Length counts Java chars, so content of 29 characters is refused and content of 30 is
        // accepted.
        if(content.length()<30){
            CustomToast.makeView(getmActivity(),"内容不得低于30个字");
            return;
        }
        // Shifts past the prompt entry: spinner position 3 reads lstProivisionClass index 2. The
        // id is read here on the UI thread into a final string, because the worker thread below
        // can only capture final values.
        final String proivisionclass_id=""+lstProivisionClass.get(proivisionclassSelect-1).id;



        // Shown before the thread starts, so the busy check in the click handler already sees it
        // if the button is tapped again.
        myProgressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, MultipartBodyItem> params = new HashMap<String, MultipartBodyItem>();

                // The stored user id and auth token go with the form fields; the class id is sent
                // under the demandclass_id field.
                params.put(Constants.KEY_VISIT_USER_ID, new MultipartBodyItem(""+storageUtils.userid));
                params.put(Constants.KEY_VISIT_USERAUTH, new MultipartBodyItem(storageUtils.userauth));
                params.put("name",new MultipartBodyItem(name));
                params.put("phone", new MultipartBodyItem(phone));
                params.put("content", new MultipartBodyItem(content));
                params.put("demandclass_id", new MultipartBodyItem(proivisionclass_id));
                Response response = null;
                try {
                    response = OKHttpConnection.postMultipart(Urls.disposeUri(Urls.DEMANDS_AJAX_CREATE), params);
                    // Reading the body happens on this worker thread, so the network wait never
                    // blocks the UI thread.
                    String json=response.body().string();
                    ResultMsgBean bean=new ResultMsgBean();
                    FJson fJson=new FJson();
                    try {
                        // A parse failure is only printed; bean is still passed on with whatever
                        // fields it holds, and its msg alone decides the message shown.
                        fJson.toObject(json,bean);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    progressDialogHide(bean);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed request is reported like a refused post.
                    progressDialogHide(new ResultMsgBean());
                }
            }
        }).start();
    }

    /**
     * Called from the worker thread, so hiding the dialog and showing toasts are posted to the UI
     * thread. Success is decided only by bean.msg matching Constants.VALUE_SUCCESS. On success the
     * activity closes; otherwise it stays open with the form as typed so the user can try again.
     */
    public void progressDialogHide(final ResultMsgBean bean){
        getmActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myProgressDialog.hide();
                if(bean.msg==Constants.VALUE_SUCCESS){
                    CustomToast.makeView(getmActivity(),"发布成功！");
                    getmActivity().finish();
                }else{
                    CustomToast.makeView(getmActivity(),"发布失败");
                }
            }
        });
    }

    /**
     * 加载需求类型（分类）
     */
    public void loadProivisionClass(){
        // Both lists are cleared first so a repeated call does not append a second copy of the
        // classes, and the prompt is then re-added as entry 0.
        lstProivisionClass.clear();
        lstProivisionClassStr.clear();
        lstProivisionClassStr.add("-- 请选择信息分类 --");
        HashMap<String, String> params =new HashMap<String, String>();
        params.put(Constants.KEY_VISIT_USER_ID,""+storageUtils.userid);
        params.put(Constants.KEY_VISIT_USERAUTH,storageUtils.userauth);

        // This call returns at once and the callback below runs later. The code treats it as
        // running off the UI thread, which is why the spinner is built through runOnUiThread.
        OKHttpConnection.post(Urls.disposeUri(Urls.DEMANDS_GET_CLASS), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json=response.body().string();
                FLog.i("loadProivisionClass json:"+json);
                FJson fJson=new FJson();
                fJson.addGenericityClass(ProivisionBean.class);
                try {
                    // Fills lstProivisionClass in place. Parse errors are printed, and any classes
                    // parsed before the error still get labels in the loop below.
                    fJson.toObject(json,lstProivisionClass);
                }catch (Exception e){
                    e.printStackTrace();
                }
                for (ProivisionBean bean:lstProivisionClass){
                    lstProivisionClassStr.add(bean.name);
                }
                //数据加载完成后在主线程更新分类下拉列表
                getmActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initProivisionClassSpinner();
                    }
                });
            }
        });
    }

    /**
     * Must run on the UI thread. The adapter wraps lstProivisionClassStr directly, with the prompt
     * at position 0, which is why position n maps to class n-1.
     */
    private void initProivisionClassSpinner(){
        //通过ArrayAdapter适配器把lstProivisionClassStr显示到spinner列表上，
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getmActivity(), android.R.layout.simple_spinner_item, lstProivisionClassStr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //绑定 Adapter到控件
        spnProivisionClass.setAdapter(adapter);
    }
}

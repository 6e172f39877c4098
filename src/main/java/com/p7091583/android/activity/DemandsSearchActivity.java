/*
 * Searches demands by keyword and shows the results in a paged list under a titled navigation bar.
 * setValue wires a ListFragment to the DEMANDS_SEARCH address with an IListController that parses
 * each JSON page into ProivisionBean rows and opens WebActivity for a tapped row. The submitted
 * keyword is kept in searchinfo, and isLoadData reports 0 while it is empty. Each non-empty search
 * passes the keyword to the fragment as the skey parameter and asks it to load again. The soft
 * keyboard is closed after a search and whenever the screen pauses.
 */
package com.p7091583.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.p7091583.android.R;
import com.p7091583.android.bean.ProivisionBean;
import com.p7091583.android.fragment.ListFragment;
import com.p7091583.android.fragment.NavigationFragment;
import com.p7091583.android.myinterface.IListController;
import com.p7091583.android.myinterface.IListLoad;
import com.p7091583.android.utils.Constants;
import com.p7091583.android.utils.RecyclerLinearParams;
import com.p7091583.android.utils.RecyclerParams;
import com.p7091583.android.utils.Tools;
import com.p7091583.android.utils.Urls;
import com.p7091583.android.viewholder.DemandViewHolder;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class DemandsSearchActivity extends MyBaseAppCompatActivity {
    private NavigationFragment navigationFragment=null;
    private ListFragment<ProivisionBean> listFragment=null;
    private EditText edtKeyword=null;
    private LinearLayout llbtnSearch=null;
    /**
     * Last submitted keyword. It starts empty, which makes isLoadData report 0 before the first
     * search.
     */
    private String searchinfo="";
    protected InputMethodManager imm=null;

    @Override
    public int getView() {
        return R.layout.activity_proivisions_search;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        navigationFragment=new NavigationFragment();
        listFragment=new ListFragment<ProivisionBean>();
        edtKeyword=(EditText) findViewById(R.id.edtKeyword);
        llbtnSearch=(LinearLayout) findViewById(R.id.llbtnSearch);

        imm=( InputMethodManager ) getmActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setValue() {
        navigationFragment.setTitle("搜索需求");
        addFragment(R.id.flNavigation,navigationFragment);

        // The base path is set once here; each later search re-sets the same path and adds skey as
        // an extra parameter.
        listFragment.setPath(Urls.disposeUri(Urls.DEMANDS_SEARCH));
        listFragment.setListController(new IListController<ProivisionBean>() {
            @Override
            public RecyclerParams setRecyclerViewParams() {
                return new RecyclerLinearParams();
            }

            @Override
            public void getItems(String json, int page, IListLoad<ProivisionBean> load) {
                FLog.i("ProivisionsMyPostActivity json:"+json);
                ArrayList<ProivisionBean> lst=new ArrayList<ProivisionBean>();
                FJson myjson=new FJson();
                myjson.addGenericityClass(ProivisionBean.class);
                try {
                    myjson.toObject(json,lst);
                }catch (Exception e){
                    e.printStackTrace();
                }
                load.loadOver(lst,page);
            }

            @Override
            public ProivisionBean getItem(int position, List<ProivisionBean> lst) {
                return lst.get(position);
            }

            @Override
            public int getItemCount(List<ProivisionBean> lst) {
                return lst.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows use the general demand item layout and DemandViewHolder, and each holder
                // also keeps listFragment.
                return new DemandViewHolder<ProivisionBean>(mLayoutInflater.inflate(R.layout.rclvitem_index_demand,parent,false), listFragment);
            }

            @Override
            public int getItemViewType(int position, ProivisionBean data, List<ProivisionBean> lst) {
                return 1;
            }

            @Override
            public int isLoadData() {
                // Reads searchinfo on every call, so the answer changes over time. Before any
                // search it is 0; after searching "water" it is 1; a later empty submit clears
                // searchinfo and it drops back to 0.
                if(searchinfo.length()>0){
                    return 1;
                }
                return 0;
            }

            @Override
            public void onItemClick(View itemView, int position, int type, ProivisionBean bean) {
                // Same address building as the my-post screen: /demands/ plus the bean id through
                // Urls.disposeUri, then the Tools.disposeGetParams suffix. Only the title passed
                // to WebActivity differs.
                String url=Urls.disposeUri("/demands/"+bean.id);
                url=url+Tools.disposeGetParams(url);
                Intent intent=new Intent(getmActivity(), WebActivity.class);
                Bundle b= new Bundle();
                b.putString(Constants.KEY_TITLE,"搜索需求");
                b.putString(Constants.KEY_URL,url);
                intent.putExtras(b);
                getmActivity().startActivity(intent);
            }

            @Override
            public void onItemLongClick(View itemView, int position, int type, ProivisionBean bean) {

            }

            @Override
            public ProivisionBean getBottomItem() {
                return null;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager layoutManager) {

            }

            @Override
            public boolean isLoadMore() {
                return true;
            }

            @Override
            public boolean isRefresh() {
                return true;
            }
        });
        addFragment(R.id.flListFragment,listFragment);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setEvent() {
        llbtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword is stored before it is checked, so an empty submit clears searchinfo
                // but leaves the current list and its skey parameter unchanged.
                searchinfo=edtKeyword.getText().toString();
                if(searchinfo.length()>0){
                    // Passes the keyword as skey, re-sets the path to its current value and
                    // reloads; the keyboard is closed only after the reload has been requested.
                    listFragment.putOtherParams("skey",searchinfo);
                    listFragment.setPath(listFragment.getPath());
                    listFragment.loadData();
                    closeKeyboard();
                }else{
                    CustomToast.makeView(getmActivity(),"请输入搜索关键词");
                }
            }
        });
    }

    @Override
    protected void onPause(){
        super.onPause();
        closeKeyboard();
    }

    /*关闭软键盘*/
    private void closeKeyboard(){
        // Uses edtKeyword's window token. onPause also calls this, for example when a tapped row
        // opens WebActivity.
        imm.hideSoftInputFromWindow(edtKeyword.getWindowToken(),0);
    }
}

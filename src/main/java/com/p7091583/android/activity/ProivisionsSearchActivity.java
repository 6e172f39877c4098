/*
 * Provides a keyword search over supply entries, shown in a paged ListFragment that fetches from
 * the search URL. The list controller tells the fragment not to load until a keyword exists, turns
 * each JSON page into ProivisionBean items, and opens a tapped entry in WebActivity. The search
 * button starts loading: it stores the keyword, adds it as the skey request parameter and asks the
 * fragment to load.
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
import com.p7091583.android.viewholder.ProivisionViewHolder;
import com.p7091583.android.widget.CustomToast;
import com.p7091583.android.widget.MyBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import zf.tools.toolslibrary.json.FJson;
import zf.tools.toolslibrary.log.FLog;

public class ProivisionsSearchActivity extends MyBaseAppCompatActivity {
    private NavigationFragment navigationFragment = null;
    private ListFragment<ProivisionBean> listFragment = null;

    private EditText edtKeyword = null;
    private LinearLayout llbtnSearch = null;

    /**
     * The last keyword submitted. It stays empty until a search is run, and isLoadData reads it to
     * decide whether the fragment may fetch.
     */
    private String searchinfo = "";

    @Override
    public int getView() {
        return R.layout.activity_proivisions_search;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        navigationFragment = new NavigationFragment();
        listFragment = new ListFragment<>();

        edtKeyword = (EditText) findViewById(R.id.edtKeyword);
        llbtnSearch = (LinearLayout) findViewById(R.id.llbtnSearch);

        imm = (InputMethodManager) getmActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setValue() {
        navigationFragment.setTitle("搜索供应");
        addFragment(R.id.flNavigation, navigationFragment);

        listFragment.setPath(Urls.disposeUri(Urls.PROIVISIONS_SEARCH));
        listFragment.setListController(new IListController<ProivisionBean>() {
            @Override
            public int isLoadData() {
                // Returns 1 only after a non-empty keyword has been submitted, so the fragment is
                // told not to load before the first search.
                if(searchinfo.length() > 0)
                    return 1;
                return 0;
            }

            @Override
            public RecyclerParams setRecyclerViewParams() {
                RecyclerParams recyclerParams = new RecyclerLinearParams();
                return recyclerParams;
            }

            @Override
            public void getItems(String json, int page, IListLoad<ProivisionBean> iListLoad) {
                FLog.i("ProivisionsMyPostActivity json:" + json);

                ArrayList<ProivisionBean> lst = new ArrayList<ProivisionBean>();
                FJson o = new FJson();
                o.addGenericityClass(ProivisionBean.class);

                try {
                    // A parse error is only logged; loadOver then receives an empty or partly
                    // filled list for that page.
                    o.toObject(json, lst);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                iListLoad.loadOver(lst, page);
            }

            @Override
            public ProivisionBean getItem(int i, List<ProivisionBean> list) {
                return list.get(i);
            }

            @Override
            public int getItemCount(List<ProivisionBean> list) {
                return list.size();
            }

            @Override
            public int getItemViewType(int i, ProivisionBean proivisionBean, List<ProivisionBean> list) {
                // Every row has the same view type, so onCreateViewHolder ignores its type
                // argument and always inflates the supply row layout.
                return 1;
            }

            @Override
            public ProivisionBean getBottomItem() {
                return null;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return new ProivisionViewHolder<ProivisionBean>(mLayoutInflater.inflate(R.layout.rclvitem_index_proivision, viewGroup, false), listFragment);
            }

            @Override
            public void onItemClick(View view, int position, int type, ProivisionBean proivisionBean) {
                // The detail URL is built from the entry id, and the query string that
                // Tools.disposeGetParams derives from that URL is appended to it.
                String url = Urls.disposeUri("/proivisions/" + proivisionBean.id);
                url = url + Tools.disposeGetParams(url);

                Intent intent = new Intent(getmActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.KEY_TITLE, "搜索供应");
                bundle.putString(Constants.KEY_URL, url);
                intent.putExtras(bundle);
                getmActivity().startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, int type, ProivisionBean proivisionBean) {

            }

            @Override
            public boolean isLoadMore() {
                // Both paging and pull-to-refresh are enabled; getItems parses each page and
                // passes loadOver the matching page number.
                return true;
            }

            @Override
            public boolean isRefresh() {
                return true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy, LinearLayoutManager linearLayoutManager) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        addFragment(R.id.flListFragment, listFragment);
    }

    @Override
    public void setEvent() {
        llbtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword is rejected with a toast, leaving the previous skey parameter
                // and results as they were.
                searchinfo = edtKeyword.getText().toString();

                if(searchinfo.length() > 0)
                {
                    // The keyword is added as an extra parameter on the existing search path. The
                    // path is then set again to its own value, and loadData starts a fetch with
                    // the new keyword.
                    listFragment.putOtherParams("skey", searchinfo);
                    listFragment.setPath(listFragment.getPath());
                    listFragment.loadData();

                    // The keyboard is hidden once a search starts, so the results are not covered.
                    closeKeyboard();

                }
                else
                {
                    CustomToast.makeView(getmActivity(), "请输入搜索关键词");
                }
            }
        });
    }

    /**
     * Does nothing because results load only from the search button.
     */
    @Override
    public void loadData() {

    }

    /**
     * Assigned in init; closeKeyboard, called from onPause, depends on it being set.
     */
    protected InputMethodManager imm = null;

    @Override
    protected void onPause() {
        super.onPause();
        closeKeyboard();
    }

    private void closeKeyboard()
    {
        imm.hideSoftInputFromWindow(edtKeyword.getWindowToken(), 0);
    }
}

/*
 * Shows a paged list of published notices fetched from the server and opens a detail screen when
 * an entry is tapped. The view, the list and the adapter are built once and kept in fields, so the
 * same rows survive the view being detached and reattached. Three request paths share dataList and
 * currentPageIndex. initData (run on every resume) and refreshData (pull down) both reset to page
 * 1 and replace the list. loadMorData (pull up) asks for the next page and appends it. Each
 * response is decoded in two JSON steps before the rows are read.
 */
package com.zennora.wifidemo.MainFragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zennora.wifidemo.CustomView.PullToRefreshLayout;
import com.zennora.wifidemo.CustomView.PullableListView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.NoticeDetailActivity;
import com.zennora.wifidemo.adapter.NoticeListAdapter;
import com.zennora.wifidemo.entity.NoticeDataSet;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeFragment extends Fragment {

    /**
     * Inflated once on the first onCreateView and reused afterwards, so views and listeners are
     * set up only once per fragment instance.
     */
    private View rootView;

    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;

    /**
     * Passed to the adapter when the view is built and never reassigned afterwards. The callbacks
     * only clear it or append to it and then call notifyDataSetChanged, and item clicks index into
     * it by position.
     */
    private List<NoticeDataSet> dataList;

    private NoticeListAdapter noticeListAdapter;

    /**
     * 1-based page number sent as pageNo. It is reset to 1 by initData and refreshData and moved
     * forward by loadMorData.
     */
    private int currentPageIndex = 1;

    /**
     * Page size sent as pageSize. loadMorData also uses it to work out the scroll position.
     */
    private int pageNum=10;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything inside runs only on the first call. Later calls skip straight to detaching
        // and returning the cached view.
        if(rootView==null){
            rootView=layoutInflater.inflate(R.layout.fragment_notice,viewGroup,false);
            initView();
            dataList=new ArrayList<>();
            noticeListAdapter=new NoticeListAdapter(getActivity(),dataList);
            listView.setAdapter(noticeListAdapter);
            // Pull-down and pull-up gestures on the layout are the only callers of refreshData and
            // loadMorData.
            pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    refreshData();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    loadMorData();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i maps directly to dataList, so the extras come from the tapped
                    // notice's id and title.
                    Intent intent=new Intent(getActivity(), NoticeDetailActivity.class);
                    intent.putExtra("publishId",dataList.get(i).getId());
                    intent.putExtra("title",dataList.get(i).getTitle());
                    getActivity().startActivity(intent);
                }
            });
        }

        // A view that still has a parent cannot be added to another one, so the cached view is
        // detached before it is returned.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 each time the fragment resumes, replacing whatever pages had been loaded
        // before.
        initData();
    }

    private void initData(){
        currentPageIndex=1;

        HashMap<String,Object> params=new HashMap<>();
        params.put("pageSize",pageNum);
        params.put("pageNo",currentPageIndex);

        // The listener is attached before doGetEncrypt is called below, so the result callback is
        // registered before the request goes out.
        final HttpRequest httpRequest=new HttpRequest(getActivity(),UrlUtil.getPublishListUrl,params,WifiApplication.getInstance().getTime(),false,null);
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean boo, String jsonData) {
                if(boo){
                    try{
                        // The raw reply is parsed, passed through DecodeResult, and the returned
                        // string is parsed again into the object that holds returnCode and
                        // publishList.
                        JSONObject secretJson=new JSONObject(jsonData);
                        JSONObject infoJson=new JSONObject(httpRequest.DecodeResult(secretJson));

                        // If returnCode is false, the method returns and the current rows are left
                        // untouched.
                        if(!infoJson.getBoolean("returnCode")){
                            return;
                        }

                        JSONArray publishList=new JSONArray(infoJson.getString("publishList"));

                        // The list is cleared only after a successful returnCode, so an empty page
                        // still ends with an empty list being shown.
                        dataList.clear();

                        if(publishList.length()==0){
                            noticeListAdapter.notifyDataSetChanged();
                            return;
                        }

                        // Each entry needs id, title, subtitle, img_url, create_time and clicks.
                        // If any key is missing, getInt or getString throws and control jumps to
                        // the catch block.
                        for(int i=0;i<publishList.length();i++){
                            JSONObject publishDetail=new JSONObject(publishList.get(i).toString());
                            int id=publishDetail.getInt("id");
                            String title=publishDetail.getString("title");
                            String subtitle=publishDetail.getString("subtitle");
                            String image=publishDetail.getString("img_url");
                            String date=publishDetail.getString("create_time");
                            int numbers=publishDetail.getInt("clicks");
                            dataList.add(new NoticeDataSet(id,title,subtitle,image,date,numbers));
                        }

                        noticeListAdapter.notifyDataSetChanged();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    // Shown when the request itself reports failure, meaning the callback's flag
                    // is false.
                    Toast.makeText(getActivity(),"请求服务器失败!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpRequest.doGetEncrypt();
    }

    private void initView() {
        pullToRefreshLayout=(PullToRefreshLayout)rootView.findViewById(R.id.pullToRefreshLayout);
        listView=(PullableListView)rootView.findViewById(R.id.listView);

    }

    /**
     * Works like initData, but it also ends the pull-to-refresh animation and updates the no-data
     * flag. The code passes 0 to refreshFinish on success or an empty page, and 1 on each failure
     * path.
     */
    private void refreshData() {
        currentPageIndex=1;

        HashMap<String,Object> params=new HashMap<>();
        params.put("pageSize",pageNum);
        params.put("pageNo",currentPageIndex);

        final HttpRequest httpRequest=new HttpRequest(getActivity(), UrlUtil.getPublishListUrl,params, WifiApplication.getInstance().getTime(),false,null);
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean boo, String jsonData) {

                if(boo){
                    try{
                        JSONObject secretJson=new JSONObject(jsonData);
                        JSONObject infoJson=new JSONObject(httpRequest.DecodeResult(secretJson));

                        // A rejected request ends the refresh with 1 and leaves the old rows on
                        // screen.
                        if(!infoJson.getBoolean("returnCode")){
                            pullToRefreshLayout.refreshFinish(1);
                            return;
                        }

                        JSONArray publishList=new JSONArray(infoJson.getString("publishList"));

                        dataList.clear();

                        // An empty first page leaves the cleared list empty and marks the layout
                        // as having no data.
                        if(publishList.length()==0){
                            pullToRefreshLayout.setNodata(true);
                            pullToRefreshLayout.refreshFinish(0);
                            noticeListAdapter.notifyDataSetChanged();
                            return;
                        }
                        pullToRefreshLayout.setNodata(false);

                        for(int i=0;i<publishList.length();i++){
                            JSONObject publishDetail=new JSONObject(publishList.get(i).toString());
                            int id=publishDetail.getInt("id");
                            String title=publishDetail.getString("title");
                            String subtitle=publishDetail.getString("subtitle");
                            String image=publishDetail.getString("img_url");
                            String date=publishDetail.getString("create_time");
                            int numbers=publishDetail.getInt("clicks");
                            dataList.add(new NoticeDataSet(id,title,subtitle,image,date,numbers));
                        }

                        noticeListAdapter.notifyDataSetChanged();

                        pullToRefreshLayout.refreshFinish(0);
                    }catch (Exception e){
                        // Parse errors and missing fields also end the refresh. Without this, the
                        // refresh animation would not be finished on that path.
                        pullToRefreshLayout.refreshFinish(1);
                        e.printStackTrace();
                    }
                }else{
                    pullToRefreshLayout.refreshFinish(1);
                    Toast.makeText(getActivity(),"请求服务器失败!",Toast.LENGTH_SHORT).show();
                }


            }
        });
        httpRequest.doGetEncrypt();
    }

    /**
     * Advances the page before sending the request. On a false returnCode, an exception or a
     * failed request, the number is stepped back, never below 1.
     */
    private void loadMorData() {
        currentPageIndex++;

        HashMap<String,Object> params=new HashMap<>();
        params.put("pageSize",pageNum);
        params.put("pageNo",currentPageIndex);

        final HttpRequest httpRequest=new HttpRequest(getActivity(), UrlUtil.getPublishListUrl,params, WifiApplication.getInstance().getTime(),false,null);
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean boo, String jsonData) {

                if(boo){
                    try{
                        JSONObject secretJson=new JSONObject(jsonData);
                        JSONObject infoJson=new JSONObject(httpRequest.DecodeResult(secretJson));
                        // With a false returnCode, the else branch below reports a failed load and
                        // rolls the page number back, so a retry asks for the same page.
                        if(infoJson.getBoolean("returnCode")) {
                            JSONArray publishList = new JSONArray(infoJson.getString("publishList"));

                            // An empty page marks no data and finishes the load with 0. The page
                            // number stays advanced.
                            if(publishList.length()==0){
                                pullToRefreshLayout.setNodata(true);
                                pullToRefreshLayout.loadmoreFinish(0);
                                noticeListAdapter.notifyDataSetChanged();
                                return;
                            }
                            pullToRefreshLayout.setNodata(false);


                            for(int i=0;i<publishList.length();i++){
                                JSONObject publishDetail=new JSONObject(publishList.get(i).toString());
                                int id=publishDetail.getInt("id");
                                String title=publishDetail.getString("title");
                                String subtitle=publishDetail.getString("subtitle");
                                String image=publishDetail.getString("img_url");
                                String date=publishDetail.getString("create_time");
                                int numbers=publishDetail.getInt("clicks");
                                dataList.add(new NoticeDataSet(id,title,subtitle,image,date,numbers));
                            }

                            noticeListAdapter.notifyDataSetChanged();
                            // This scrolls to the start of the newly added page. For example,
                            // after loading page 3 with pageNum 10: currentSum = 2, and the target
                            // is 2 * 10 + 1 = 21, just past the 20 rows of pages 1 and 2.
                            int currentSum = (currentPageIndex - 1);

                                if (currentSum < 0) {
                                    currentSum = 0;
                                }
                                listView.smoothScrollToPosition(currentSum * pageNum + 1);

                            pullToRefreshLayout.loadmoreFinish(0);
                        }else{
                            pullToRefreshLayout.loadmoreFinish(1);
                            currentPageIndex--;
                            if (currentPageIndex < 1)
                                currentPageIndex = 1;
                        }
                    }catch (Exception e){
                        // This covers a JSON error or missing field in any entry. For example, a
                        // failed request for page 2 sets the index back to 1, so the next pull-up
                        // asks for page 2 again.
                        pullToRefreshLayout.loadmoreFinish(1);
                        currentPageIndex--;
                        if (currentPageIndex < 1)
                            currentPageIndex = 1;

                        e.printStackTrace();
                    }
                }else{
                    // The request failed outright. The load is finished with 1, the page is rolled
                    // back the same way as above, and the failure toast is shown.
                    pullToRefreshLayout.loadmoreFinish(1);
                    currentPageIndex--;
                    if (currentPageIndex < 1)
                        currentPageIndex = 1;
                    Toast.makeText(getActivity(),"请求服务器失败!",Toast.LENGTH_SHORT).show();
                }


            }
        });
        httpRequest.doGetEncrypt();
    }
}

/*
 * Fetches the list of about articles from the server, shows their titles in a simple text list,
 * and opens AboutDetailActivity for the tapped one. findViewId inflates the layout and initView
 * binds an adapter to the titles list. initData fills two parallel lists from the response, and
 * setListener maps a tapped position back to its article.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.model.AboutInfo;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关于：服务器上的关于文章列表，点击一篇打开其详情
 */
public class AboutActivity extends TitleActivity {

    private static final String TAG = "AboutActivity";

    private ListView listView;
    /**
     * articles and titles are parallel: titles[i] is the title of articles[i]. The adapter shows
     * titles while the click handler reads articles, so both must always change together.
     */
    private final List<AboutInfo> articles = new ArrayList<AboutInfo>();
    private final List<String> titles = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_about_list, null));
        listView = (ListView) findViewById(R.id.about_list);
    }

    @Override
    protected void initView() {
        setTitle("关于");
        ivLeft.setVisibility(View.VISIBLE);
        // The adapter wraps the titles list itself, so refilling that list and calling
        // notifyDataSetChanged updates the screen.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        BaseNetworkAction bns = new BaseNetworkAction();
        bns.TAG = TAG;
        bns.isShowDialog = true;
        bns.commonPostRequest(new HashMap<String, Object>(), UrlUtil.getAboutFathe, new BaseHandler(this) {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                // A missing "data" array yields null, which the loop guard treats as an empty
                // list.
                JSONArray list = jsonResult.getJSONArray("data");
                // Both lists are cleared before refilling, so a repeated load does not duplicate
                // rows.
                articles.clear();
                titles.clear();
                for (int i = 0; list != null && i < list.size(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    AboutInfo ac = new AboutInfo();
                    ac.setAcId(item.getString("acId"));
                    ac.setAcTitle(item.getString("acTitle"));
                    articles.add(ac);
                    titles.add(ac.getAcTitle());
                }
                // Notify only after both lists are complete, so a visible row always has a
                // matching article.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int state) {
                // On failure both lists keep their previous content, which is empty on the first
                // load.
                ToastUtil.showToast(AboutActivity.this, "获取数据失败");
            }
        });
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AboutActivity.this, AboutDetailActivity.class);
                Bundle bundle = new Bundle();
                // Because the lists are parallel, the list position indexes articles directly; the
                // article travels as a Serializable under key "ac".
                bundle.putSerializable("ac", articles.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}

/*
 * Shows the start and end of the route last planned by BaiduNaviManager, together with the
 * straight-line distance between them and an exit button. The start node is the "routePlanNode"
 * extra when present, else the first route node. The end node is the last route node, and only
 * when the route has at least two nodes.
 */
package com.zennora.wifidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.zennora.wifidemo.R;

import java.util.List;

/**
 * 导航页：显示百度导航算好的路线（起点到终点）与直线距离，点"结束导航"退出
 */
public class BNDemoGuideActivity extends Activity {

    private BNRoutePlanNode mBNRoutePlanNode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_demo_guide);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mBNRoutePlanNode = (BNRoutePlanNode) bundle.getSerializable("routePlanNode");
        }

        TextView routeText = (TextView) findViewById(R.id.bn_guide_route_text);
        TextView distanceText = (TextView) findViewById(R.id.bn_guide_distance_text);
        List<BNRoutePlanNode> route = BaiduNaviManager.getInstance().getLastRoute();
        // Example: no extra and a one-node route gives a start but no end, so the no-route text is
        // shown.
        BNRoutePlanNode startNode = mBNRoutePlanNode != null ? mBNRoutePlanNode : (route.isEmpty() ? null : route.get(0));
        // At least two nodes are required; a route of three nodes uses index 2 as the end.
        BNRoutePlanNode endNode = route.size() > 1 ? route.get(route.size() - 1) : null;
        if (startNode != null && endNode != null) {
            routeText.setText(nodeName(startNode, "起点") + " → " + nodeName(endNode, "终点"));
            // DistanceUtil gives the straight-line distance in meters, not the length of the
            // driven route.
            double distance = DistanceUtil.getDistance(new LatLng(startNode.getLatitude(), startNode.getLongitude()),
                    new LatLng(endNode.getLatitude(), endNode.getLongitude()));
            // Over 1000 m the distance is shown in km with one decimal, so 2345 m shows 2.3km.
            // Otherwise it is rounded to meters, so 850.4 m shows 850m, and exactly 1000 m still
            // shows 1000m.
            distanceText.setText(distance > 1000 ? String.format("全程约%.1fkm", distance / 1000) : String.format("全程约%dm", Math.round(distance)));
        } else {
            routeText.setText("未规划路线");
        }

        findViewById(R.id.bn_guide_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private static String nodeName(BNRoutePlanNode node, String defaultName) {
        // A null or empty name falls back to the given label, for start or end.
        return node.getName() == null || node.getName().equals("") ? defaultName : node.getName();
    }
}

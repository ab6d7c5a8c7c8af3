/*
 * Shows a group's name and number together with a QR code for joining it. The name and number come
 * from the groupName and groupId string extras of the starting intent. The code encodes the pairs
 * actionType "addTeam" and teamId and is built by CYWXTools.qr_code. If the encoder throws
 * WriterException, the image stays empty and a toast is shown; the title and back button are set
 * in either case.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.zxing.WriterException;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.util.ToastUtil;

import java.util.HashMap;

/**
 * 组团二维码页面
 */
public class TeamQRCodeActivity extends TitleActivity {

    private TextView activity_team_qr_code_team_name_text;
    private RoundedImageView activity_team_qr_image;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_team_qr_code, null));
        activity_team_qr_code_team_name_text = (TextView) findViewById(R.id.activity_team_qr_code_team_name_text);
        activity_team_qr_image = (RoundedImageView) findViewById(R.id.activity_team_qr_image);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Both values are read as strings; a missing key gives null, which the label below then
        // shows as the text "null".
        String groupName = bundle.getString("groupName");
        String groupId = bundle.getString("groupId");
        this.activity_team_qr_code_team_name_text.setText(groupName+" 团号："+groupId);

        try {
            // The map's two entries are the whole QR payload: the action name and the group number
            // as a string.
            HashMap<String,Object> hashMap = new HashMap<String,Object>();
            hashMap.put("actionType", "addTeam");
            hashMap.put("teamId", groupId);
            Bitmap bitmap = CYWXTools.qr_code(hashMap);
            this.activity_team_qr_image.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            ToastUtil.showToast(this,"二维码生成失败");
        }
        // 开启左边返回按钮
        ivLeft.setVisibility(View.VISIBLE);
        setTitle("二维码名片");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }
}

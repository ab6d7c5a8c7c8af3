/*
 * Lets the user choose an avatar from the gallery or the camera, uploads it, and shows the
 * server's answer. Neither source uploads directly; each only sets picturePath. The gallery path
 * sets it in onActivityResult, and the camera path sets it before launching the capture. onResume
 * then sees a non-empty path and calls uploadHeadImg, which downsamples, compresses,
 * Base64-encodes and URL-encodes the image and posts it. The network callbacks pass their results
 * to uploadHandler as Messages, and handleMessage dismisses the progress dialog and either toasts
 * or loads the returned image.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ImageUtil;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

public class UploadHeadImageActivity extends TitleWhiteActivity {

    private static final String TAG = "UploadHeadImageActivity";

    @BindView(R.id.picture_image)
    RoundedImageView pictureImage;

    /**
     * The pending image file. A non-empty value means an upload is due on the next onResume, and
     * uploadHeadImg clears it once the bitmap decodes. If decoding fails the path is kept, so
     * every later resume tries again.
     */
    private String picturePath;

    private Context context = this;

    // 10: upload response received, 11: upload failed
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first dismisses the progress dialog. Message 10 carries the response
            // JSONObject; every other message carries a String that is shown as a toast.
            super.handleMessage(msg);
            DialogUtil.removeDialog(UploadHeadImageActivity.this);
            String msgStr;
            switch (msg.what) {
                case 10:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    Integer state = jsonObject.getInteger("state");
                    switch (state) {
                        // On success the avatar is loaded from the server's returned path, not
                        // from the local file, so the view shows the stored copy.
                        case 0:
                            ToastUtil.showToast(context, "头像设置成功");
                            String imageUrl = jsonObject.getString("path");
                            WifiApplication.getInstance().display(imageUrl, pictureImage);
                            break;
                        case 10004:
                            msgStr = "上传失败";
                            ToastUtil.showToast(context, msgStr);
                            break;
                        case 11008:
                            msgStr = "参数传递错误！";
                            ToastUtil.showToast(context, msgStr);
                            break;
                        default:
                            msgStr = "未知错误！";
                            ToastUtil.showToast(context, msgStr);
                            break;
                    }
                    break;
                // onFail sends the numeric failure state as text, so this toast shows only that
                // number.
                case 11:
                    ToastUtil.showToast(UploadHeadImageActivity.this, (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(UploadHeadImageActivity.this, (String) msg.obj);
                    break;
                default:
                    ToastUtil.showToast(UploadHeadImageActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewId() {
        // The layout must be added before ButterKnife.bind, which looks the annotated views up in
        // the activity's hierarchy.
        addView(View.inflate(context, R.layout.activity_upload_head_image, null));
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        setTitle("更换头像");
        ivLeft.setVisibility(View.VISIBLE);

        // The launching intent must carry extras; a null or empty url leaves the layout's default
        // picture in place.
        String imageUrl = getIntent().getExtras().getString("url");
        if (!StringUtil.isNullOrEmpty(imageUrl)) {
            WifiApplication.getInstance().display(imageUrl, pictureImage);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the gallery pick started in onClick. The camera is started with
        // startActivity, so its result never reaches this method.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Log.i("info", "" + filePathColumn[0]);
            // Querying the DATA column resolves the picked content URI to a file path; only the
            // first row is read.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            assert cursor != null;
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume, so a picked path is already set here.
        // The camera return also passes through this point, which is how both sources end up
        // uploading.
        if (!TextUtils.isEmpty(picturePath)) {
            WifiApplication.getInstance().removeImageCache();
            uploadHeadImg();
        }
    }

    @OnClick({R.id.camera_button, R.id.photos_button})
    public void onClick(View view) {
        switch (view.getId()) {
            // Despite its id, camera_button opens the gallery picker, and photos_button below
            // opens the camera.
            case R.id.camera_button:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
                break;
            case R.id.photos_button:
                Intent intent1 = new Intent();
                intent1.setAction("android.media.action.IMAGE_CAPTURE");
                intent1.addCategory("android.intent.category.DEFAULT");
                // The file name comes from hour (kk, 01–24), minute and second; a photo taken at
                // 14:05:09 gives pic140509.jpg. The path is set before any file exists, so if the
                // capture is cancelled, decoding returns null on resume and nothing is posted.
                picturePath = "/mnt/sdcard/DCIM/pic" + DateFormat.format("kkmmss", new Date()).toString() + ".jpg";

                File file = new File(picturePath);
                Uri imageUri = Uri.fromFile(file);
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                // There is no result callback here; the upload depends on onResume finding
                // picturePath set.
                startActivity(intent1);
                break;
        }
    }

    private void uploadHeadImg() {
        if (!TextUtils.isEmpty(picturePath)) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Decodes a smaller bitmap using the scale from ImageUtil; an inSampleSize of 2 halves
            // both width and height.
            option.inSampleSize = ImageUtil.getImageScale(picturePath);
            Bitmap addbmp = BitmapFactory.decodeFile(picturePath, option);
            if (addbmp != null) {
                Bitmap compBitmap = ImageUtil.comp(addbmp);
                String base64Str = ImageUtil.bitmapToBase64(compBitmap);
                try {
                    // URL-encoding keeps Base64's '+', '/' and '=' intact as form data. If
                    // encoding throws, the unencoded string is sent.
                    base64Str = URLEncoder.encode(base64Str, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The path is cleared before posting, so the resume that follows dismissing the
                // dialog does not upload the same image again.
                picturePath = null;

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("userId", WifiApplication.getInstance().getUserId_2());
                map.put("type", "jpg");
                map.put("avatar", base64Str);
                BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
                baseNetworkAction.TAG = TAG;
                baseNetworkAction.isShowDialog = true;
                // Both callbacks only post Messages, so all dialog and view work happens in
                // uploadHandler.handleMessage.
                baseNetworkAction.commonPostRequest(map, UrlUtil.updateHead, new BaseHandler(context) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Message message = new Message();
                        message.obj = jsonObject;
                        message.what = 10;
                        uploadHandler.sendMessage(message);
                    }

                    @Override
                    public void onFail(int state) {
                        Message message = new Message();
                        message.what = 11;
                        message.obj = String.valueOf(state);
                        uploadHandler.sendMessage(message);
                    }
                });
            }
        }
    }
}

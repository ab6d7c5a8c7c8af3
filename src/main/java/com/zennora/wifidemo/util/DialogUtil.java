package com.zennora.wifidemo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.WeakHashMap;

/**
 * 加载提示框与提示对话框，每个Context至多一个加载框
 */
public class DialogUtil {

    private static final WeakHashMap<Context, ProgressDialog> dialogs = new WeakHashMap<Context, ProgressDialog>();

    public static void showProgressDialog(Context context, int style, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ProgressDialog dialog = dialogs.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(style);
            dialog.setCancelable(true);
            dialogs.put(context, dialog);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public static void removeDialog(Context context) {
        ProgressDialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showAlertDialog(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", null).show();
    }
}

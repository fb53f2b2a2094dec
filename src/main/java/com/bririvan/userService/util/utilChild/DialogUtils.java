/*
 * Builds and shows an AlertDialog titled with the given name, whose body is inflated from a layout
 * resource id and which has one positive button with no listener, so pressing it simply dismisses
 * the dialog.
 */
package com.bririvan.userService.util.utilChild;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bririvan.userService.util.Utils;

public class DialogUtils extends Utils {

    public DialogUtils(Context context) {
        super(context);
    }

    public void setDialog(String name, int layoutResID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);
        View layout = LayoutInflater.from(context).inflate(layoutResID, null);// 获取自定义布局文件的视图
        builder.setView(layout);
        builder.setPositiveButton("返回", null);
        builder.show();
    }
}

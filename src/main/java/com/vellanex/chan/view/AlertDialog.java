/*
 * Wraps a title-less Dialog built from view_alert_dialog, with chained setters for the title, the
 * message and two buttons. builder must be called before any setter, because each setter looks up
 * views in the dialog that builder creates.
 */
package com.vellanex.chan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.vellanex.chan.R;

/**
 * 提示对话框: 标题、内容、取消和确定按钮; 点击按钮执行其监听并关闭
 */
public class AlertDialog {

    private final Context context;

    private Dialog dialog;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_alert_dialog);
        return this;
    }

    public AlertDialog setTitle(String title) {
        ((TextView) dialog.findViewById(R.id.txt_title)).setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        ((TextView) dialog.findViewById(R.id.txt_msg)).setText(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(R.id.btn_neg, text, listener);
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(R.id.btn_pos, text, listener);
    }

    private AlertDialog setButton(int id, String text, final View.OnClickListener listener) {
        Button button = dialog.findViewById(id);
        button.setText(text);
        // Only buttons set through this method are made visible here. A click runs the listener
        // first and then dismisses, so the listener must not be null.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}

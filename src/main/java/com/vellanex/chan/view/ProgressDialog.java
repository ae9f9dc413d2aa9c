/*
 * A title-less wait dialog that touches outside it do not close. Only createDialog can build it;
 * it hands the new dialog to the listener to set up its content before returning it.
 */
package com.vellanex.chan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.vellanex.chan.listener.OnDialogCreateListener;

/**
 * 等待对话框, 内容由创建者设置
 */
public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    public static ProgressDialog createDialog(Context context, OnDialogCreateListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        listener.onDialogCreate(dialog);
        return dialog;
    }
}

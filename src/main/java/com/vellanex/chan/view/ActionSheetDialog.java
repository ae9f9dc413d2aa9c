/*
 * Builds a list dialog anchored to the bottom of the screen. builder creates the Dialog and a
 * default cancel button, addSheetItem appends rows to layoutSheet, and show displays it. Every
 * other method uses the dialog that builder creates, so builder must run first.
 */
package com.vellanex.chan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanex.chan.R;
import com.vellanex.chan.listener.OnDialogClickListener;

/**
 * 底部弹出的选项列表; 点击一项报告其序号(从0开始)并关闭, 最下面是取消按钮
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        /**
         * Each constant holds a hex color string that Color.parseColor reads when a row is added.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;

    private Dialog dialog;

    private LinearLayout layoutSheet;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_action_sheet);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        layoutSheet = dialog.findViewById(R.id.layout_sheet);
        // The cancel button gets its default text here with no listener, so it only closes the
        // dialog until setBtnText is called again.
        setBtnText("取消", null);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The row's number is the child count before it is added, so rows are numbered in the
        // order they are added. With an empty sheet the first row reports 0 and the next reports
        // 1.
        final int which = layoutSheet.getChildCount();
        TextView item = new TextView(context);
        item.setText(text);
        // Size 18 is in sp, the default unit of setTextSize; the padding of 30 above and below is
        // in pixels.
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 30, 0, 30);
        item.setTextColor(Color.parseColor(color.getColor()));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(which);
                dialog.dismiss();
            }
        });
        layoutSheet.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public ActionSheetDialog setBtnText(String text, final OnDialogClickListener listener) {
        TextView cancel = dialog.findViewById(R.id.txt_cancel);
        cancel.setText(text);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}

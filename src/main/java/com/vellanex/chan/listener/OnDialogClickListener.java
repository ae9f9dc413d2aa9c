/*
 * Receives the View that was clicked inside a dialog.
 */
package com.vellanex.chan.listener;

import android.view.View;

public interface OnDialogClickListener {

    /**
     * Dialog 的点击事件
     */
    void onClick(View view);
}

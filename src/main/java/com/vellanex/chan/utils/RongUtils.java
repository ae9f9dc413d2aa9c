/*
 * Opens a one-to-one RongIM chat with a target user, then slides the new screen in from the right.
 */
package com.vellanex.chan.utils;

import android.app.Activity;

import com.vellanex.chan.R;

import io.rong.imkit.RongIM;

public final class RongUtils {

    private RongUtils(){}

    /**
     * 发起单聊的方法
     */
    public static void startPrivateChat(Activity activity, String targetUserId, String title) {
        // Without a RongIM instance this does nothing, so no chat opens and the transition is
        // unchanged.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(activity, targetUserId, title);
            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        }
    }

}

/*
 * Application entry that initializes the xUtils framework with debug off, builds two shared image
 * option sets that use the avatar as loading and failure placeholder, starts the RongIM client,
 * and keeps a static registry of live activities. BaseActivity adds each activity to activityList
 * on create and removes it on destroy, so exit() can finish all of them at once.
 */
package com.vellanex.chan;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class App extends Application {
    public static ImageOptions imageOptions;
    public static ImageOptions circleImageOptions;
    public static List<Activity> activityList = new ArrayList<>();
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        x.Ext.setDebug(false);

        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.avatar)
                .setFailureDrawableId(R.mipmap.avatar)
                .setIgnoreGif(false)
                .build();

        // Circular variant: forces ARGB_8888 and skips the memory cache.
        circleImageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.avatar)
                .setFailureDrawableId(R.mipmap.avatar)
                .setConfig(Bitmap.Config.ARGB_8888)
                .setCircular(true)
                .setRadius(360)
                .setUseMemCache(false)
                .build();
        RongIM.init(this);
    }

    public static void exit() {
        if (activityList != null && activityList.size() > 0) {
            for (Activity activity : activityList) {
                activity.finish();
            }
        }
    }
}

/*
 * Asks a listener for the newest version and, when it differs from the installed one, shows an
 * AlertDialog whose update button opens the version's URL with ACTION_VIEW. The listener is called
 * synchronously, on the calling thread, with the installed versionName.
 */
package com.vellanex.chan.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.vellanex.chan.view.AlertDialog;

/**
 * 版本检查: 最新版本与安装的不同时提示更新
 */
public class ViewUtils {

    private final Context context;

    public ViewUtils(Context context) {
        this.context = context;
    }

    /** 清单中的 versionName */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void checkVersion(OnCheckVersionListener listener) {
        String currentVersion = getVersion(context);
        final Version newVersion = listener.onCheckVersion(currentVersion);
        // There is no dialog when the listener returns null, when the name is null, or when the
        // name equals the installed one. Installed 1.0 and newest 1.0 stop here; newest 1.1 shows
        // the dialog.
        if (newVersion == null || newVersion.getName() == null || newVersion.getName().equals(currentVersion)) {
            return;
        }
        new AlertDialog(context)
                .builder()
                .setTitle("发现新版本 " + newVersion.getName())
                .setMsg(newVersion.getDesc())
                .setNegativeButton("以后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setPositiveButton("立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newVersion.getUrl())));
                    }
                })
                .show();
    }
}

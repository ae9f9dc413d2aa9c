package com.vellanex.chan.version;

public interface OnCheckVersionListener {

    /**
     * @param currentVersion 当前安装的版本名
     * @return 最新的版本
     */
    Version onCheckVersion(String currentVersion);
}

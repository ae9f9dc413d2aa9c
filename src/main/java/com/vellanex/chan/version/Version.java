/*
 * Bean for a released app version. ViewUtils compares its name with the installed versionName,
 * shows its desc in the update dialog, and opens its url when the user picks update.
 */
package com.vellanex.chan.version;

/**
 * 软件版本: 版本名、说明和下载地址
 */
public class Version {

    private String name;

    private String desc;

    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

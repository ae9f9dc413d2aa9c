/*
 * Groups fixed values: Version holds string keys and two int codes, and Time holds millisecond
 * timings.
 */
package com.vellanex.chan.utils;

/**
 * 常量类, 存定义的常量
 */
public final class Constants {

    public static final class Version {

        /** 用户名 */
        public static final String USERNAME = "registName";

        /** 软件版本 */
        public static final String VERSION_KEY = "version";

        /** 下载新版本软件的路径(局域网) */
        public static final String LOCALURL = "localUrl";

        /** 下载新版本软件的路径(远程) */
        public static final String REMOURL = "remoUrl";

        /** 验证版本号的常量 */
        public static final int VALIDATA = 202;

        /** 通知栏的id */
        public static final int NOTIID = 11;
    }

    /**
     * DURATION is 60 * 1000 = 60000 ms, which at an INTERVAL of 1000 ms makes 60 one-second steps.
     */
    public static final class Time {

        /**
         * 每隔1000ms执行一次ontick
         */
        public static final int INTERVAL = 1000;
        /**
         * 持续时间的总和
         */
        public static final int DURATION = 60 * 1000;

    }


}

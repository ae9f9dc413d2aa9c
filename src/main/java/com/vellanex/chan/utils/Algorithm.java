package com.vellanex.chan.utils;

public class Algorithm {
    /** MD5 加密算法 */
    public static final String MD5 = "MD5";
    /** SHA1 加密算法 */
    public static final String SHA1 = "SHA1";
}

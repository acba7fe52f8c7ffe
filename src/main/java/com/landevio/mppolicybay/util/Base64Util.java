package com.landevio.mppolicybay.util;

/**
 * The app's name for com.landevio.sdk.net.Base64Util (encodeFile).
 */
public class Base64Util extends com.landevio.sdk.net.Base64Util {
}

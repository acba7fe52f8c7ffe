/*
 * Holds shared numeric and string constants (network switch, bill directory, timeout, error code,
 * default server host and port, an algorithm flag, preference keys) and resolves the server
 * address from a stored setting.
 */
package com.landevio.mppolicybay.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.util.MPUtils;

public class MPCommon {

    // 测试网络的开关
    public static boolean DEBUG_NET = true;

    public final static int DEFAULT_FACE_VER = 80;

    // 默认票据存储路径
    public final static String DEFAULT_BILL_DIR =
        Environment.getExternalStorageDirectory() +
        "/Landevio/APP/PolicyBay/bill/";

    // 默认的链接超时时间
    public final static int MAX_MSEC_TIMEOUT = 10000;

    // 错误代码：用户已认证
    public final static String ERR_ID_HAS_VERIFY = "20026";

    // 服务器地址
    public static final String SET_IP = "203.0.113.10";
    public static final String SET_PORT = "8091";


    // 人脸搜索：本地一比一匹配
    public static int FLAG_ALG_FACE_SEARCH_LOCAL_MATCH_ONE = 0x00000005;

    // 保存在 preference 里面的 key 值
    public static final String SP_KEY_COMPANY = "insurance_company";
    public static final String SP_KEY_USER_NAME = "username";
    public static final String SP_KEY_FLOW_ID = "flowid";

    /**
     * Falls back to the default host:port when the stored "serverIpPort" value is null or empty;
     * the caller gets one combined string.
     */
    public static String getServerAddr(Context ctx) {
        String ipport = MPUtils.readKey (ctx, "serverIpPort");
        if (TextUtils.isEmpty(ipport)) ipport = "203.0.113.10:8091";
        return ipport;
    }
}

/*
 * Init settings for bank-card detection: the server address and an optional HTTP config for the
 * remote path, and the recognition type for the local path.
 */
package com.landevio.sdk.mpbankcarddetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;

public class MPBankCardDetectInitParam extends MPAlgorithmInitParam {
	public String SERVER_IP_PORT;
    public static int FLAG_RECOGNITIONTYPE_ONE=0;
    public static int FLAG_RECOGNITIONTYPE_TWO=1;
    /**
     * MPBankCardDetectLocal compares this with the literals 0 and 1.
     */
    public int recognitionType;//FLAG_RECOGNITIONTYPE_ONE为本地算法识别，FLAG_RECOGNITIONTYPE_TWO为第三方识别
    public String timeKey;
	//每个SDK模块根据具体情况实现的具体参数
	public MPHttpConfig httpConfig;
}

package com.landevio.sdk.mpbasecore.auth;

import com.landevio.sdk.net.MPResponse;

/**
 * 服务器返回数据实体: the code, msg, data and resultsMap of com.landevio.sdk.net.MPResponse.
 */
public class MPBaseResponse extends MPResponse {
}

package com.landevio.sdk.mpbasecore.auth;

import com.landevio.sdk.net.MPResponse;

/**
 * Server response entity: the code, msg, data and resultsMap of com.landevio.sdk.net.MPResponse.
 */
public class MPBaseResponse extends MPResponse {
}

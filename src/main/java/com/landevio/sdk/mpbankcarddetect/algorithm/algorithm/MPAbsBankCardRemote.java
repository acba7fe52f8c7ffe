/*
 * Base for remote bank-card recognition, built on the shared image-match remote class. It keeps
 * the init flag and builds the request text from the parameter's text map.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;
import com.landevio.sdk.mpbasecore.algorithm.MPAbsImgMatchRemote;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;

public abstract class MPAbsBankCardRemote extends MPAbsImgMatchRemote<MPBankCardDetectParam, MPBankCardInfo> {
    protected int mFlag;
    public MPAbsBankCardRemote(String serverIpPort,MPHttpConfig config,int flag){
        super(serverIpPort,config,null);
        mFlag=flag;
    }
    @Override
    protected String generateTextContent(MPBankCardDetectParam param) {
        // MPBankCardRVSPRemote overrides this with its own builder.
        return generateContentByTextMap(param.textMap);
    }

}

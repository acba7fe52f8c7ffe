package com.landevio.sdk.mpdocumentqualitydetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;

/****************************************************************
*@Describe   初始化参数类 文档质量检测 
*****************************************************************/
public class MPDocumentQualInitParam extends MPAlgorithmInitParam {
}

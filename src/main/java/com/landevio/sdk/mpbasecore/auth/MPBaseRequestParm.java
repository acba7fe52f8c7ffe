package com.landevio.sdk.mpbasecore.auth;

import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.net.MPRequestParm;

import java.util.ArrayList;

/**
 * Request parameters of a server call: the type, ip and port of com.landevio.sdk.net.MPRequestParm plus the files
 * to upload and a download target.
 */
public class MPBaseRequestParm extends MPRequestParm {
    // 上传的文件
    public ArrayList<MPFile> filelist;

    // 下载链接
    public String downLoadUrl;

    // 下载文件的保存路径
    public String fileSavePath;
}

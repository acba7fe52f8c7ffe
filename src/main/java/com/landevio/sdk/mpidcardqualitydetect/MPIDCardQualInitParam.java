/*
 * Detection switches and certificate type, read by the wrapper at init time; the six check values
 * are forwarded in order to setCheck.
 */
package com.landevio.sdk.mpidcardqualitydetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;

public class MPIDCardQualInitParam extends MPAlgorithmInitParam {
    public int edgeCheck = 1; //边缘诊断（正确：0，错误：非0）
    public int angleCheck = 1;//角度诊断（正确：0，错误：非0）
    public int edgeOverlap = 1; //边缘重叠判断（正常：0，不正常：非0）
    public int textOverlap = 0; //文字重叠判断（正常：0，不正常：非0）
    public int faceOverlap = 0; //头像重叠判断 （正常：0，不正常：非0）
    public int copyCheck = 1; //翻拍判断（非翻拍：0，翻拍非0）
    public int certType = 1; //证件类型（身份证：1,居住证：2）

}

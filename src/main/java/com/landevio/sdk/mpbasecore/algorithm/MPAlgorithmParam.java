/*
 * Base of algorithm run parameters; subclasses add their own fields.
 */
package com.landevio.sdk.mpbasecore.algorithm;

/**
 * 算法执行参数基类
 */
public class MPAlgorithmParam {
    public int flag;
}

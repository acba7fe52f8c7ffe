/*
 * One-method contract for storing an algorithm result of type T locally.
 */
package com.landevio.sdk.mpbasecore.data;

/**
 * 算法结果本地缓存
 */
public interface IMPDataCache<T> {
    void doDataCache(T result);
}

/*
 * Holds a process instance id and definition key, with string times taken before and after.
 */
package com.landevio.mppolicybay.model;

public class MPProcessInfo {

    public String processInstanceId;
    public String processDefinitionKey;
    public String beforeTime;  // 获取进程前的时间
    public String afterTime;    // 获取进程后的时间
}

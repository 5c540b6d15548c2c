/*
 * Holds the backend root and relative API paths. Callers join URL_ROOT with a path, so the root
 * must keep its trailing slash.
 */
package com.solnevik.cn.core.config;

/**
 * 接口地址，URL_ROOT可由宿主修改
 */
public class UrlConfig {
    public static String URL_ROOT = "http://apigame.sdk-host.example/";

    //远程配置同步
    public static final String ConfigSync = "api/remoteconfig/sync";
    //活动列表
    public static final String ActivityList = "api/activity/list";
}

/*
 * Ad config read from JSON, from which only the TTappid key is kept.
 */
package com.solnevik.cn.core.bean;

/**
 * 广告配置
 */
public class ConfigBean {
    //穿山甲APP ID
    private String TTappid;

    public String getTTappid() {
        return TTappid;
    }
}

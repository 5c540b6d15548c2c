/*
 * QQ user info, keeping only the nickname and the small avatar URL.
 */
package com.solnevik.cn.core.bean;

/**
 * QQ用户信息
 */
public class QQUserBean {
    public String nickname;
    public String figureurl_qq_1;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_1() {
        return figureurl_qq_1;
    }
}

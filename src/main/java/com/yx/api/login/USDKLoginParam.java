package com.yx.api.login;

/**
 * 用户登录所需要的参数
 */
public class USDKLoginParam {
    /**
     * 手机号码
     */
    public String phone;
    /**
     * 用户chat账号
     */
    public String accountId;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 头像 url
     */
    public String imgurl;
}

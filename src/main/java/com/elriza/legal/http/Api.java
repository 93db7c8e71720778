package com.elriza.legal.http;

/**
 * 后台接口地址，都从一个设置 (系统属性 api.host) 拼出来。
 */
public class Api {
    public static final String HOST = System.getProperty("api.host", "http://app.example/");

    //上报事件：激活、注册、提交
    public static final String eventUser = HOST + "api/event/user";
    //获取提交时间窗口（分钟）
    public static final String detByCode = HOST + "api/config/detByCode";
    //获取验证码，后面接手机号
    public static final String codeUrl = HOST + "api/sms/code/";
    //验证码登录
    public static final String loginUrl = HOST + "api/login";
    //登记用户信息
    public static final String addInformationUrl = HOST + "api/information/add";
    //更新用户需求
    public static final String editInformation = HOST + "api/information/edit";
}

/*
 * Builds every endpoint URL once, when the class loads, by appending a path to HOST, so setting
 * api.host after that has no effect.
 */
package com.elriza.legal.http;

/**
 * The backend's endpoints, all from one setting: the system property api.host.
 */
public class Api {
    /**
     * Without the property, this default is used; it ends in a slash so the paths below join
     * directly.
     */
    public static final String HOST = System.getProperty("api.host", "http://app.example/");

    public static final String eventUser = HOST + "api/event/user";
    public static final String detByCode = HOST + "api/config/detByCode";
    //手机号接在后面
    public static final String codeUrl = HOST + "api/sms/code/";
    public static final String loginUrl = HOST + "api/login";
    public static final String addInformationUrl = HOST + "api/information/add";
    public static final String editInformation = HOST + "api/information/edit";
}

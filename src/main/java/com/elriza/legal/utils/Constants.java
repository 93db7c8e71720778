package com.elriza.legal.utils;

public class Constants {
    //提交时间窗口（分钟），登录后由 detByCode 设置
    public static int intervalTime;
    //登录时间（毫秒）
    public static long loginTime;
}

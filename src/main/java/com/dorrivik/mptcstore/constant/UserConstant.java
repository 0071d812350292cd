/*
 * Declares string key constants in an interface, where every field is implicitly public static
 * final.
 */
package com.dorrivik.mptcstore.constant;

public interface UserConstant {

    String PRINTER = "PRINTER";
    String PRINTERNAME = "PRINTERNAME";
    String USER_UID = "USER_UID";
    String CHECK = "CHECK";         // 注册状态
    String PHONE = "PHONE";         // 手机号
    String PASSWORD = "PASSWORD";   // 密码
    String SHOPNAME = "SHOPNAME";   // 店名
    String SettleStatus = "SettleStatus";   // 是否在线
    String USER_OBJID = "USER_OBJID"; // 子商户号
    String USER_HEAD_IMG = "USER_HEAD_IMG"; // 用户头像图片
    /**
     * Several values differ from their constant names, such as user_token and is_hint_open, so
     * renaming a constant must keep its string value.
     */
    String USER_TOKEN = "user_token"; // 用户token
    /** 项目 Token */
    String PROJECT_TOKEN = "project_token";
    String IS_HINT_OPEN_VOICE = "is_hint_open"; // 音响开关

    /** 微信开放平台的 AppId */
    String WX_APP_ID = "YOUR_WX_APP_ID";
}

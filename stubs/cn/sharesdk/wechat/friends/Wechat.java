// Stand-in for ShareSDK's WeChat platform: only its name, used to look the platform up.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}

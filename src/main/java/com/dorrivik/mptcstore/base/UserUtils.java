/*
 * Static helpers that keep login state, cookies, the chosen printer and a voice-hint flag in the
 * app's shared preferences through SPUtils. saveUserInfo writes uid, settle status and token
 * together. clearUserInfo resets uid and token to the values the getters return when nothing was
 * ever saved. Cookies may be saved under two keys and read back preferring the name key.
 */
package com.dorrivik.mptcstore.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorrivik.core.utils.LogUtils;
import com.dorrivik.core.utils.SPUtils;
import com.dorrivik.mptcstore.been.Login;

import java.util.List;

public class UserUtils {
    /**
     * Returns the first non-empty value, trying the name key before the dm key, and null if
     * neither holds one. For example, name "" with dm holding "a=1" returns "a=1".
     */
    public static String getCookie(Context ctx, String name, String dm) {
        SharedPreferences sp = SPUtils.getSp(ctx);
        if (!TextUtils.isEmpty(name) && sp.contains(name) && !TextUtils.isEmpty(sp.getString(name, "")))
            return sp.getString(name, "");
        else if (!TextUtils.isEmpty(dm) && sp.contains(dm) && !TextUtils.isEmpty(sp.getString(dm, "")))
            return sp.getString(dm, "");
        else
            return null;
    }


    /**
     * Only the first entry is stored, so the list must hold at least one element or get(0) throws.
     * It is written under each non-empty key so getCookie can find it through either.
     */
    public static void saveCookie(Context ctx, String name, String dm, List<String> cookie) {
        String s = cookie.get(0);
        LogUtils.e("cookie saved");
        if (!TextUtils.isEmpty(name))
            SPUtils.putString(ctx, name, s);
        if (!TextUtils.isEmpty(dm))
            SPUtils.putString(ctx, dm, s);
    }

    public static String getUserToken(Context ctx) {
        return SPUtils.getString(ctx, "user_token", "");
    }


    /**
     * 用户ID
     */
    public static Integer getUserUid(Context ctx) {
        // -1 means no user, both when nothing was stored and after clearUserInfo.
        return SPUtils.getInt(ctx, "USER_UID", -1);
    }

    /**
     * 对象ID
     */
    public static Integer getObjId(Context ctx) {
        return SPUtils.getInt(ctx, "USER_OBJID", -1);
    }

    /**
     * 存储手机号；密码不以明文存储，之前存下的密码一并清除
     */
    public static void savePhonePassWord(Context context, String phone, String password) {
        SharedPreferences.Editor editor = SPUtils.getSp(context).edit();
        editor.putString("PHONE", phone);
        editor.remove("PASSWORD");
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 清除密码
     */
    public static void clearUserPassWord(Context context) {
        SharedPreferences.Editor editor = SPUtils.getSp(context).edit();
        // getUserPassWord then returns "", the same as after savePhonePassWord removes the key.
        editor.putString("PASSWORD", "");
        editor.apply();
    }

    /**
     * 用户手机号
     */
    public static String getUserPhone(Context ctx) {
        return SPUtils.getString(ctx, "PHONE", "");
    }

    /**
     * 密码
     */
    public static String getUserPassWord(Context ctx) {
        return SPUtils.getString(ctx, "PASSWORD", "");
    }

    /**
     * 入驻状态
     */
    public static int getSettleStatus(Context ctx) {
        // Returns 0 when no status has been stored.
        return SPUtils.getInt(ctx, "SettleStatus", 0);
    }

    /**
     * 店铺名称
     */
    public static String getShopName(Context ctx) {
        return SPUtils.getString(ctx, "SHOPNAME");
    }

    public static void saveUserInfo(Context ctx, Login data) {
        SharedPreferences.Editor editor = SPUtils.getSp(ctx).edit();
        // All three values go in one apply, so they are saved together.
        editor.putInt("USER_UID", data.getUid());
        editor.putInt("SettleStatus", data.getSettleStatus());
        editor.putString("user_token", data.getToken());
        editor.apply();
    }

    public static void clearUserInfo(Context ctx) {
        SharedPreferences.Editor editor = SPUtils.getSp(ctx).edit();
        // Phone, settle status and printer keys are left as they are.
        editor.putInt("USER_UID", -1);
        editor.putString("user_token", "");
        editor.putString("USER_HEAD_IMG", "");
        editor.putInt("CHECK", -1);
        editor.apply();
    }

    public static void savePrintDevice(Context ctx, String mac) {
        SPUtils.putString(ctx, "PRINTER", mac);
    }

    public static String getPrintDevice(Context ctx) {
        return SPUtils.getString(ctx, "PRINTER");
    }

    public static void savePrintDeviceName(Context ctx, String name) {
        SPUtils.putString(ctx, "PRINTERNAME", name);
    }

    public static String getPrintDeviceName(Context ctx) {
        return SPUtils.getString(ctx, "PRINTERNAME");
    }

    /**
     * 语音提示功能属性
     */

    public static void saveHintOpenVoice(Context ctx, boolean isOpen) {
        SharedPreferences.Editor editor = SPUtils.getSp(ctx).edit();
        editor.putBoolean("is_hint_open", isOpen);
        // Unlike the apply calls elsewhere, commit writes synchronously and blocks the calling
        // thread until the write finishes.
        editor.commit();
    }
    public static boolean getHintOpenVoice(Context ctx) {
        // Defaults to true, so voice hints are on until false is saved.
        return SPUtils.getBoolean(ctx, "is_hint_open", true);

    }


}

// Stand-in for ShareSDK's sign-in platform. showUser signs in with the account in the system
// property wechat.account ("openId|unionid|nickname|iconUrl") and reports onComplete, posted on
// the main looper; when the property is unset (or malformed) it reports onCancel.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_USER_INFO = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** There is no client app to hand over to: the choice is accepted and has no effect. */
    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean clear) {
        db.clear();
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String setting = System.getProperty("wechat.account");
                String[] parts = setting == null ? new String[0] : setting.split("\\|", -1);
                if (listener == null) {
                    return;
                }
                if (parts.length != 4 || parts[0].isEmpty()) {
                    listener.onCancel(Platform.this, ACTION_USER_INFO);
                    return;
                }
                db.put("token", parts[0]);
                db.put("userID", parts[0]);
                db.put("unionid", parts[1]);
                db.put("nickname", parts[2]);
                db.put("icon", parts[3]);
                HashMap<String, Object> user = new HashMap<>();
                user.put("openid", parts[0]);
                user.put("unionid", parts[1]);
                user.put("nickname", parts[2]);
                user.put("headimgurl", parts[3]);
                listener.onComplete(Platform.this, ACTION_USER_INFO, user);
            }
        });
    }
}

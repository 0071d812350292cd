/*
 * The upload settings are built fresh on every get() call, so a change to the system property
 * takes effect on the next upload setup.
 */
package com.dorrivik.mptcstore.http;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

/**
 * 七牛上传配置。系统属性qiniu.up.host（host:port）设置时上传到该地址（http），否则用七牛默认区域。
 */
public class UploadConfig {

    public static Configuration get() {
        Configuration.Builder builder = new Configuration.Builder();
        String host = System.getProperty("qiniu.up.host");
        if (host != null) {
            // The fixed zone lists only this one host, so every upload goes there.
            builder.zone(new FixedZone(new String[]{host})).useHttps(false);
        }
        return builder.build();
    }
}

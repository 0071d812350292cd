// Stand-in for the WeChat open SDK's app interface (billing): see WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** true when the request reached the WeChat app. */
    boolean sendReq(BaseReq req);
}

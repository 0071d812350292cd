// Stand-in for the WeChat open SDK's base request type.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}

// Stand-in for the WeChat SDK's BaseReq: a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

/** Base of requests to WeChat. */
public abstract class BaseReq {
}

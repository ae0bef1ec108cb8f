// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the WeChat app is not here. See IWXAPI.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}

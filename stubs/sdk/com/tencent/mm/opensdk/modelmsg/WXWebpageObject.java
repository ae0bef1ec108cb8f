// Stand-in for the WeChat OpenSDK's shared web page (see IWXAPI).
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String url) {
        webpageUrl = url;
    }

    @Override
    public String toString() {
        return "webpage " + webpageUrl;
    }
}

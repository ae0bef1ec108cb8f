// Stand-in for the WeChat OpenSDK's shared mini program (see IWXAPI).
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public static final int MINIPTOGRAM_TYPE_RELEASE = 0;

    public String webpageUrl;
    public String userName;
    public String path;
    public int miniprogramType;

    @Override
    public String toString() {
        return "miniprogram " + userName + " " + path + " " + webpageUrl;
    }
}

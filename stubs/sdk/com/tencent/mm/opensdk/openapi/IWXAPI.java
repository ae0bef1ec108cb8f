// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): sign-in and share, whose WeChat app is
// not here. A login request is answered as a signed-in WeChat would: the app's
// .wxapi.WXEntryActivity is started with a reply that carries a fresh one-time code. A share is
// written to the log under the tag "WXAPI".
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class IWXAPI {
    static final String EXTRA_ERR_CODE = "wx_err_code";
    static final String EXTRA_CODE = "wx_code";
    static final String EXTRA_STATE = "wx_state";

    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendReq(BaseReq req) {
        if (req instanceof SendAuth.Req) {
            Intent reply = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_ERR_CODE, 0)
                    .putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""))
                    .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            context.startActivity(reply);
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            Log.i("WXAPI", "share " + share.message.mediaObject + " title=" + share.message.title
                    + " description=" + share.message.description);
        }
        // Always true here; the real SDK returns false when the request can't reach WeChat, as
        // when WeChat isn't installed.
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }
}

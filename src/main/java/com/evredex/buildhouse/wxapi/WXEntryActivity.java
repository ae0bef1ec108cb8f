/*
 * Receives WeChat's replies. The SDK starts this activity with an intent, and handleIntent decodes
 * it and calls onReq or onResp. The activity finishes straight away without showing anything. Only
 * login responses (SendAuth.Resp) are acted on; share results return early.
 */
package com.evredex.buildhouse.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.evredex.buildhouse.AppExt;
import com.evredex.buildhouse.MainActivity;
import com.evredex.buildhouse.minigame.sdk.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/* 微信回调 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on WXHelper.init having already set s_api.
        WXHelper.s_api.handleIntent(getIntent(), this);
        // Finishing at once means no blank screen stays between WeChat and the game.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The code is stored where other classes can read it, then the user info request
            // starts.
            WXHelper.s_loginCode = ((SendAuth.Resp) resp).code;
            AppExt.getUserInfo();
        } else {
            // 用户拒绝或取消授权
            MainActivity.getInstance().showLoginBtn();
        }
    }
}

package com.dc.tuer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dc.tuer.bean.notificationbean.EventPayResult;
import com.dc.tuer.util.ThirdPartyUtils;
import com.melrono.app.EventObserver;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：sends EventPayResult (success only for errCode 0).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WXAPIFactory.createWXAPI(this, ThirdPartyUtils.WX_APP_ID).handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventObserver.getInstance().sendEvent(getApplicationContext(), new EventPayResult(resp.errCode == BaseResp.ErrCode.ERR_OK));
        }
        finish();
    }
}

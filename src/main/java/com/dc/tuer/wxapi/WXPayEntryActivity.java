package com.dc.tuer.wxapi;

import com.dc.tuer.bean.notificationbean.EventPayResult;
import com.melrono.app.EventObserver;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat Pay callback: sends EventPayResult (success only for errCode 0). Takes WeChat's intent as WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventObserver.getInstance().sendEvent(getApplicationContext(), new EventPayResult(resp.errCode == BaseResp.ErrCode.ERR_OK));
        }
        finish();
    }
}

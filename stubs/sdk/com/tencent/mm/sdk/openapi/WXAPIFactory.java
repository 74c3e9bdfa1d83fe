// Stand-in for the WeChat SDK (not served by any registry): answers as WeChat would, through the app's wxapi activities; payments answer unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

/**
 * Answers auth, share and pay requests in-process rather than through WeChat: sendReq builds the
 * response at once and starts the app's own wxapi activity with it in the extras, and handleIntent
 * rebuilds it from the class name stored under KEY_TYPE.
 */
public class WXAPIFactory {

    private static final String KEY_TYPE = "wx_resp_type";
    private static boolean sPaid;

    /** For a test's own use only: makes the next payments answer paid (true) or unpaid (false, the default). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext());
    }

    private static class Api implements IWXAPI {
        private final Context mContext;

        Api(Context context) {
            mContext = context;
        }

        /**
         * Always true here, unlike the real SDK, which gives false when WeChat is not on the
         * device.
         */
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0x21020001;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            BaseResp resp;
            String activity = ".wxapi.WXEntryActivity";
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = UUID.randomUUID().toString().replace("-", "");
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new SendMessageToWX.Resp();
            } else if (req instanceof PayReq) {
                PayResp pay = new PayResp();
                pay.errCode = sPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                pay.prepayId = ((PayReq) req).prepayId;
                resp = pay;
                activity = ".wxapi.WXPayEntryActivity";
            } else {
                return false;
            }
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            extras.putString(KEY_TYPE, resp.getClass().getName());
            Intent intent = new Intent().setClassName(mContext, mContext.getPackageName() + activity)
                    .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            String type = extras == null ? null : extras.getString(KEY_TYPE);
            BaseResp resp;
            if (SendAuth.Resp.class.getName().equals(type)) {
                resp = new SendAuth.Resp();
            } else if (SendMessageToWX.Resp.class.getName().equals(type)) {
                resp = new SendMessageToWX.Resp();
            } else if (PayResp.class.getName().equals(type)) {
                resp = new PayResp();
            } else {
                return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}

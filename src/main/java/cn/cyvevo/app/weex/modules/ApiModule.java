/*
 * Weex module with three JavaScript-callable methods that each answer through a JSCallback. One
 * builds a URL query string from ExpData fetched asynchronously for a container. One returns the
 * LBS object held by LocationHelper. One returns ActionRouter's registration-part check result.
 */
package cn.cyvevo.app.weex.modules;

import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.LocationHelper;

import com.android.volley.Response;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModuleAnno;

public class ApiModule extends BaseModule {
    @WXModuleAnno
    public void getBaseUrlParam(final int containerId, final JSCallback callback) {
        // JavaScript is answered only inside this listener, after ensureExp delivers ExpData for
        // the container.
        getApi().ensureExp(containerId, new Response.Listener<ExpData>() {
            @Override
            public void onResponse(ExpData exp) {
                // For containerId 5 this gives
                // i=App&version=138&sid=S&_t=T&user_id=U&userrole_id=R&container_id=5&platform_id=1.
                // The values are concatenated without URL encoding.
                StringBuilder p = new StringBuilder("i=App");
                p.append("&").append("version=138");
                p.append("&").append("sid=" + exp.sid);
                p.append("&").append("_t=" + exp._t);
                p.append("&").append("user_id=" + exp.user_id);
                p.append("&").append("userrole_id=" + exp.userrole_id);
                p.append("&").append("container_id=" + containerId);
                p.append("&").append("platform_id=1");
                callback.invoke(p.toString());
            }
        });
    }

    @WXModuleAnno
    public void getLBS(JSCallback callback) {
        LocationHelper locationHelper = LocationHelper.get(getContext());
        LBS lbs = locationHelper.getLBS();
        callback.invoke(lbs);
    }
    @WXModuleAnno
    public void checkRegisterPart(int partNeed,boolean isNeededAudited, final JSCallback callback) {
        callback.invoke(ActionRouter.from(getActivity()).checkRegisterPart(partNeed, isNeededAudited));
    }
}

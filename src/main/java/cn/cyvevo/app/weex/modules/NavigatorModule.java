/*
 * Weex module that opens pages from JSON parameters sent by JavaScript. push first offers the
 * parameters to the engine's registered nav-bar setter. If the setter does not take them, push
 * builds a Weex nav page from the URL and reports MSG_SUCCESS or MSG_FAILED to the callback id
 * through the bridge. openUrl launches a browser page with optional share info. The static helper
 * starts a brand main page and stores its parameters in preferences.
 */
package cn.cyvevo.app.weex.modules;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.PrefUtil;
import cn.cyvevo.app.utils.SharePlatformUtil;

import com.google.gson.Gson;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.utils.WXLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle some navigator actions.
 */
public class NavigatorModule extends BaseModule {

    /**
     * Log tag used when parsing or launching in push fails.
     */
    private static final String TAG = "Navigator";
    /**
     * JSON key read for the page title in push.
     */
    public static final String TITLE = "name";
    public static final String SHOW_FLOAT_VIEW = "show_float_view";
    public static final String FLOAT_VIEW_ICON = "float_view_icon";

    /**
     * Push an activity.
     */
    @WXModuleAnno
    public void push(String param, String callbackId) {
        // An empty param, or a param whose url is empty, falls through to the final failure
        // callback.
        if(!TextUtils.isEmpty(param)) {
            // If the engine's nav-bar setter handles the push, success is reported and the
            // module's own launch is skipped.
            if(WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().push(param)) {
                //Notify success
                WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), callbackId, MSG_SUCCESS);
                return;
            }
            try {
                JSONObject object = new JSONObject(param);
                // Missing keys fall back to defaults. An absent url becomes an empty string and
                // ends in failure; searchbar defaults to true, while searchable and showshare
                // default to false.
                String url = object.optString("url", "");
                String title = object.optString(TITLE, "");
                boolean searchable = object.optBoolean("searchable", false);
				boolean searchBar = object.optBoolean("searchbar", true);
                boolean showshare = object.optBoolean("showshare", false);
                String searchhint = object.optString("searchhint", getContext().getString( R.string.drawer_search_bar_tips));
                // optInt returns 0 when container_id or categorylevel1_id is absent.
                int containerId = object.optInt("container_id");
                int cate1 = object.optInt("categorylevel1_id");
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    Uri.Builder builder = uri.buildUpon();
                    // A URL without a scheme gets http set, so the nav page always receives a URI
                    // with a scheme.
                    if(TextUtils.isEmpty(scheme)) {
                        builder.scheme("http");
                    }

                    IntentBuilder
                            .from(getActivity())
                            .buildWeexNavPage(
                                    builder.build(),
                                    title,
                                    searchable, searchBar, searchhint, showshare, cate1, containerId)
                            .startActivity();
                    //Notify success
                    WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), callbackId, MSG_SUCCESS);
                    return;
                }
            }catch (Exception e){
                WXLogUtils.eTag(TAG, e);
                //Notify failed.
                WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), callbackId, MSG_FAILED);
                return;
            }
        }
        //Notify failed.
        WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), callbackId, MSG_FAILED);
    }

    /**
     * JS calls this method for opening a web page.
     */
    @WXModuleAnno
    public void openUrl(String param){
        try {
            JSONObject jsonObject = new JSONObject(param);
            // optString yields an empty string for a missing url or name, and optBoolean yields
            // false when disableCache is absent.
            String url = jsonObject.optString("url");
            boolean disabledCache = jsonObject.optBoolean("disableCache");
            int containerId = jsonObject.optInt("container_id");
            String title = jsonObject.optString("name");

            Gson gson = new Gson();
            // The share info is a JSON string nested under the SharePlatformInfo tag key and
            // parsed separately with Gson. An absent key gives an empty string, for which Gson
            // returns null.
            SharePlatformUtil.SharePlatformInfo sharePlatformInfo = gson.fromJson(jsonObject.optString(SharePlatformUtil.SharePlatformInfo.TAG),
                    SharePlatformUtil.SharePlatformInfo.class);
            IntentBuilder.from(getActivity())
                .buildBrowseWebPage(title, url, sharePlatformInfo, true, disabledCache, containerId)
                .startActivity();
        } catch (JSONException e) {
            // Malformed JSON only prints a stack trace, and no page is opened.
            e.printStackTrace();
        }
    }

    /**
     * Start the brand main page and remember its params.
     * @param context activity context.
     * @param paramJson the params for starting the page.
     */
    public static void startWeexNavActivityJson(FragmentActivity context, String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);

            String url = jsonObject.optString("url");
            int containerId = jsonObject.optInt("container_id");
            String title = jsonObject.optString("name");

            url += "?containerId="+containerId;

            IntentBuilder.from(context).buildBrandMainPage(
                    Uri.parse(url), title, true, false, containerId)
                    .startActivity();

            // The raw JSON is saved only after startActivity returns, so a parse error leaves the
            // last saved brand page unchanged.
            PrefUtil.get(context).setBrandLastPageInfo(paramJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Status strings sent through the bridge to the push callback id.
     */
    public static final String MSG_FAILED = "MSG_FAILED";
    public static final String MSG_SUCCESS= "WX_SUCCESS";
}

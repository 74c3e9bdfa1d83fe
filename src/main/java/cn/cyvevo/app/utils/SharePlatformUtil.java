/*
 * Singleton helper that shares a title, summary, link and thumbnail, or a local image, to WeChat
 * chats, WeChat Moments, QQ and Qzone. A caller gets the instance bound to its current Activity,
 * supplies a SharePlatformInfo through setShareInfo, then calls one share method. Every share
 * method reads mInfo, so setShareInfo must come first. WeChat sends go through WXApi, while QQ and
 * Qzone go through the Tencent SDK with this object as the listener; its result callbacks are
 * turned into a localized message for the registered CallBack. recommendToFriend fetches share
 * data from the server and opens the share dialog with it.
 */
package cn.cyvevo.app.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.ShareInfo;
import cn.cyvevo.app.ui.dialog.LHBShareDialog;
import cn.cyvevo.app.wxapi.WXApi;

import com.android.volley.Response;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SharePlatformUtil implements IUiListener {

    private static final String QQ_OPEN_APPID = "YOUR_QQ_APP_ID";
    private static SharePlatformUtil mInstance = null;

    private Activity mContext;
    private Tencent mTencent;
    private SharePlatformInfo mInfo;
    private CallBack mCallBack;

    private SharePlatformUtil(final Activity context) {
        mContext = context;
        // The Tencent client is built once, from the application context, when the singleton is
        // first created. Later getInstance calls only swap mContext and reuse this client.
        mTencent = Tencent.createInstance(QQ_OPEN_APPID, context.getApplicationContext());
    }

    /**
     * The single instance is shared for the life of the process. Each call binds it to the
     * Activity passed in, and that Activity is used for dialogs, toasts and strings.
     */
    public static SharePlatformUtil getInstance(Activity context) {
        if(mInstance == null) {
            mInstance = new SharePlatformUtil(context);
        } else {
            // Rebinding here makes the newest caller's Activity the one used for WXApi lookups,
            // string resources and the Tencent share calls.
            mInstance.mContext = context;
        }
        return mInstance;
    }

    public SharePlatformUtil setShareInfo(SharePlatformInfo info) {
        mInfo = info;
        return this;
    }

    public void shareToWX() {
        // A non-empty local image path takes precedence over the web-page fields. newImageInfo
        // sets thumbUrl and the URLs to empty, and both newWebPageInfo factories set imagePath to
        // "". So each kind of info lands in exactly one branch.
        if(!TextUtils.isEmpty(mInfo.imagePath)) {
            WXApi.get(mContext).sendImage(mInfo.title, mInfo.summary, new File(mInfo.imagePath), false);
        } else {
            WXApi.get(mContext).sendWebPage(mInfo.title, mInfo.summary, mInfo.getUrl(Platform.WX), mInfo.thumbUrl, false);
        }
    }

    public void shareToWXMoment() {
        // Timeline support is checked before any content is sent. If it is missing, the user only
        // gets a toast and nothing is shared.
        if(!WXApi.get(mContext).supportTimeline()) {
            AppUtils.shortToast(mContext, R.string.share_wechat_timeline_notsupport);
        } else if (!TextUtils.isEmpty(mInfo.imagePath)) {
            WXApi.get(mContext).sendImage(mInfo.title, mInfo.summary, new File(mInfo.imagePath), true);
        } else {
            WXApi.get(mContext).sendWebPage(mInfo.title, mInfo.summary, mInfo.getUrl(Platform.WXTIMELINE), mInfo.thumbUrl, true);
        }
    }

    public void shareToQzone() {
        // The request bundle is built and the Qzone share started on a new background thread. The
        // result still arrives through this object's IUiListener methods.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                // Qzone receives the app name as its title, not mInfo.title.
                params.putString("title", mContext.getString(R.string.app_name));
                params.putString("summary", mInfo.summary);
                params.putString("targetUrl", mInfo.getUrl(Platform.QZONE));
                ArrayList<String> imageUrls = new ArrayList<>();
                // An empty list is still put into the bundle when there is no thumbnail, so the
                // "imageUrl" key is always present for Qzone.
                if (!TextUtils.isEmpty(mInfo.thumbUrl)) {
                    imageUrls.add(mInfo.thumbUrl);
                }
                params.putStringArrayList("imageUrl", imageUrls);
                mTencent.shareToQzone(mContext, params, SharePlatformUtil.this);
            }
        }).start();
    }

    public void shareToQQ() {
        Bundle params = new Bundle();
        params.putString("title", mInfo.title);
        params.putString("targetUrl", mInfo.getUrl(Platform.QQ));
        params.putString("summary", mInfo.summary);

        // For QQ the "imageUrl" key is added only when a thumbnail exists, unlike Qzone, which
        // always gets a list.
        if (!TextUtils.isEmpty(mInfo.thumbUrl)) {
            params.putString("imageUrl", mInfo.thumbUrl);
        }
        MyLog.d(this, "mInfo imageUrl:" + mInfo.thumbUrl);
        params.putString("appName", mContext.getString(R.string.app_name));
        params.putInt("req_type", 1);
        mTencent.shareToQQ(mContext, params, this);
    }

    public void execute(int platform) {
        // The argument is compared with an enum ordinal, so callers pass a value such as
        // Platform.WXTIMELINE.ordinal() (1). Any other value does nothing here.
        if(platform == Platform.WXTIMELINE.ordinal()) {
            shareToWXMoment();
        }
    }

    @Override
    public void onCancel() {
        // All three listener methods do nothing when no CallBack is set. Otherwise they report a
        // success flag with the matching localized string.
        if(mCallBack != null) {
            mCallBack.onResult(false, mContext.getString(R.string.share_cancel));
        }
    }

    @Override
    public void onComplete(Object response) {
        if(mCallBack != null) {
            mCallBack.onResult(true, mContext.getString(R.string.share_completed));
        }
    }

    @Override
    public void onError(UiError error) {
        if(mCallBack != null) {
            mCallBack.onResult(false, mContext.getString(R.string.share_fail));
        }
    }


    public enum Platform {
        NONE,
        WXTIMELINE,
        WX,
        QQ,
        QZONE,
        SINAWEIBO;

        /**
         * The loop scans the values from last to first and returns the match's position minus one.
         * For example, QQ (ordinal 3) gives 2, while NONE (ordinal 0) gives -1, the same as an id
         * with no match.
         */
        public static int indexOf(int id) {
            for (int i = Platform.values().length; --i >= 0; ) {
                if (Platform.values()[i].ordinal() == id) {
                    return i - 1;
                }
            }
            return -1;
        }
    }

    /**
     * Share payload that is Parcelable, so it can travel in a Bundle or Intent. Links are kept per
     * Platform, so one share can use a different URL on each target.
     */
    public static class SharePlatformInfo implements Parcelable {
        public static final String TAG = SharePlatformInfo.class.getSimpleName();
        public String title;
        public String summary;
        private Map<Platform, String> urlMaps;
        public String thumbUrl;
        public String imagePath;

        /**
         * This returns null for any platform missing from the map. That includes SINAWEIBO for the
         * single-URL factory, and every platform for image info.
         */
        public String getUrl(Platform platform) {
            return urlMaps.get(platform);
        }

        public static SharePlatformInfo newWebPageInfo(
                String title,
                String summary,
                String url,
                String imageUrl) {
            Map<Platform, String> urlMaps = new HashMap<>();
            // The same link is stored under all four supported platforms. SINAWEIBO gets no entry.
            urlMaps.put(Platform.WX, url);
            urlMaps.put(Platform.WXTIMELINE, url);
            urlMaps.put(Platform.QQ, url);
            urlMaps.put(Platform.QZONE, url);
            return new SharePlatformInfo(title, summary, urlMaps, imageUrl, "");
        }

        public static SharePlatformInfo newWebPageInfo(String title,
                                                       String summary,
                                                       Map<Platform, String> url,
                                                       String imageUrl) {
            return new SharePlatformInfo(title, summary, url, imageUrl, "");
        }

        public static SharePlatformInfo newImageInfo(String title,
                                                     String summary,
                                                     String imagePath) {
            return new SharePlatformInfo(title, summary, null, "", imagePath);
        }

        private SharePlatformInfo(String title,
                                  String summary,
                                  Map<Platform, String> url,
                                  String imageUrl,
                                  String imagePath) {
            this.title = title;
            this.summary = summary;
            this.thumbUrl = imageUrl;
            this.imagePath = imagePath;

            // The incoming map's entries are copied into a new HashMap, so later changes to the
            // caller's map do not reach this info. A null map leaves it empty, so getUrl never
            // hits a null map.
            this.urlMaps = new HashMap<>();
            if (url != null) {
                urlMaps.putAll(url);
            }
        }

        @Override
        public String toString() {
            return "SharePlatformInfo{" +
                    "name='" + title + '\'' +
                    ", summary='" + summary + '\'' +
                    ", thumbUrl='" + thumbUrl + '\'' +
                    ", imagePath='" + imagePath + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order: title, summary, URL map, thumbUrl, imagePath.
            // The Parcel constructor below reads them back in the same order, so the two must
            // change together.
            dest.writeString(title);
            dest.writeString(summary);
            dest.writeMap(urlMaps);
            dest.writeString(thumbUrl);
            dest.writeString(imagePath);
        }

        public static final Parcelable.Creator<SharePlatformInfo> CREATOR
                = new Parcelable.Creator<SharePlatformInfo>() {
            public SharePlatformInfo createFromParcel(Parcel in) {
                return new SharePlatformInfo(in);
            }

            public SharePlatformInfo[] newArray(int size) {
                return new SharePlatformInfo[size];
            }
        };

        private SharePlatformInfo(Parcel in) {
            title = in.readString();
            summary = in.readString();
            urlMaps = in.readHashMap(Map.class.getClassLoader());
            thumbUrl = in.readString();
            imagePath = in.readString();
        }

    }

    /**
     * Convenience overload that passes no listener for the dialog's cancel button.
     */
    public static void recommendToFriend(final FragmentActivity context) {
        recommendToFriend(context, null);
    }

    public static void recommendToFriend(final FragmentActivity context,
                                         DialogInterface.OnClickListener onCancelClickListener) {
        // The application object must be an LHBApplication; it supplies the current user's
        // ExpData. userrole_id selects the share content on the server, and user_id goes into the
        // recommend link.
        LHBApplication app = (LHBApplication) context.getApplicationContext();
        final ExpData expData = app.getExpData();
        Api.get(app)
                .showProgressDlg(
                        context,
                        R.string.operating, false)
                .getShareInfo(
                        expData.userrole_id,
                        new Response.Listener<ShareInfo.ShareInfoDetail>() {
                            @Override
                            public void onResponse(ShareInfo.ShareInfoDetail response) {
                                // The request is asynchronous, so the Activity may have closed by
                                // the time it returns. The dialog is shown only while the Activity
                                // is not finishing.
                                if (!context.isFinishing()) {
                                    LHBShareDialog dlg =
                                            LHBShareDialog.build(
                                                    SharePlatformUtil.SharePlatformInfo.newWebPageInfo(
                                                            response.title,
                                                            response.desc,
                                                            UrlBuilder.getRecommendUrl(
                                                                    expData.user_id,
                                                                    response.cdIndex,
                                                                    response.pgIndex),
                                                            response.img));
                                    dlg.setNegativeButton(android.R.string.cancel, onCancelClickListener);
                                    dlg.show(context.getSupportFragmentManager());
                                }
                            }
                        });

    }

    /**
     * Receives the outcome of a QQ or Qzone share as a success flag plus a user-facing message.
     */
    public interface CallBack {
        public void onResult(boolean success, String message);
    }

}

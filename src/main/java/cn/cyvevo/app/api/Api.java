/*
 * Turns app requests into Volley calls to a backend whose endpoints are chosen by method names
 * passed to UrlBuilder.getUrl, and parses the replies into model objects with Gson. Most public
 * methods first go through ensureExp, which hands back the cached login state in mExpData or posts
 * a login to get it, and only inside that callback queue their own request, whose parameters start
 * from that state's getParams. A success callback forwards the parsed result and dismisses the one
 * shared progress dialog. Failures go to ApiErrorListener, which runs a one-shot listener from
 * setErrorListner, shows a toast and also dismisses the dialog.
 */
package cn.cyvevo.app.api;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.model.ActivityEntry;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.Award;
import cn.cyvevo.app.model.BeginnerDetail;
import cn.cyvevo.app.model.Bill;
import cn.cyvevo.app.model.CheckIn;
import cn.cyvevo.app.model.ColorSummaryCfg;
import cn.cyvevo.app.model.Config;
import cn.cyvevo.app.model.DeliveryAddress;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.GoodsDetail;
import cn.cyvevo.app.model.GoodsDetailWatchLogContainer;
import cn.cyvevo.app.model.InviteInfo;
import cn.cyvevo.app.model.LBS;
import cn.cyvevo.app.model.Location;
import cn.cyvevo.app.model.LuckyStar;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.RewardInfo;
import cn.cyvevo.app.model.Scores;
import cn.cyvevo.app.model.ShareInfo;
import cn.cyvevo.app.model.ShopInfo;
import cn.cyvevo.app.model.SideBar;
import cn.cyvevo.app.model.StoreSign;
import cn.cyvevo.app.model.SummaryCfg;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.TaskQuestion;
import cn.cyvevo.app.model.TaskScore;
import cn.cyvevo.app.model.TicketDetail;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.model.VideoChapter;
import cn.cyvevo.app.model.VideoComment;
import cn.cyvevo.app.model.VideoDetail;
import cn.cyvevo.app.model.VideoWatchLog;
import cn.cyvevo.app.model.WalletAccount;
import cn.cyvevo.app.model.WheelConfig;
import cn.cyvevo.app.model.WheelPrize;
import cn.cyvevo.app.model.merchant.AreaStoreInfo;
import cn.cyvevo.app.model.merchant.AuditingDetail;
import cn.cyvevo.app.model.merchant.FinanceInfo;
import cn.cyvevo.app.model.merchant.HomeSummary;
import cn.cyvevo.app.model.merchant.Invoice;
import cn.cyvevo.app.model.merchant.KeyValue;
import cn.cyvevo.app.model.merchant.MerchantInfo;
import cn.cyvevo.app.ui.dialog.LHBProgressDialog;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.LocationHelper;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.wxapi.WXPay;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.LHBJsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests are tagged through setTag so that cancelAll can drop them later. Several methods share
 * one tag, and this is noted at each method, because cancelling such a tag drops every request
 * that carries it, not just one.
 */
public class Api {
    private static final String TAG = Api.class.getSimpleName();

    /**
     * Endpoint method names handed to UrlBuilder.getUrl. Many of them also serve as request tags,
     * so changing a value changes both the endpoint that is called and what cancelAll with that
     * constant will match.
     */
    public static final String METHOD_GET_VALIDATE_CODE = "sendVerificationCode";//获取验证码
    public static final String METHOD_APP_WXLOGIN = "login";//用户登录验证
    public static final String METHOD_POST_PHONENUM = "saveUserRegistrationPhoneNum";//提交手机号
    public static final String METHOD_GET_USERINFO = "getUser";//获取用户信息
    public static final String METHOD_POST_EDIT_USERINFO = "editUser";//更新用户信息
    public static final String METHOD_POST_USERINFO = "setUser";//完善用户信息
    public static final String METHOD_POST_LOOKTIP = "doLookTip";//提交点击查看
    public static final String METHOD_POST_STORE_SIGN = "sendStoreLoc";//提交坐标
    public static final String METHOD_GET_STORE_SIGN = "getStoreLoc";//获取坐标
    public static final String METHOD_POST_AUTOSIGN = "autoStoreLoc";//自动签到坐标
    public static final String METHOD_GET_SITEBAR = "getSitebar";//获取页面配置信息
    public static final String METHOD_GET_SITEBAR_ORG = "getOrgSitebar";//商家版获取页面配置信息
    public static final String METHOD_POST_SENDCOMPLAIN = "sendComplain";//提交申诉

    public static final String METHOD_GET_DUIBAR_URL = "duibaLogin";//获取积分兑换url
    public static final String METHOD_DO_TASK = "doTask";//参加任务
    public static final String METHOD_POST_UPLOAD_WALLIMAGE = "uploadWallImage";//晒图上墙提交
    public static final String METHOD_GET_WALLCOUNTLIST = "getWallCountList";//晒图上墙记录
    public static final String METHOD_FINISHED_TASK = "finishTask";//提交任务
    public static final String METHOD_GET_TASKJOINLIST = "getTaskJoinList";//参加任务数据
    public static final String METHOD_GET_LIST = "getList";//获取首页列表
    public static final String METHOD_GET_COURSE_HOME = "getCourseHomeList";//获取教室首页课程推荐列表
    public static final String METHOD_GET_USER_COURSE_LIST = "getUserCourseList";//获取我的教室课程列表
    public static final String METHOD_GET_SEARCH_USER_COURSE = "searchUserCourse";//搜索我的课程
    public static final String METHOD_GET_COURSE_LIST = "getCourseList";//获取分类的课程
    public static final String METHOD_GET_COURSE_DETAIL = "getCourseDetail";//获取课程详情
    /**
     * Indexed by Bill.BillType ordinal in getWalletBilling: ordinal 0 selects getFortuneInLog and
     * ordinal 1 selects getFortuneOutLog. The enum's declaration order must therefore match this
     * array, and an ordinal of 2 or more throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] METHOD_WALLET_GET_BILL = {"getFortuneInLog", "getFortuneOutLog"};//获取钱包收入、支出账单
    public static final String METHOD_GET_COURSE_CATA_LIST = "getCourseCataList";//获取带章节的课程列表
    public static final String METHOD_GET_COURSE_COMMENT_LIST = "getCourseCommentList";//获取评论列表
    public static final String METHOD_GET_WATCHLOGLIST = "getCourseWatchList";//获取浏览记录列表
    public static final String METHOD_GET_TASKEXAMINE = "getOrgTaskList";//获取待审任务
    public static final String METHOD_GET_HOMETASKLIST = "getOrgHomeTaskList";//商家版首页任务列表
    public static final String METHOD_GET_HOMESUMMARY = "getOrgHomeSummary";//商家版首页概况
    public static final String METHOD_GET_TICKET_DETAILS = "getTicketDetails";//任务的小票记录
    public static final String METHOD_GET_SIMPLE_TICKET_DETAILS = "getSimpleTicketDetails";//任务的小票记录（简易小票）
    public static final String METHOD_POST_SETREPORT = "setReport";//提交举报
    public static final String METHOD_GET_EXAMINELOGSTATUS = "getOrgUserTaskLog";//获取单个log审核结果
    public static final String METHOD_GET_TASK_BANNER = "getAdTask";//获取任务详情中部和底部banner
    public static final String METHOD_SUBMIT_WATCHVIDEO = "watchCourseVideo";//提交课程子任务播放
    public static final String METHOD_SUBMIT_JOIN_COURSE = "joinCourse";//提交开始学习
    public static final String METHOD_SUBMIT_COURSE_COMMENT = "saveCourseComment";//提交课程评分评论
    /**
     * Indexed by Task.Status ordinal minus one in getMineTasks. Ordinal 1 selects
     * getUserTaskDoing, 2 getUserTaskExamining, 3 getUserTaskPass and 4 getUserTaskUnpass. A
     * status with ordinal 0 would index -1 and throw ArrayIndexOutOfBoundsException inside the
     * login callback.
     */
    public static final String[] METHOD_MINE_GET_MINE = {"getUserTaskDoing", "getUserTaskExamining", "getUserTaskPass", "getUserTaskUnpass"};//我的任务接口
    public static final String METHOD_GET_MERCHANT_SEARCH_AREA = "orgTaskAddArea";//商家版搜索地区
    public static final String METHOD_GET_MERCHANT_SEARCH_SHOPBRAND = "orgTaskAddShopbrand";//商家版搜索品牌
    public static final String METHOD_POST_MERCHANT_SUBMIT = "orgTaskAddSubmit";//商家版提交任务
    public static final String METHOD_POST_MERCHANT_APPENDED = "orgTaskAppend";//商家版追加任务
    public static final String METHOD_POST_MERCHANT_TASK_ADDTHUMB = "orgTaskAddThumb";//商家版提交任务图片
    public static final String METHOD_POST_MERCHANT_TASK_EXAMINE = "doTaskExamine";//商家版提交审核任务
    public static final String METHOD_GET_MERCHANT_SEARCH_TASKSTORE = "searchTaskStore";//商家版搜索添加店铺信息
    public static final String METHOD_GET_MERCHANT_SEARCH_TASKAREA = "searchTaskArea";//商家版搜索添加区域
    public static final String METHOD_GET_MERCHANT_FINANCE = "getOrgFinanceIndex";//商家版财务首页
    public static final String METHOD_POST_MERCHANT_TELTAG = "saveTelTag";//商家版添加联系人
    public static final String METHOD_GET_INVOICE = "getOrgFinanceBill";//商家版我的发票列表
    public static final String METHOD_GET_USERAREA = "orgTaskAddGetUserArea";//商家版获取用户地区
    public static final String METHOD_GET_WXMPPAY_PARA = "getOrgWxMpPayPara";//商家版网页微信支付参数
    public static final String METHOD_LBS = "lbs";//坐标获取位置信息
    public static final String METHOD_SEND_XGMESSAGE = "pushRegisterMsg";//发送信鸽消息推送
    public static final String METHOD_GET_MOBILEBANNER = "getMobileBanner";//获取活动入口
    public static final String METHOD_GET_SEARCHTASK = "searchTask";//搜索
    public static final String METHOD_GET_ALLMONEY = "getAllMoney";//获取全部金额
    /**
     * The single instance, created lazily by get. The application passed to the first get call is
     * the one kept for the life of the process.
     */
    private static Api mInstance;
    /**
     * Application object used for toasts, string resources, the saved login state and every
     * getParams call that builds request parameters.
     */
    private LHBApplication mApp;
    /**
     * Cached login state shared by every request. It is null until the first ensureExp, after
     * resetToken, and after a login the server rejects. ensureExp reuses it only while it reports
     * a validated user and no login code is pending.
     */
    private ExpData mExpData;
    /**
     * Owns the Volley request queue and image loader that every request here is queued on.
     */
    protected VolleyManager mVm;
    /**
     * The one progress dialog currently shown, or null. Whichever request finishes first dismisses
     * it, even when other requests started under the same dialog are still running.
     */
    private LHBProgressDialog mDialog;
    /**
     * One-shot listener from setErrorListner. The next error reaching any ApiErrorListener runs it
     * and then clears it, so it must be set again before each call that needs its own error
     * handling.
     */
    private Response.ErrorListener mErrorListener;
    /**
     * Default error handler passed to most requests. getUser builds its own ApiErrorListener with
     * extra text, which shares the same outer state.
     */
    protected Response.ErrorListener mApiErrorListener = new ApiErrorListener();
    /**
     * The auth code to send with the next login, or "" for a login with the saved token. It is
     * cleared to null after any login response, success or failure. While it is non-empty,
     * ensureExp skips the cached login state and always logs in again.
     */
    private String code;

    /**
     * Binds to the process-wide VolleyManager. Outside code normally gets the instance through get
     * rather than this constructor.
     */
    protected Api(LHBApplication context) {
        mApp = context;
        mVm = VolleyManager.getInstance(context);
    }

    /**
     * Uses dismissAllowingStateLoss so that dismissing does not throw when the activity has
     * already saved its state. The field is cleared afterwards, so the many callbacks that call
     * this after the first one do nothing.
     */
    public void dismissDialogIfShown() {
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
            mDialog = null;
        }
    }

    /**
     * Queues any request, including one built by a caller, on the same queue the methods here use,
     * so it can be cancelled by tag in the same way.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        mVm.addToRequestQueue(req);
    }

    /**
     * Cancels every queued or running request with this tag. A null tag is skipped because
     * Volley's cancelAll rejects null with an IllegalArgumentException. Volley matches tags by
     * reference, so pass the same object given to setTag, such as the string constant, enum
     * constant or class TAG used there.
     */
    public void cancelAll(Object tag) {
        if (tag != null) {
            mVm.getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Image loader from the same VolleyManager, so image loads share the request queue.
     */
    public ImageLoader getImageLoader() {
        return mVm.getImageLoader();
    }

    /**
     * Replaces any current dialog with a new one showing the string resource resId and returns
     * this for chaining, as in showProgressDlg(activity, resId, false).getScoreToday(listener).
     * The dialog stays up until a success or error callback calls dismissDialogIfShown, or until a
     * method such as getTask dismisses it itself.
     */
    public Api showProgressDlg(FragmentActivity activity, int resId, boolean cancelable) {
        dismissDialogIfShown();
        mDialog = LHBProgressDialog.build();
        mDialog.setMessage(resId);
        mDialog.setCancelable(cancelable);
        mDialog.show(activity.getSupportFragmentManager());
        return this;
    }

    /**
     * Sets the one-shot error listener described at mErrorListener. It is not tied to any one
     * request, so an error from whatever request fails first consumes it.
     */
    public void setErrorListner(Response.ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    /**
     * Creates the singleton on the first call and returns that same instance afterwards, ignoring
     * the context given to later calls.
     */
    public static Api get(LHBApplication context) {
        if (mInstance == null) {
            mInstance = new Api(context);
        }
        return mInstance;
    }

    /**
     * Returns this so the code can be set and used in one chain, as in
     * setCode(c).ensureExp(listener). Passing an empty string still makes the failure branch of
     * ensureExp report null to the listener, because that branch checks for null and not for
     * empty.
     */
    public Api setCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * Drops only the in-memory copy. The next ensureExp reloads the state from mApp.getExpData()
     * and posts a login, or asks the user to log in again when no token is saved.
     */
    public void resetToken(){
        mExpData = null;
    }

    /**
     * Reports a request failure: runs the one-shot caller listener, chooses a toast from the
     * error's type and then dismisses the progress dialog. Instances are inner classes, so each of
     * them shares the outer mErrorListener and mDialog.
     */
    private class ApiErrorListener implements Response.ErrorListener {
        /**
         * Extra text for parse-error reports; empty for the shared instance made by the
         * no-argument constructor.
         */
        private String mExtraMsg;
        public ApiErrorListener() {
            this("");
        }

        public ApiErrorListener(String extraMsg) {
            this.mExtraMsg = extraMsg;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The caller's listener runs before the toast and dialog handling and is cleared right
            // after, so it fires for one error only.
            if (null != mErrorListener) {
                mErrorListener.onErrorResponse(error);
                mErrorListener = null;
            }
            // The branches exclude each other and are checked in this order. An error that matches
            // none of the types and has no networkResponse gets no toast and is only logged.
            if (error instanceof NoConnectionError) {
                AppUtils.shortToast(mApp, R.string.api_error_server);
            } else if (error instanceof TimeoutError) {
                AppUtils.shortToast(mApp, R.string.api_error_server_timeout);
            } else if (error instanceof ParseError) {
                String errMsg = mApp.getString(R.string.api_error_parse) + "(" + error.toString() + ")";
                StringBuilder sb = new StringBuilder(errMsg);
                if(!TextUtils.isEmpty(mExtraMsg)){
                    sb.append(mExtraMsg);
                }
                AppUtils.shortToast(mApp, errMsg);
            } else if (error.networkResponse != null) {
                AppUtils.shortToast(mApp, mApp.getString(R.string.api_error, error.networkResponse.statusCode));
            }
            MyLog.d(TAG, "error:" + error.getClass());
            // Runs for every error type, so a failed request never leaves the progress dialog up.
            dismissDialogIfShown();
            error.printStackTrace();
        }
    }

    /**
     * Same as ensureExp(0, listener); the 0 reaches getAuthParams as the container id.
     */
    public Api ensureExp(final Response.Listener<ExpData> listener) {
        return ensureExp(0, listener);
    }

    /**
     * Hands the caller the login state, logging in first when needed. With a cached validated user
     * and no pending code the listener runs at once, inside this call. Otherwise the state is
     * reloaded from the application and, if it holds a token or a code is set, a login is posted
     * and the listener runs later with the updated mExpData. With neither token nor code the user
     * is told to log in again and the listener does not run.
     */
    public Api ensureExp(final int containerId, final Response.Listener<ExpData> listener) {
        // Example: after setCode with a non-empty code this is true even with a valid cached user,
        // so a fresh login is posted. Once the response clears code, the next call with a valid
        // user takes the fast else branch.
        if (mExpData == null || !TextUtils.isEmpty(code) || !mExpData.isValidateUser()) {
            // The application's copy replaces the cached one before the checks below, so both the
            // token check and getAuthParams read that copy.
            mExpData = mApp.getExpData();
            if (mExpData.isTokenReady() || !TextUtils.isEmpty(code)) {
                // A network or parse error on this login goes to mApiErrorListener, so neither
                // branch of the listener below runs and the caller's listener is not called at
                // all.
                mVm.addToRequestQueue(new GsonRequest<ExpData>(Method.POST, UrlBuilder.getUrl(Api.METHOD_APP_WXLOGIN), ExpData.class, null, new Response.Listener<ExpData>() {
                    @Override
                    public void onResponse(ExpData expData) {
                        if (expData.success()) {
                            // mExpData may have been set to null by resetToken while this login
                            // was in flight, so it is reloaded from the application before the
                            // reply is applied.
                            if (mExpData == null) {
                                mExpData = mApp.getExpData();
                            }
                            if (mExpData != null) {
                                // The reply is applied to the cached object through update and
                                // saved through the application, and that cached object, not the
                                // raw reply, is what the listener receives.
                                mExpData.update(expData);
                                mExpData.save(mApp);
                                listener.onResponse(mExpData);
                                MyLog.d(ExpData.TAG, " 最新获取:" + expData.toString());
                            }
                        } else {
                            AppUtils.shortToast(mApp, expData.errMsg);
                            // Only a login asked for through setCode hears of its failure, as
                            // null. The other callers build their request from the login state,
                            // so they are not called, as when no token is saved.
                            mExpData = null;
                            if (code != null) {
                                listener.onResponse(mExpData);
                            }
                            dismissDialogIfShown();
                        }
                        // Cleared after a success and after a rejected login alike, so later
                        // ensureExp calls can take the cached path again.
                        code = null;
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return mExpData.getAuthParams(mApp, code, containerId);
                    }
                });
            } else {
                // Neither a saved token nor a code: nothing is sent, the dialog is closed and the
                // caller's listener is not called.
                AppUtils.shortToast(mApp, R.string.user_login_again);
                dismissDialogIfShown();
                MyLog.d(ExpData.TAG, "需重新授权参数非法：" + code);
            }
        } else {
            // Fast path runs synchronously, so by the time ensureExp returns the caller's listener
            // has already run and queued its own request.
            listener.onResponse(mExpData);
            MyLog.d(ExpData.TAG,"完整的的用户信息并且审核通过，直接返回");
        }
        return this;
    }

    /**
     * Looks up shops through the endpoint named by m, so one method can serve several searches.
     * The reply is a JSON array parsed through a TypeToken into List<ShopInfo>, and the request is
     * tagged ShopInfo.TAG whichever m is used.
     */
    public Api getShopInfo(final String m, final int cityId, final String query, final LBS lbs, final Response.Listener<List<ShopInfo>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                // A TypeToken is needed because a generic List type cannot be passed as a class
                // literal; it keeps the element type so Gson builds ShopInfo objects rather than
                // maps.
                mVm.addToRequestQueue(new GsonRequest<List<ShopInfo>>(mApp, Method.POST, UrlBuilder.getUrl(m), new TypeToken<List<ShopInfo>>() {
                }.getType(), null, new Response.Listener<List<ShopInfo>>() {
                    @Override
                    public void onResponse(List<ShopInfo> response) {
                        listener.onResponse(response);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    // Like the other getParams overrides here, this runs when Volley builds the
                    // body. It starts from the login parameters of expData and adds city_id and
                    // query; lng and lat are added only when lbs is not null.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> maps = expData.getParams(mApp);
                        maps.put("city_id", String.valueOf(cityId));
                        maps.put("query", query);
                        if (lbs != null) {
                            maps.put("lng", String.valueOf(lbs.longitude));
                            maps.put("lat", String.valueOf(lbs.latitude));
                        }
                        return maps;
                    }
                }.setTag(ShopInfo.TAG));
            }
        });
        return this;
    }
    
    /**
     * Looks up one shop by gdid through searchGdid. The id is sent as the string it was given,
     * version is a fixed 138, and the endpoint name doubles as the tag.
     */
    public Api getShopAddress(final String gdid, final Response.Listener<ShopInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ShopInfo>(mApp, Method.POST, UrlBuilder.getUrl("searchGdid"), ShopInfo.class, null, new Response.Listener<ShopInfo>() {
                    @Override
                    public void onResponse(ShopInfo response) {
                        listener.onResponse(response);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("id", String.valueOf(gdid));
                        params.put("version", String.valueOf(138));
                        return params;
                    }
                }.setTag("searchGdid"));
            }
        });
        return this;
    }

    /**
     * Asks the server to send a verification code to phoneNo. isPhone true sends type voice and
     * false sends type sms. The endpoint constant is the tag, so
     * cancelAll(METHOD_GET_VALIDATE_CODE) drops a pending request.
     */
    public Api getValidCode(final String phoneNo, final boolean isPhone, final Response.Listener<Config> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Config>(mApp, Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_VALIDATE_CODE), Config.class, null, new Response.Listener<Config>() {
                    @Override
                    public void onResponse(Config response) {
                        listener.onResponse(response);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> maps = expData.getParams(mApp);
                        maps.put("tel", phoneNo);
                        maps.put("type", isPhone ? "voice" : "sms");
                        return maps;
                    }
                }.setTag(Api.METHOD_GET_VALIDATE_CODE));
            }
        });
        return this;
    }

    /**
     * Fetches the current user with only the login parameters. Its error handler is a separate
     * ApiErrorListener carrying the method name as extra text, and it still shares the one-shot
     * listener and dialog handling. The method returns nothing, so it cannot be chained.
     */
    public void getUser(final Response.Listener<User> listener) {
        final StringBuilder sbExtraMsg = new StringBuilder();
        sbExtraMsg.append("方法：getUser()");
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<User>(Method.POST, UrlBuilder.getUrl(METHOD_GET_USERINFO), User.class, null, new Response.Listener<User>() {
                    @Override
                    public void onResponse(User result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, new ApiErrorListener(sbExtraMsg.toString())) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return expData.getParams(mApp);
                    }
                }.setTag(User.TAG));
            }
        });
    }

    /**
     * Resolves coordinates through the lbs endpoint, stating them in the GCJ-02 system through
     * type gcj02. The request gets no tag, so cancelAll cannot target it.
     */
    public void getLBS(final double latitude, final double longitude, final Response.Listener<LBS> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<LBS>(mApp, Method.POST, UrlBuilder.getUrl(Api.METHOD_LBS), LBS.class, null, new Response.Listener<LBS>() {
                    @Override
                    public void onResponse(LBS result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("type", "gcj02");
                        params.put("latitude", String.valueOf(latitude));
                        params.put("longitude", String.valueOf(longitude));
                        return params;
                    }
                });
            }
        });
    }

    /**
     * Loads the splash ad without ensureExp, from the state the caller passes in. That state's
     * province_id, city_id and userrole_id go out with its login parameters, and since getParams
     * reads it at send time the caller must pass a non-null expData. No tag is set.
     */
    public Api getSplashAd(ExpData expData, final Response.Listener<Ad> listener) {
        mVm.addToRequestQueue(new GsonRequest<Ad>(mApp, Method.POST, UrlBuilder.getUrl("getAdSplash"), Ad.class, null, new Response.Listener<Ad>() {
            @Override
            public void onResponse(Ad result) {
                listener.onResponse(result);
                dismissDialogIfShown();
            }
        }, mApiErrorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> maps = expData.getParams(mApp);
                maps.put("province_id", String.valueOf(expData.province_id));
                maps.put("city_id", String.valueOf(expData.city_id));
                maps.put("userrole_id", String.valueOf(expData.userrole_id));
                return maps;
            }
        });
        return this;
    }

    /**
     * Uploads the user profile as a multipart request built by user.getParams, which may throw
     * IOException. In that case a long toast shows the exception and nothing is sent. The JSON
     * reply is turned back into a string and parsed by Gson into an ExpData for the listener;
     * mExpData itself is not updated here.
     */
    public void submitUser(final User user, final Response.Listener<ExpData> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                try {
                    mVm.addToRequestQueue(new MultipartRequest(UrlBuilder.getUrl(Api.METHOD_POST_USERINFO), user.getParams(mApp, expData), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // MultipartRequest delivers a JSONObject, so it is reserialised and
                            // handed to Gson to get the typed model the listener expects.
                            listener.onResponse(new Gson().fromJson(response.toString(), ExpData.class));
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener).setTag(Api.METHOD_POST_USERINFO));
                } catch (IOException e) {
                    AppUtils.longToast(mApp, mApp.getString(R.string.api_error, e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Submits the phone number and the verification code held by user as tel and code. The reply
     * is parsed straight into an ExpData for the listener, and mExpData is left unchanged, as in
     * submitUser. No tag is set.
     */
    public void submitPhone(final User user, final Response.Listener<ExpData> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ExpData>(Method.POST, UrlBuilder.getUrl(Api.METHOD_POST_PHONENUM), ExpData.class, null, new Response.Listener<ExpData>() {
                    @Override
                    public void onResponse(ExpData result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("tel", user.tel);
                        params.put("code", String.valueOf(user.validcode));
                        return params;
                    }
                });
            }
        });
    }

    /**
     * Same flow and error handling as submitUser, but the multipart form goes to
     * METHOD_POST_EDIT_USERINFO and is tagged with that constant.
     */
    public void editUserPhone(final User user, final Response.Listener<ExpData> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                try {
                    mVm.addToRequestQueue(new MultipartRequest(UrlBuilder.getUrl(Api.METHOD_POST_EDIT_USERINFO), user.getParams(mApp, expData), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            listener.onResponse(new Gson().fromJson(response.toString(), ExpData.class));
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener).setTag(Api.METHOD_POST_EDIT_USERINFO));
                } catch (IOException e) {
                    AppUtils.longToast(mApp, mApp.getString(R.string.api_error, e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a prize delivery address: the address's own parameters, built with expData, plus
     * log_id from logId. No tag is set.
     */
    public void submitPrizeAddress(final DeliveryAddress address, final int logId, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl("setPrizeAddr"), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = address.getParams(mApp, expData);
                        params.put("log_id", String.valueOf(logId));
                        return params;
                    }
                });
            }
        });
    }

    /**
     * Sends a report about a task log. The task adds its fields to the login parameters for
     * containerId, then the log id, reason type, free-text detail and reported user id are taken
     * from summary.
     */
    public void submitComplain(final int containerId, final Task task, final AuditingDetail.Summary summary, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl(METHOD_POST_SETREPORT), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        // task.getParams takes the login map and returns the map to extend, so the
                        // task's fields are layered on top of the login fields.
                        Map<String, String> params = task.getParams(expData.getParams(mApp, containerId));
                        params.put("logid", String.valueOf(summary.logid));
                        params.put("reason_type", String.valueOf(summary.reasonId));
                        params.put("reason_detail", summary.reasonDetail);
                        params.put("criminal_user_id", String.valueOf(summary.user_id));
                        return params;
                    }
                });
            }
        });
    }

    /**
     * Posts an appeal to sendComplain with the task's parameters, its logid and the reason text.
     */
    public void submitAppealing(final Task task, final String reason, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl(METHOD_POST_SENDCOMPLAIN), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = task.getParams(expData.getParams(mApp));
                        params.put("logid", String.valueOf(task.logid));
                        params.put("reason_detail", reason);
                        return params;
                    }
                });
            }
        });
    }

    /**
     * Loads the lucky-star list from a fixed URL with no login step; the list field of the
     * ListContainer reply goes to the listener, and LuckyStar.TAG is the tag.
     */
    public Api getLuckyStars(final Response.Listener<List<LuckyStar>> listener) {
        mVm.addToRequestQueue(new GsonRequest<ListContainer>(UrlBuilder.URL_GET_LUCKY_STAR, ListContainer.class, null, new Response.Listener<ListContainer>() {
            @Override
            public void onResponse(ListContainer result) {
                listener.onResponse(result.list);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(LuckyStar.TAG));
        return this;
    }

    /**
     * Checks in through appSign. The location is read once, at call time, before any login round
     * trip, and with no location known lat and lng are left out.
     */
    public void submitCheckIn(final int containerId, final Response.Listener<CheckIn> listener) {
        final LBS lbs = LocationHelper.get(mApp).getLBS();
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<CheckIn>(Method.POST, UrlBuilder.getUrl("appSign"), CheckIn.class, null, new Response.Listener<CheckIn>() {
                    @Override
                    public void onResponse(CheckIn result) {
                        listener.onResponse(result);
                        // On success the application's saved state gets appsign 1 only after the
                        // listener has returned, so a listener that reads appsign still sees the
                        // earlier value.
                        if (result.success()) {
                            mApp.getExpData().appsign = 1;
                        }
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp, containerId);
                        if (lbs != null) {
                            params.put("lat", String.valueOf(lbs.latitude));
                            params.put("lng", String.valueOf(lbs.longitude));
                        }
                        return params;
                    }
                }.setTag(CheckIn.TAG));
            }
        });
    }

    /**
     * Loads share settings for all roles from a fixed URL with no login and passes on the details
     * of the first entry that matches role.
     */
    public void getShareInfo(final int role, final Response.Listener<ShareInfo.ShareInfoDetail> listener) {
        mVm.addToRequestQueue(new GsonRequest<List<ShareInfo>>(UrlBuilder.URL_SHARE_INFO, new TypeToken<List<ShareInfo>>() {
        }.getType(), null, new Response.Listener<List<ShareInfo>>() {
            @Override
            public void onResponse(List<ShareInfo> response) {
                // The loop stops at the first match. If no entry matches, the listener is never
                // called, although the dialog is still dismissed.
                for (ShareInfo info : response) {
                    if (info.isMatchRole(role)) {
                        listener.onResponse(info.getDetail());
                        break;
                    }
                }
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(ShareInfo.TAG));
    }

    /**
     * Fetches today's scores with only the login parameters, tagged Scores.TAG.
     */
    public void getScoreToday(final Response.Listener<Scores> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Scores>(Method.POST, UrlBuilder.getUrl("getScoreToday"), Scores.class, null, new Response.Listener<Scores>() {
                    @Override
                    public void onResponse(Scores points) {
                        listener.onResponse(points);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag(Scores.TAG));
            }
        });
    }

    /**
     * Requests a wheel prize for term with containerId. Unlike submitCheckIn, the location is read
     * inside the login callback, so it reflects the moment after any login round trip.
     */
    public void getWheelPrize(final int containerId, final int term, final Response.Listener<WheelPrize> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                final LBS lbs = LocationHelper.get(mApp).getLBS();
                mVm.addToRequestQueue(new GsonRequest<WheelPrize>(Method.POST, UrlBuilder.getUrl("getWheelPrize"), WheelPrize.class, null, new Response.Listener<WheelPrize>() {
                    @Override
                    public void onResponse(WheelPrize wheelPrize) {
                        listener.onResponse(wheelPrize);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> maps = expData.getParams(mApp, containerId);
                        maps.put("client_term", String.valueOf(term));
                        if (lbs != null) {
                            maps.put("lat", String.valueOf(lbs.latitude));
                            maps.put("lng", String.valueOf(lbs.longitude));
                        }
                        return maps;
                    }
                }.setTag(WheelPrize.TAG));
            }
        });
    }

    /**
     * Loads the wheel setup from a URL pattern with the container id filled in, with no login
     * step. The id is turned into a String first so MessageFormat inserts its plain digits; an int
     * argument would be formatted with grouping, 1234 becoming 1,234.
     */
    public void getWheelCfg(final int containerId, final Response.Listener<WheelConfig> listener) {
        mVm.addToRequestQueue(new GsonRequest<WheelConfig>(MessageFormat.format(UrlBuilder.URL_LOTTERY_WHEEL_EXT, String.valueOf(containerId)), WheelConfig.class, null, new Response.Listener<WheelConfig>() {
            @Override
            public void onResponse(WheelConfig cfg) {
                listener.onResponse(cfg);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(WheelConfig.TAG));
    }

    /**
     * Adds a delivery address through sendUserAddr. The address's parameter map is handed to the
     * constructor and is also what getParams returns; both are built from the same address and
     * expData.
     */
    public void submitDeliveryAddress(final DeliveryAddress deliveryAddress, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl("sendUserAddr"), Result.class, deliveryAddress.getParams(mApp, expData), new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return deliveryAddress.getParams(mApp, expData);
                    }
                }.setTag(DeliveryAddress.TAG));
            }
        });
    }

    /**
     * Deletes an address by sending its whole parameter map to delUserAddr; the endpoint name is
     * the tag.
     */
    public void deleteUserAddr(final DeliveryAddress address, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl("delUserAddr"), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return address.getParams(mApp, expData);
                    }
                }.setTag("delUserAddr"));
            }
        });
    }

    /**
     * Marks an address as the default by sending its parameters to sendUserDefaultAddr; the
     * endpoint name is the tag.
     */
    public void setDefaultUserAddr(final DeliveryAddress address, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl("sendUserDefaultAddr"), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return address.getParams(mApp, expData);
                    }
                }.setTag("sendUserDefaultAddr"));
            }
        });
    }

    /**
     * Opens a task through doTask after checking its first-level category. The reply is applied to
     * the caller's task through update and that same object goes to the listener, so other
     * references to it see the new fields.
     */
    public void getTask(final Task task, final Response.Listener<Task> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                // A category that Task.TaskKind does not list stops here with an error toast and
                // no request, and the listener is not called.
                if (Task.TaskKind.indexOf(task.categorylevel1_id) == -1) {
                    dismissDialogIfShown();
                    AppUtils.shortToast(mApp, R.string.error_read_data);
                } else {
                    mVm.addToRequestQueue(new GsonRequest<Task>(Method.POST, UrlBuilder.getUrl(Api.METHOD_DO_TASK), Task.class, null, new Response.Listener<Task>() {
                        @Override
                        public void onResponse(Task result) {
                            task.update(result);
                            listener.onResponse(task);
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = task.getParams(expData.getParams(mApp));
                            // prompt is 1 only in this call; getGoodsDetail and getTicketDetail
                            // use the same doTask endpoint without it.
                            params.put("prompt", String.valueOf(1));
                            return params;
                        }
                    }.setTag(Task.TAG));
                }
            }
        });
    }

    /**
     * Uses the same doTask endpoint as getTask but parses the reply as GoodsDetail, leaves the
     * task object unchanged and tags it GoodsDetail.TAG.
     */
    public Api getGoodsDetail(final Task task, final Response.Listener<GoodsDetail> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<GoodsDetail>(Method.POST, UrlBuilder.getUrl(Api.METHOD_DO_TASK), GoodsDetail.class, null, new Response.Listener<GoodsDetail>() {
                    @Override
                    public void onResponse(GoodsDetail result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return task.getParams(expData.getParams(mApp));
                    }
                }.setTag(GoodsDetail.TAG));
            }
        });
        return this;
    }

    /**
     * Loads a summary config for tid from a URL built by UrlBuilder, with no login step. It shares
     * SummaryCfg.TAG with getTicketCfg and getTicketTaskRule, so cancelling that tag drops all
     * three.
     */
    public Api getGoodsImagesCount(int tid, final Response.Listener<SummaryCfg> listener) {
        mVm.addToRequestQueue(new GsonRequest<SummaryCfg>(UrlBuilder.getGoodsImagesCount(tid), SummaryCfg.class, null, new Response.Listener<SummaryCfg>() {
            @Override
            public void onResponse(SummaryCfg result) {
                listener.onResponse(result);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(SummaryCfg.TAG));
        return this;
    }

    /**
     * Finishes a goods task by uploading the task's multipart parameters to finishTask. Any
     * exception while building or queuing them is caught: the dialog is dismissed and a long toast
     * shows it. The JSON reply is reparsed by Gson into a Result.
     */
    public void submitGoods(final Task task, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                try {
                    MultipartRequestParams params = task.getParams(mApp, expData);
                    mVm.addToRequestQueue(new MultipartRequest(UrlBuilder.getUrl(METHOD_FINISHED_TASK), params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            listener.onResponse(new Gson().fromJson(response.toString(), Result.class));
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener).setTag(METHOD_FINISHED_TASK));
                } catch (Exception e) {
                    dismissDialogIfShown();
                    AppUtils.longToast(mApp, mApp.getString(R.string.api_error, e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same doTask request as getGoodsDetail, parsed as TicketDetail. It is tagged TicketDetail.TAG
     * like getTicketDetails, so one cancelAll drops both kinds of request.
     */
    public Api getTicketDetail(final Task task, final Response.Listener<TicketDetail> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<TicketDetail>(Method.POST, UrlBuilder.getUrl(Api.METHOD_DO_TASK), TicketDetail.class, null, new Response.Listener<TicketDetail>() {
                    @Override
                    public void onResponse(TicketDetail result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return task.getParams(expData.getParams(mApp));
                    }
                }.setTag(TicketDetail.TAG));
            }
        });
        return this;
    }

    /**
     * Gson target for replies that wrap ticket records in a list field.
     */
    private class TicketDetailContainer {
        public ArrayList<TicketDetail> list;
    }

    /**
     * The ticket records of one task, tagged like getTicketDetail.
     */
    public Api getTicketDetails(int tid, Response.Listener<List<TicketDetail>> listener) {
        return getTicketDetails(METHOD_GET_TICKET_DETAILS, tid, listener);
    }

    /**
     * Like getTicketDetails but against the simple-ticket endpoint, with the same tag and reply
     * shape.
     */
    public Api getSimpleTicketDetails(int tid, Response.Listener<List<TicketDetail>> listener) {
        return getTicketDetails(METHOD_GET_SIMPLE_TICKET_DETAILS, tid, listener);
    }

    /**
     * Shared body of the two ticket-list calls: method picks the endpoint, tid goes out under
     * Task.EXTRA_TID, and the reply's list field is passed on, which is null when the reply lacks
     * it.
     */
    private Api getTicketDetails(final String method, final int tid, final Response.Listener<List<TicketDetail>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<TicketDetailContainer>(Method.POST, UrlBuilder.getUrl(method), TicketDetailContainer.class, null, new Response.Listener<TicketDetailContainer>() {
                    @Override
                    public void onResponse(TicketDetailContainer container) {
                        listener.onResponse(container.list);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put(Task.EXTRA_TID, String.valueOf(tid));
                        return params;
                    }
                }.setTag(TicketDetail.TAG));
            }
        });
        return this;
    }

    /**
     * Loads the clerk or the manager ticket config, chosen by isClerk between two fixed URLs, with
     * no login step.
     */
    public Api getTicketCfg(boolean isClerk, final Response.Listener<SummaryCfg> listener) {
        mVm.addToRequestQueue(new GsonRequest<SummaryCfg>(isClerk ? UrlBuilder.METHOD_GET_TICKET_CLERK_CFG : UrlBuilder.METHOD_GET_TICKET_MANAGER_CFG, SummaryCfg.class, null, new Response.Listener<SummaryCfg>() {
            @Override
            public void onResponse(SummaryCfg result) {
                listener.onResponse(result);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(SummaryCfg.TAG));
        return this;
    }

    /**
     * Loads the ticket rules for tid from a URL that UrlBuilder builds from isClerk and tid, with
     * no login step.
     */
    public Api getTicketTaskRule(boolean isClerk, int tid, final Response.Listener<SummaryCfg> listener) {
        mVm.addToRequestQueue(new GsonRequest<SummaryCfg>(UrlBuilder.getTicketRules(isClerk, tid), SummaryCfg.class, null, new Response.Listener<SummaryCfg>() {
            @Override
            public void onResponse(SummaryCfg result) {
                listener.onResponse(result);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(SummaryCfg.TAG));
        return this;
    }

    /**
     * Submits a receipt to finishTask like submitGoods: the task's multipart parameters, then
     * number, quantity, print time, customer name and phone under the TicketDetail keys. printtime
     * goes out through String.valueOf as plain digits. Build failures dismiss the dialog and show
     * a long toast.
     */
    public void submitTicket(final Task task, final String num, final String quantity, final long printtime, final String custName, final String custPhone, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                try {
                    MultipartRequestParams params = task.getParams(mApp, expData);
                    params.put(TicketDetail.EXTRA_NUM, num);
                    params.put(TicketDetail.EXTRA_QUANTITY, quantity);
                    params.put(TicketDetail.EXTRA_PRINTTIME, String.valueOf(printtime));
                    params.put(TicketDetail.EXTRA_CUSTNAME, custName);
                    params.put(TicketDetail.EXTRA_CUSTPHONE, custPhone);
                    mVm.addToRequestQueue(new MultipartRequest(UrlBuilder.getUrl(METHOD_FINISHED_TASK), params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            listener.onResponse(new Gson().fromJson(response.toString(), Result.class));
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener).setTag(METHOD_FINISHED_TASK));
                } catch (Exception e) {
                    dismissDialogIfShown();
                    AppUtils.longToast(mApp, mApp.getString(R.string.api_error, e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page of the task list for kind, sorted by sort. Unlike most methods it uses a raw
     * JSON request and picks the array out itself, because the reply names the array after the
     * sort key. It returns this at once; the listener runs later.
     */
    public Api getTaskList(final Task.TaskKind kind, final Task.OrderType sort, final Response.Listener<ListContainer> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                // The lowercase enum name is used three ways: as the sorts parameter, as the name
                // of the array read from the reply, and as the request tag, so these three must
                // agree.
                final String key = sort.name().toLowerCase();
                Map<String, String> params = expData.getParams(mApp);
                params.put("categorylevel1_id",String.valueOf(kind.value));
                params.put("sorts", key);
                // The parameters are built here, when the request is queued, and passed along with
                // the URL through appendParameter instead of through a getParams override.
                mVm.addToRequestQueue(new LHBJsonObjectRequest(UrlBuilder.getUrl(METHOD_GET_LIST), LHBJsonObjectRequest.appendParameter(UrlBuilder.getUrl(METHOD_GET_LIST), params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // tasks starts as an empty list, so a reply without the array gives the
                        // listener an empty list, and a missing maxlen falls back to 0.
                        ListContainer result = new ListContainer();
                        JSONArray array = response.optJSONArray(key);
                        if (array != null) {
                            result.tasks = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<Task>>() {
                            }.getType());
                        }
                        result.maxlen = response.optInt("maxlen", 0);
                        // No dismissDialogIfShown on success here; only an error closes the
                        // dialog, through mApiErrorListener.
                        listener.onResponse(result);
                    }
                }, mApiErrorListener) { }.setTag(key));
            }
        });
        return this;
    }

    /**
     * Loads the course home list, sending the COURSE kind's value as categorylevel1_id, and passes
     * on the tasks field.
     */
    public Api getCourseHome(final Response.Listener<List<Task>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ListContainer>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_COURSE_HOME), ListContainer.class, null, new Response.Listener<ListContainer>() {
                    @Override
                    public void onResponse(ListContainer result) {
                        listener.onResponse(result.tasks);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("categorylevel1_id", String.valueOf(Task.TaskKind.COURSE.value));
                        return params;
                    }
                }.setTag(Api.METHOD_GET_COURSE_HOME));
            }
        });
        return this;
    }

    /**
     * Loads a course's chapters; the reply also carries is_join, read through isjoin.
     */
    public Api getCourseCataList(final Task task, final Response.Listener<CourseVideoChapterContainer> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<CourseVideoChapterContainer>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_COURSE_CATA_LIST), CourseVideoChapterContainer.class, null, new Response.Listener<CourseVideoChapterContainer>() {
                    @Override
                    public void onResponse(CourseVideoChapterContainer result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return task.getParams(expData.getParams(mApp));
                    }
                }.setTag(Api.METHOD_GET_COURSE_CATA_LIST));
            }
        });
        return this;
    }

    /**
     * Reports that video_id of the course in task was watched, adding it to the task's parameters;
     * the endpoint name is the tag.
     */
    public Api watchVideo(final Task task, int video_id, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl(Api.METHOD_SUBMIT_WATCHVIDEO), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = task.getParams(expData.getParams(mApp));
                        params.put("video_id", String.valueOf(video_id));
                        return params;
                    }
                }.setTag(Api.METHOD_SUBMIT_WATCHVIDEO));
            }
        });
        return this;
    }

    /**
     * Starts a course: the same parameters as watchVideo, posted to joinCourse and tagged with
     * that constant.
     */
    public Api joinCourse(final Task task, int video_id, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl(Api.METHOD_SUBMIT_JOIN_COURSE), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = task.getParams(expData.getParams(mApp));
                        params.put("video_id", String.valueOf(video_id));
                        return params;
                    }
                }.setTag(Api.METHOD_SUBMIT_JOIN_COURSE));
            }
        });
        return this;
    }

    /**
     * Lists courses under the third-level category catelevel3, sending the lowercase enum name of
     * sort under the key sort; getTaskList sends its key as sorts instead.
     */
    public Api getCourseList(final int catelevel3, final Task.OrderType sort, final Response.Listener<List<Task>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ListContainer>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_COURSE_LIST), ListContainer.class, null, new Response.Listener<ListContainer>() {
                    @Override
                    public void onResponse(ListContainer result) {
                        listener.onResponse(result.tasks);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("categorylevel3_id",String.valueOf(catelevel3));
                        params.put("sort",sort.name().toLowerCase());
                        return params;
                    }
                }.setTag(Api.METHOD_GET_COURSE_LIST));
            }
        });
        return this;
    }

    /**
     * Lists the user's courses, or searches them when keyword is non-empty; search_content is sent
     * either way. The raw JSONObject goes to the listener and, as in getTaskList, success does not
     * dismiss the dialog. It is tagged Task.TAG like getTask, so cancelling that tag drops both.
     */
    public Api getMyCourse(final String keyword, final Response.Listener<JSONObject> listener) {
        final boolean search = !TextUtils.isEmpty(keyword);
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                Map<String, String> params = expData.getParams(mApp);
                params.put("categorylevel1_id", String.valueOf(Task.TaskKind.COURSE.value));
                params.put("search_content", keyword);
                // Example: keyword "" or null picks getUserCourseList; any other text picks
                // searchUserCourse. The URL is needed twice, for the request and for
                // appendParameter, so it is computed once.
                final String url = UrlBuilder.getUrl(search ? Api.METHOD_GET_SEARCH_USER_COURSE : Api.METHOD_GET_USER_COURSE_LIST);
                mVm.addToRequestQueue(new LHBJsonObjectRequest(url, LHBJsonObjectRequest.appendParameter(url, params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onResponse(response);
                    }
                }, mApiErrorListener) { 
                }.setTag(Task.TAG));
            }
        });
        return this;
    }

    /**
     * Loads the course detail for task as a VideoDetail, tagged with the endpoint name.
     */
    public Api getCourseDetail(final Task task, final Response.Listener<VideoDetail> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<VideoDetail>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_COURSE_DETAIL), VideoDetail.class, null, new Response.Listener<VideoDetail>() {
                    @Override
                    public void onResponse(VideoDetail result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return task.getParams(expData.getParams(mApp));
                    }
                }.setTag(Api.METHOD_GET_COURSE_DETAIL));
            }
        });
        return this;
    }

    /**
     * Posts a course rating and comment. star is cast to int, so 4.5 goes out as 4, and content
     * goes through String.valueOf, so a null content is sent as the text null.
     */
    public Api submitCourseComment(final Task task, final VideoComment comment, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl(Api.METHOD_SUBMIT_COURSE_COMMENT), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = task.getParams(expData.getParams(mApp));
                        params.put("star", String.valueOf((int) comment.star));
                        params.put("content", String.valueOf(comment.content));
                        return params;
                    }
                }.setTag(Api.METHOD_SUBMIT_COURSE_COMMENT));
            }
        });
        return this;
    }

    /**
     * Loads the watch log of the course in task, with its maxlen.
     */
    public Api getWatchLogList(final Task task, final Response.Listener<CourseVideoWatchLogContainer> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<CourseVideoWatchLogContainer>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_WATCHLOGLIST), CourseVideoWatchLogContainer.class, null, new Response.Listener<CourseVideoWatchLogContainer>() {
                    @Override
                    public void onResponse(CourseVideoWatchLogContainer result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return task.getParams(expData.getParams(mApp));
                    }
                }.setTag(Api.METHOD_GET_WATCHLOGLIST));
            }
        });
        return this;
    }

    /**
     * Loads either the attend list or the wall list for task tid. action equal to the lowercase
     * name of Action.ATTEND picks getTaskJoinList and anything else picks getWallCountList. action
     * must not be null, since equals is called on it, and it is also the request tag.
     */
    public Api getGoodsDetailWatchLogList(final int tid, final String action, final Response.Listener<GoodsDetailWatchLogContainer> listener) {
        final String method = action.equals(GoodsDetailWatchLogContainer.Action.ATTEND.name().toLowerCase()) ? Api.METHOD_GET_TASKJOINLIST : Api.METHOD_GET_WALLCOUNTLIST;
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<GoodsDetailWatchLogContainer>(Method.POST, UrlBuilder.getUrl(method), GoodsDetailWatchLogContainer.class, null, new Response.Listener<GoodsDetailWatchLogContainer>() {
                    @Override
                    public void onResponse(GoodsDetailWatchLogContainer result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("task_id", String.valueOf(tid));
                        return params;
                    }
                }.setTag(action));
            }
        });
        return this;
    }

    /**
     * Loads a course's comment list with its maxlen, tagged with the endpoint name.
     */
    public Api getCommentList(final Task task, final Response.Listener<CourseCommentContainer> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<CourseCommentContainer>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_COURSE_COMMENT_LIST), CourseCommentContainer.class, null, new Response.Listener<CourseCommentContainer>() {
                    @Override
                    public void onResponse(CourseCommentContainer result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return task.getParams(expData.getParams(mApp));
                    }
                }.setTag(Api.METHOD_GET_COURSE_COMMENT_LIST));
            }
        });
        return this;
    }

    /**
     * Submits the answer ask for a question task to finishTask. The location is read at call time,
     * and lat and lng are left out when it is unknown. The reply is parsed as TaskQuestion.
     */
    public void submitAnswer(final Task task, final String ask, final Response.Listener<TaskQuestion> listener) {
        final LBS lbs = LocationHelper.get(mApp).getLBS();
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<TaskQuestion>(Method.POST, UrlBuilder.getUrl(Api.METHOD_FINISHED_TASK), TaskQuestion.class, null, new Response.Listener<TaskQuestion>() {
                    @Override
                    public void onResponse(TaskQuestion response) {
                        listener.onResponse(response);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = task.getParams(expData.getParams(mApp));
                        if (lbs != null) {
                            params.put("lat", String.valueOf(lbs.latitude));
                            params.put("lng", String.valueOf(lbs.longitude));
                        }
                        params.put("ask", ask);
                        return params;
                    }
                }.setTag(Api.METHOD_FINISHED_TASK));
            }
        });
    }

    /**
     * Submits a share task as a multipart upload to finishTask. href is the share link, or the
     * string 0 when it is empty. This request gets no tag, so cancelAll cannot reach it.
     */
    public void submitShare(final Task task, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                try {
                    MultipartRequestParams params = task.getParams(mApp, expData);
                    params.put("href", !TextUtils.isEmpty(task.share.href) ? task.share.href : "0");
                    mVm.addToRequestQueue(new MultipartRequest(UrlBuilder.getUrl(METHOD_FINISHED_TASK), params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            listener.onResponse(new Gson().fromJson(response.toString(), Result.class));
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener));
                } catch (Exception e) {
                    dismissDialogIfShown();
                    AppUtils.longToast(mApp, mApp.getString(R.string.api_error, e));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reply of getCourseCataList: the chapter list and the join flag, on top of the fields of
     * Result.
     */
    public class CourseVideoChapterContainer extends Result {
        public int is_join;
        public List<VideoChapter> list;

        /**
         * True only for is_join 1; 0 or any other value reads as not joined.
         */
        public boolean isjoin() {
            return is_join == 1;
        }
    }

    /**
     * Reply of getCommentList: the comments and the server's maxlen.
     */
    public class CourseCommentContainer {
        public List<VideoComment> list;
        public int maxlen;
    }

    /**
     * Reply of getWatchLogList: the watch records and the server's maxlen.
     */
    public class CourseVideoWatchLogContainer {
        public List<VideoWatchLog> list;
        public int maxlen;
    }

    /**
     * Shared reply shape for several calls; each reads only the field its endpoint fills: list in
     * getLuckyStars, account in getWalletAccounts, and tasks in the task-list calls.
     */
    public class ListContainer {
        public ArrayList<Bill> outcome;
        public ArrayList<Bill> income;
        public ArrayList<LuckyStar> list;
        public ArrayList<WalletAccount> account;
        public int maxlen;
        /**
         * Initialised empty, which is what getTaskList relies on for the instance it builds by
         * hand.
         */
        public ArrayList<Task> tasks = new ArrayList<>();
    }

    /**
     * Reply of getWalletBilling: a page of bills and the server's maxlen.
     */
    public class BillingContainer {
        public ArrayList<Bill> list;
        public int maxlen;
    }

    /**
     * Fetches the account balance with the login parameters for containerId; it shares
     * WalletAccount.TAG with the other wallet calls.
     */
    public void getWalletAmount(final int containerId, final Response.Listener<WalletAccount> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<WalletAccount>(Method.POST, UrlBuilder.getUrl("getUserAccountRemain"), WalletAccount.class, null, new Response.Listener<WalletAccount>() {
                    @Override
                    public void onResponse(WalletAccount response) {
                        listener.onResponse(response);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp, containerId);
                    }
                }.setTag(WalletAccount.TAG));
            }
        });
    }

    /**
     * Lists the user's wallet accounts from the account field of a ListContainer reply.
     */
    public Api getWalletAccounts(final int containerId, final Response.Listener<ArrayList<WalletAccount>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ListContainer>(Method.POST, UrlBuilder.getUrl("getUserAccount"), ListContainer.class, null, new Response.Listener<ListContainer>() {
                    @Override
                    public void onResponse(ListContainer response) {
                        listener.onResponse(response.account);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return expData.getParams(mApp, containerId);
                    }
                }.setTag(WalletAccount.TAG));
            }
        });
        return this;
    }

    /**
     * Deletes wallet account aid. It shares WalletAccount.TAG with getWalletAmount and
     * getWalletAccounts, so cancelling that tag drops all three.
     */
    public void delWalletAccount(final int containerId, final String aid, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl("delUserAccount"), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result response) {
                        listener.onResponse(response);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = expData.getParams(mApp, containerId);
                        map.put("account_id", aid);
                        return map;
                    }
                }.setTag(WalletAccount.TAG));
            }
        });
    }

    /**
     * Adds a wallet account using the parameters acc builds from expData and containerId; no tag
     * is set.
     */
    public void submitWalletAccount(final int containerId, final WalletAccount acc, final Response.Listener<WalletAccount> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<WalletAccount>(Method.POST, UrlBuilder.getUrl("addUserAccount"), WalletAccount.class, null, new Response.Listener<WalletAccount>() {
                    @Override
                    public void onResponse(WalletAccount response) {
                        listener.onResponse(response);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return acc.getParams(mApp, expData, containerId);
                    }
                });
            }
        });
    }

    /**
     * Loads income or expense bills, picking the endpoint from METHOD_WALLET_GET_BILL by type's
     * ordinal. The enum constant itself is the tag, so each type can be cancelled on its own.
     */
    public Api getWalletBilling(final int containterId, final Bill.BillType type, final Response.Listener<List<Bill>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<BillingContainer>(Method.POST, UrlBuilder.getUrl(METHOD_WALLET_GET_BILL[type.ordinal()]), BillingContainer.class, null, new Response.Listener<BillingContainer>() {
                    @Override
                    public void onResponse(BillingContainer container) {
                        listener.onResponse(container.list);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return expData.getParams(mApp, containterId);
                    }
                }.setTag(type));
            }
        });
        return this;
    }

    /**
     * Loads a score list, picking the endpoint from UrlBuilder.METHOD_GET_SCORElIST by type's
     * ordinal, so that array must follow the order of Scores.ScoreType. Both sides of the ternary
     * give the list field, so every type passes on the same field.
     */
    public Api getScoreList(final Scores.ScoreType type, final Response.Listener<List<Scores>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ScoreContainer>(Method.POST, UrlBuilder.getUrl(UrlBuilder.METHOD_GET_SCORElIST[type.ordinal()]), ScoreContainer.class, null, new Response.Listener<ScoreContainer>() {
                    @Override
                    public void onResponse(ScoreContainer container) {
                        listener.onResponse(type.equals(Scores.ScoreType.CONSUME) ? container.list : container.list);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag(type));
            }
        });
        return this;
    }

    /**
     * Loads the list of wheel prizes, tagged with the endpoint name.
     */
    public Api getAwardItems(final Response.Listener<List<Award>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<AwardContainer>(Method.POST, UrlBuilder.getUrl("getWheelPrizeList"), AwardContainer.class, null, new Response.Listener<AwardContainer>() {
                    @Override
                    public void onResponse(AwardContainer response) {
                        listener.onResponse(response.list);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag("getWheelPrizeList"));
            }
        });
        return this;
    }

    /**
     * Loads the user's delivery addresses, tagged with the endpoint name.
     */
    public Api getAddresses(final Response.Listener<List<DeliveryAddress>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<DeliveryAddressContainer>(Method.POST, UrlBuilder.getUrl("getUserAddrList"), DeliveryAddressContainer.class, null, new Response.Listener<DeliveryAddressContainer>() {
                    @Override
                    public void onResponse(DeliveryAddressContainer response) {
                        listener.onResponse(response.list);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag("getUserAddrList"));
            }
        });
        return this;
    }

    /**
     * Requests a cash withdrawal of money to account aid; money is sent as the caller's string,
     * unchanged. No tag is set.
     */
    public void submitWalletCash2User(final int containerId, final String aid, final String money, final Response.Listener<WalletAccount> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<WalletAccount>(Method.POST, UrlBuilder.getUrl("getCash"), WalletAccount.class, null, new Response.Listener<WalletAccount>() {
                    @Override
                    public void onResponse(WalletAccount walletAccount) {
                        listener.onResponse(walletAccount);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = expData.getParams(mApp, containerId);
                        map.put("money", money);
                        map.put("account_id", aid);
                        return map;
                    }
                });
            }
        });
    }

    /**
     * Loads the user's task summary, tagged TaskScore.TAG.
     */
    public Api getMineTaskScore(final Response.Listener<TaskScore> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<TaskScore>(Method.POST, UrlBuilder.getUrl("getUserTaskInfo"), TaskScore.class, null, new Response.Listener<TaskScore>() {
                    @Override
                    public void onResponse(TaskScore taskScore) {
                        listener.onResponse(taskScore);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return expData.getParams(mApp);
                    }
                }.setTag(TaskScore.TAG));
            }
        });
        return this;
    }

    /**
     * Loads the user's tasks in one status, picking the endpoint by ordinal minus one, as traced
     * at METHOD_MINE_GET_MINE. The status constant is also the tag.
     */
    public Api getMineTasks(final Task.Status status, final Response.Listener<List<Task>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ListContainer>(Method.POST, UrlBuilder.getUrl(METHOD_MINE_GET_MINE[status.ordinal() - 1]), ListContainer.class, null, new Response.Listener<ListContainer>() {
                    @Override
                    public void onResponse(ListContainer container) {
                        listener.onResponse(container.tasks);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag(status));
            }
        });
        return this;
    }

    /**
     * Fetches version info from a fixed URL without login; the URL string itself is the tag.
     */
    public void getVersion(final Response.Listener<Config> listener) {
        mVm.addToRequestQueue(new GsonRequest<Config>(UrlBuilder.URL_GET_VERSION, Config.class, null, new Response.Listener<Config>() {
            @Override
            public void onResponse(Config response) {
                listener.onResponse(response);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(UrlBuilder.URL_GET_VERSION));
    }

    /**
     * Loads locations of type under key. The caller's listener is given straight to the request,
     * so success does not dismiss the dialog. type is boxed to an Integer tag, and because Volley
     * compares tags by reference, a later cancelAll(type) matches only when boxing returns the
     * same Integer, which Java guarantees for -128 to 127.
     */
    public Api getLocation(final int type, final int key, final Response.Listener<List<Location>> listener) {
        mVm.addToRequestQueue(new GsonRequest<List<Location>>(UrlBuilder.getLocationUrl(type, key), new TypeToken<List<Location>>() {
        }.getType(), null, listener, mApiErrorListener).setTag(type));
        return this;
    }

    /**
     * Loads newbie tasks and passes on the tasks field of the reply.
     */
    public Api getNewbieTask(final Response.Listener<List<Task>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ListContainer>(Method.POST, UrlBuilder.getUrl("getNewbieTask"), ListContainer.class, null, new Response.Listener<ListContainer>() {
                    @Override
                    public void onResponse(ListContainer container) {
                        listener.onResponse(container.tasks);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag("getNewbieTask"));
            }
        });
        return this;
    }

    /**
     * Wraps getNewbieTask and hands the task list on as a JSON string made by Gson; a null list
     * becomes the text null.
     */
    public Api getWeexNewbieTask(final Response.Listener<String> listener) {
        getNewbieTask(new Response.Listener<List<Task>>() {
            @Override
            public void onResponse(List<Task> response) {
                listener.onResponse(new Gson().toJson(response));
            }
        });
        return this;
    }

    /**
     * Loads the home recommendations from getHomeList and passes on the tasks field.
     */
    public Api getHomeRecommend(final Response.Listener<List<Task>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ListContainer>(Method.POST, UrlBuilder.getUrl("getHomeList"), ListContainer.class, null, new Response.Listener<ListContainer>() {
                    @Override
                    public void onResponse(ListContainer container) {
                        listener.onResponse(container.tasks);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag("getHomeList"));
            }
        });
        return this;
    }

    /**
     * Loads the merchant home task list; tagged homeTaskList, a literal not shared with other
     * methods here.
     */
    public Api getMerchantHomeTaskList(final Response.Listener<List<Task>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ListContainer>(Method.POST, UrlBuilder.getUrl(METHOD_GET_HOMETASKLIST), ListContainer.class, null, new Response.Listener<ListContainer>() {
                    @Override
                    public void onResponse(ListContainer container) {
                        listener.onResponse(container.tasks);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag("homeTaskList"));
            }
        });
        return this;
    }

    /**
     * Loads the merchant home summary; tagged homeSummary.
     */
    public Api getMerchantHomeSummary(final Response.Listener<HomeSummary> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<HomeSummary>(Method.POST, UrlBuilder.getUrl(METHOD_GET_HOMESUMMARY), HomeSummary.class, null, new Response.Listener<HomeSummary>() {
                    @Override
                    public void onResponse(HomeSummary summary) {
                        listener.onResponse(summary);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag("homeSummary"));
            }
        });
        return this;
    }

    /**
     * Loads the side bar, from the merchant endpoint when merchantMode is true. The tag is
     * METHOD_GET_SITEBAR in both modes, so cancelling it drops either.
     */
    public Api getSideBarInfo(final boolean merchantMode, final Response.Listener<SideBar> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                final String method = merchantMode ? Api.METHOD_GET_SITEBAR_ORG : Api.METHOD_GET_SITEBAR;
                mVm.addToRequestQueue(new GsonRequest<SideBar>(Method.POST, UrlBuilder.getUrl(method), SideBar.class, null, new Response.Listener<SideBar>() {
                    @Override
                    public void onResponse(SideBar sb) {
                        listener.onResponse(sb);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag(Api.METHOD_GET_SITEBAR));
            }
        });
        return this;
    }

    /**
     * Static, unlike the other containers, so it can be instantiated without an Api instance.
     */
    public static class ActivityEntryContainer {
        public ArrayList<ActivityEntry> list;
    }

    /**
     * Loads activity entries. The activityEntry tag is also used by getInviteList, so cancelling
     * it drops both.
     */
    public Api getActivityEntry(final Response.Listener<List<ActivityEntry>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<ActivityEntryContainer>(Method.POST, UrlBuilder.getUrl("activityEntry"), ActivityEntryContainer.class, null, new Response.Listener<ActivityEntryContainer>() {
                    @Override
                    public void onResponse(ActivityEntryContainer container) {
                        listener.onResponse(container.list);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag("activityEntry"));
            }
        });
        return this;
    }

    /**
     * Loads invite info for type, picking the endpoint by its ordinal from
     * UrlBuilder.METHOD_GET_INVITE_INTO. It is tagged activityEntry, the same tag as
     * getActivityEntry.
     */
    public Api getInviteList(final InviteInfo.Invite.AwardType type, final Response.Listener<InviteInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<InviteInfo>(Method.POST, UrlBuilder.getUrl(UrlBuilder.METHOD_GET_INVITE_INTO[type.ordinal()]), InviteInfo.class, null, new Response.Listener<InviteInfo>() {
                    @Override
                    public void onResponse(InviteInfo container) {
                        listener.onResponse(container);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag("activityEntry"));
            }
        });
        return this;
    }

    /**
     * Submits a newbie task as multipart: detail's parameters plus its type, sent to
     * sendNewbieTask. The reply is parsed as ExpData without touching mExpData, and build failures
     * dismiss the dialog and show a long toast.
     */
    public Api submitNewbie(final BeginnerDetail detail, final Response.Listener<ExpData> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                try {
                    MultipartRequestParams params = detail.getParams(mApp, expData);
                    params.put("type", String.valueOf(detail.type));
                    mVm.addToRequestQueue(new MultipartRequest(UrlBuilder.getUrl("sendNewbieTask"), params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            listener.onResponse(new Gson().fromJson(response.toString(), ExpData.class));
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener).setTag("sendNewbieTask"));
                } catch (Exception e) {
                    dismissDialogIfShown();
                    AppUtils.longToast(mApp, mApp.getString(R.string.api_error, e));
                    e.printStackTrace();
                }
            }
        });
        return this;
    }

    /**
     * Loads beginner task rules from a URL that UrlBuilder chooses from the two flags, with no
     * login step.
     */
    public Api getBeginnerTaskRule(boolean isLicense, boolean isStockist, final Response.Listener<ColorSummaryCfg> listener) {
        mVm.addToRequestQueue(new GsonRequest<ColorSummaryCfg>(UrlBuilder.getBeginnerTaskRulesUrl(isLicense, isStockist), ColorSummaryCfg.class, null, new Response.Listener<ColorSummaryCfg>() {
            @Override
            public void onResponse(ColorSummaryCfg result) {
                listener.onResponse(result);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(ColorSummaryCfg.TAG));
        return this;
    }

    /**
     * Loads the beginner task config in the same way; it shares ColorSummaryCfg.TAG with
     * getBeginnerTaskRule.
     */
    public Api getBeginnerTaskCfg(boolean isLicense, boolean isStockist, final Response.Listener<ColorSummaryCfg> listener) {
        mVm.addToRequestQueue(new GsonRequest<ColorSummaryCfg>(UrlBuilder.getBeginnerTaskCfg(isLicense, isStockist), ColorSummaryCfg.class, null, new Response.Listener<ColorSummaryCfg>() {
            @Override
            public void onResponse(ColorSummaryCfg result) {
                listener.onResponse(result);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(ColorSummaryCfg.TAG));
        return this;
    }

    /**
     * Loads reward totals. The try covers only building and queuing the request; a failure there
     * dismisses the dialog and shows a long toast.
     */
    public Api getAllMoney(final Response.Listener<RewardInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                try{
                    mVm.addToRequestQueue(new GsonRequest<RewardInfo>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_ALLMONEY), RewardInfo.class, null, new Response.Listener<RewardInfo>() {
                        @Override
                        public void onResponse(RewardInfo result) {
                            listener.onResponse(result);
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener) {
                        @Override
                        protected Map<String, String> getParams() {
                            return expData.getParams(mApp);
                        }
                    }.setTag(RewardInfo.TAG));
                }catch (Exception e){
                    dismissDialogIfShown();
                    AppUtils.longToast(mApp, mApp.getString(R.string.api_error, e));
                    e.printStackTrace();
                }
            }
        });
        return this;
    }

    /**
     * Reports a tip view with the parameters rewardInfo builds from expData. getLookTipParams runs
     * later inside getParams, when Volley sends the request, so its exceptions fall outside this
     * try.
     */
    public Api submitLookTip(final RewardInfo rewardInfo, final Response.Listener<RewardInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                try{
                    mVm.addToRequestQueue(new GsonRequest<RewardInfo>(Method.POST, UrlBuilder.getUrl(METHOD_POST_LOOKTIP), RewardInfo.class, null, new Response.Listener<RewardInfo>() {
                        @Override
                        public void onResponse(RewardInfo result) {
                            listener.onResponse(result);
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener) {
                        @Override
                        protected Map<String, String> getParams() {
                            return rewardInfo.getLookTipParams(mApp, expData);
                        }
                    }.setTag(RewardInfo.TAG));
                }catch (Exception e){
                    dismissDialogIfShown();
                    AppUtils.longToast(mApp, mApp.getString(R.string.api_error, e));
                    e.printStackTrace();
                }
            }
        });
        return this;
    }

    /**
     * Reply wrapper holding an ad list, for the banner calls.
     */
    private class AdListContainer {
        public List<Ad> list;
    }

    /**
     * Uploads a wall image for task as multipart to uploadWallImage; the reply is parsed as
     * RewardInfo, and build failures are handled as in submitGoods.
     */
    public Api submitLookOnBackImage(final Task task, final Response.Listener<RewardInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                try {
                    MultipartRequestParams params = task.getParams(mApp, expData);
                    mVm.addToRequestQueue(new MultipartRequest(UrlBuilder.getUrl(Api.METHOD_POST_UPLOAD_WALLIMAGE), params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            listener.onResponse(new Gson().fromJson(response.toString(), RewardInfo.class));
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener).setTag(Api.METHOD_POST_UPLOAD_WALLIMAGE));
                } catch (Exception e) {
                    dismissDialogIfShown();
                    AppUtils.longToast(mApp, mApp.getString(R.string.api_error, e));
                    e.printStackTrace();
                }
            }
        });
        return this;
    }

    /**
     * Reply wrapper for getAwardItems.
     */
    private class AwardContainer {
        public ArrayList<Award> list;
    }

    /**
     * Reply wrapper for getAddresses.
     */
    private class DeliveryAddressContainer {
        public ArrayList<DeliveryAddress> list;
    }

    /**
     * Reply wrapper for getScoreList.
     */
    private class ScoreContainer {
        public ArrayList<Scores> list;
    }

    /**
     * Searches tasks for keyword within the two given category levels; categorylevel3_id is always
     * 0. The reply splits the results by kind into the lists of SearchResult.
     */
    public Api getSearchTask(final String keyword,final int categorylevel1_id,final int categorylevel2_id,final int containerId,final Response.Listener<SearchResult> listener){
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<SearchResult>(Method.POST, UrlBuilder.getUrl( Api.METHOD_GET_SEARCHTASK),SearchResult.class, null, new Response.Listener<SearchResult>() {
                    @Override
                    public void onResponse(SearchResult container) {
                        listener.onResponse(container);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String,String> getParams() {
                        Map<String, String> params = expData.getParams(mApp, containerId);
                        params.put("query",keyword);
                        params.put("categorylevel1_id",String.valueOf(categorylevel1_id));
                        params.put("categorylevel2_id", String.valueOf(categorylevel2_id));
                        params.put("categorylevel3_id", String.valueOf(0));
                        return params;
                    }
                }.setTag( Api.METHOD_GET_SEARCHTASK));
            }
        });
        return this;
    }

    /**
     * Searches areas when showArea is true and shop brands otherwise. The endpoint name is fixed
     * when the anonymous listener is created, at call time, and also serves as the tag.
     */
    public Api getMerchantSearchAgency(boolean showArea, final String keyword, final Response.Listener<List<KeyValue>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            String method = showArea ? Api.METHOD_GET_MERCHANT_SEARCH_AREA : Api.METHOD_GET_MERCHANT_SEARCH_SHOPBRAND;

            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<MerchantInfo.SearchAgencyContainer>(Method.POST, UrlBuilder.getUrl(method), MerchantInfo.SearchAgencyContainer.class, null, new Response.Listener<MerchantInfo.SearchAgencyContainer>() {
                    @Override
                    public void onResponse(MerchantInfo.SearchAgencyContainer result) {
                        listener.onResponse(result.list);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("query", keyword);
                        return params;
                    }
                }.setTag(method));
            }
        });
        return this;
    }

    /**
     * Loads the audit state of one log entry, parsed as a Task.
     */
    public Api getMerchantExamineLogStatus(final long logId, final Response.Listener<Task> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Task>(Method.POST, UrlBuilder.getUrl( Api.METHOD_GET_EXAMINELOGSTATUS), Task.class, null, new Response.Listener<Task>() {
                    @Override
                    public void onResponse(Task result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String,String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("logid", String.valueOf(logId));
                        return params;
                    }
                }.setTag( Api.METHOD_GET_EXAMINELOGSTATUS));
            }
        });
        return this;
    }

    /**
     * Posts an automatic sign-in at lbs, which must not be null, since its latitude and longitude
     * are read without a check.
     */
    public Api submitAutoSign(final LBS lbs, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl( Api.METHOD_POST_AUTOSIGN), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String,String> getParams() {
                        Map<String, String> params = mExpData.getParams(mApp);
                        params.put("lat", String.valueOf(lbs.latitude));
                        params.put("lng", String.valueOf(lbs.longitude));
                        return params;
                    }
                }.setTag( Api.METHOD_POST_AUTOSIGN));
            }
        });
        return this;
    }

    /**
     * Loads the merchant's invoice list, tagged with the endpoint name.
     */
    public Api getFinanceBill(final Response.Listener<Invoice> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Invoice>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_INVOICE), Invoice.class, null, new Response.Listener<Invoice>() {
                    @Override
                    public void onResponse(Invoice sb) {
                        listener.onResponse(sb);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String,String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag(Api.METHOD_GET_INVOICE));
            }
        });
        return this;
    }

    /**
     * Loads audit entries of task for one status. Only WAITING_AUDIT, PASS and NOT_PASS have an
     * endpoint in the map; any other status passes null to UrlBuilder.getUrl. The status constant
     * is the tag.
     */
    public Api getMerchantAuditingDetailList(final long cur_logid, final Task task, final Task.Status status, final DeliveryAddress addr, final boolean ischangeSelected, final Response.Listener<AuditingDetail> listener) {
        final Map<Task.Status,String> methods = new HashMap<>();
        methods.put(Task.Status.WAITING_AUDIT, "getOrgTaskExamineList");
        methods.put(Task.Status.PASS, "getOrgTaskPassList");
        methods.put(Task.Status.NOT_PASS, "getOrgTaskUnpassList");
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<AuditingDetail>(Method.POST, UrlBuilder.getUrl(methods.get(status)), AuditingDetail.class, null, new Response.Listener<AuditingDetail>() {
                    @Override
                    public void onResponse(AuditingDetail container) {
                        listener.onResponse(container);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = task.getParams(expData.getParams(mApp));
                        params.put("cur_logid", String.valueOf(cur_logid));
                        // The area filter goes out only when addr is given; isChangeSelect is 1
                        // when the flag is true and 0 otherwise.
                        if (addr != null) {
                            params.put("province_id", String.valueOf(addr.province_id));
                            params.put("city_id", String.valueOf(addr.city_id));
                            params.put("zone_id", String.valueOf(addr.zone_id));
                        }
                        params.put("isChangeSelect", String.valueOf(ischangeSelected ? 1 : 0));
                        return params;
                    }
                }.setTag(status));
            }
        });
        return this;
    }

    /**
     * Sends an audit decision for logid: audited true sends usertaskstatus_id 3 and false sends 4,
     * along with reason and the current user's id as admin_id.
     */
    public Api submitMerchantAuditing(final long logid, final boolean audited, final int reason, final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl(Api.METHOD_POST_MERCHANT_TASK_EXAMINE), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("logid", String.valueOf(logid));
                        params.put("usertaskstatus_id", String.valueOf(audited ? 3 : 4));
                        params.put("reason", String.valueOf(reason));
                        params.put("admin_id", String.valueOf(expData.user_id));
                        return params;
                    }
                }.setTag(Api.METHOD_POST_MERCHANT_TASK_EXAMINE));
            }
        });
        return this;
    }

    /**
     * Uploads merchant images as multipart; the reply is parsed as MerchantInfo, and build
     * failures dismiss the dialog and show a long toast.
     */
    public Api submitMerchantImages(final MerchantInfo info, final Response.Listener<MerchantInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                try {
                    MultipartRequestParams params = info.getParams(mApp, expData);
                    mVm.addToRequestQueue(new MultipartRequest(UrlBuilder.getUrl(Api.METHOD_POST_MERCHANT_TASK_ADDTHUMB), params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            listener.onResponse(new Gson().fromJson(response.toString(), MerchantInfo.class));
                            dismissDialogIfShown();
                        }
                    }, mApiErrorListener).setTag(Api.METHOD_POST_MERCHANT_TASK_ADDTHUMB));
                } catch (Exception e) {
                    dismissDialogIfShown();
                    AppUtils.longToast(mApp, mApp.getString(R.string.api_error, e));
                    e.printStackTrace();
                }
            }
        });
        return this;
    }

    /**
     * Creates a merchant task. The lists are flattened into bracketed keys, tiptype_id is always
     * the MONEY tip type, and example_path is sent only when non-empty.
     */
    public Api submitMerchantTask(final MerchantInfo info, final Response.Listener<MerchantInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<MerchantInfo>(Method.POST, UrlBuilder.getUrl(Api.METHOD_POST_MERCHANT_SUBMIT), MerchantInfo.class, null, new Response.Listener<MerchantInfo>() {
                    @Override
                    public void onResponse(MerchantInfo result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("name", info.title);
                        params.put("categorylevel2_id", String.valueOf(info.categorylevel2_id));
                        params.put("categorylevel1_id", String.valueOf(info.categorylevel1_id));
                        params.put("desc_factory", info.factory);
                        params.put("desc_spec", info.spec);
                        params.put("tip", String.valueOf(info.tip));
                        params.put("tiptype_id", String.valueOf(Task.TipType.MONEY.value));
                        params.put("quantity", String.valueOf(info.quantity));
                        params.put("min_number", String.valueOf(info.min_number));
                        params.put("combine_name", String.valueOf(info.combine_name));
                        params.put("thumb_path", info.thumb_path);
                        if (!TextUtils.isEmpty(info.example_path)) {
                            params.put("example_path", info.example_path);
                        }
                        // Example: two roles give userrole_ids[0][id], userrole_ids[0][name],
                        // userrole_ids[1][id] and userrole_ids[1][name]. Brands, stores and areas
                        // follow the same pattern, each starting again at index 0.
                        int i;
                        for (i = 0; i < info.roleIds.size(); i++) {
                            params.put(MessageFormat.format("userrole_ids[{0}][{1}]", i, "id"), String.valueOf(info.roleIds.keyAt(i)));
                            params.put(MessageFormat.format("userrole_ids[{0}][{1}]", i, "name"), String.valueOf(info.roleIds.valueAt(i)));
                        }
                        if (!info.shopBrands.isEmpty()) {
                            for (i = 0; i < info.shopBrands.size(); i++) {
                                KeyValue keyValue = info.shopBrands.get(i);
                                params.put(MessageFormat.format("shopbrand_ids[{0}][{1}]", i, "id"), String.valueOf(keyValue.id));
                                params.put(MessageFormat.format("shopbrand_ids[{0}][{1}]", i, "name"), keyValue.name);
                            }
                        }
                        if (!info.stores.isEmpty()) {
                            for (i = 0; i < info.stores.size(); i++) {
                                KeyValue keyValue = info.stores.get(i);
                                params.put(MessageFormat.format("store_ids[{0}][{1}]", i, "id"), String.valueOf(keyValue.id));
                                params.put(MessageFormat.format("store_ids[{0}][{1}]", i, "name"), keyValue.name);
                            }
                        }
                        if (!info.areas.isEmpty()) {
                            for (i = 0; i < info.areas.size(); i++) {
                                KeyValue keyValue = info.areas.get(i);
                                params.put(MessageFormat.format("area_ids[{0}][{1}]", i, "id"), String.valueOf(keyValue.id));
                                params.put(MessageFormat.format("area_ids[{0}][{1}]", i, "name"), keyValue.name);
                            }
                        }
                        // Contact tags are sent differently, as one JSON array of their ids: ids 5
                        // and 9 become teltag_ids=[5,9].
                        if (!info.telTags.isEmpty()) {
                            List<Integer> list = new ArrayList<>();
                            for (i = 0; i < info.telTags.size(); i++) {
                                list.add(info.telTags.get(i).id);
                            }
                            params.put("teltag_ids", new Gson().toJson(list));
                        }
                        return params;
                    }
                }.setTag(Api.METHOD_POST_MERCHANT_SUBMIT));
            }
        });
        return this;
    }

    /**
     * Loads the merchant's tasks waiting for audit.
     */
    public Api getMerchantTaskExamine(final Response.Listener<MerchantInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<MerchantInfo>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_TASKEXAMINE), MerchantInfo.class, null, new Response.Listener<MerchantInfo>() {
                    @Override
                    public void onResponse(MerchantInfo result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag(Api.METHOD_GET_TASKEXAMINE));
            }
        });
        return this;
    }

    /**
     * Loads audit reasons with a GET, for goods or for tickets depending on the flag, with no
     * login step.
     */
    public Api getMerchantExamineReason(boolean goods, final Response.Listener<MerchantInfo> listener) {
        mVm.addToRequestQueue(new GsonRequest<MerchantInfo>(Method.GET, goods ? UrlBuilder.URL_MERCHANT_AUDITING_GOODS_REASON : UrlBuilder.URL_MERCHANT_AUDITING_TICKETS_REASON, MerchantInfo.class, null, new Response.Listener<MerchantInfo>() {
            @Override
            public void onResponse(MerchantInfo result) {
                listener.onResponse(result);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(MerchantInfo.TAG));
        return this;
    }

    /**
     * Loads appeal reasons as a KeyValue array; it shares MerchantInfo.TAG with
     * getMerchantExamineReason.
     */
    public Api getAppealExamineReason(final Response.Listener<KeyValue[]> listener) {
        mVm.addToRequestQueue(new GsonRequest<KeyValue[]>(Method.GET, UrlBuilder.URL_MERCHANT_APPEAL_REASON, new TypeToken<KeyValue[]>() {
        }.getType(), null, new Response.Listener<KeyValue[]>() {
            @Override
            public void onResponse(KeyValue[] result) {
                listener.onResponse(result);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(MerchantInfo.TAG));
        return this;
    }

    /**
     * Loads the saved store location, tagged with the endpoint name.
     */
    public Api getStoreSign(final Response.Listener<StoreSign> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<StoreSign>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_STORE_SIGN), StoreSign.class, null, new Response.Listener<StoreSign>() {
                    @Override
                    public void onResponse(StoreSign result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag(Api.METHOD_GET_STORE_SIGN));
            }
        });
        return this;
    }

    /**
     * Sends the store location; lbs must not be null, since it is read without a check.
     */
    public Api submitStoreSign(final LBS lbs, final Response.Listener<StoreSign> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<StoreSign>(Method.POST, UrlBuilder.getUrl(Api.METHOD_POST_STORE_SIGN), StoreSign.class, null, new Response.Listener<StoreSign>() {
                    @Override
                    public void onResponse(StoreSign result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("lat", String.valueOf(lbs.latitude));
                        params.put("lng", String.valueOf(lbs.longitude));
                        return params;
                    }
                }.setTag(Api.METHOD_POST_STORE_SIGN));
            }
        });
        return this;
    }

    /**
     * Loads the merchant finance overview.
     */
    public Api getFinanceIndex(final Response.Listener<FinanceInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<FinanceInfo>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_MERCHANT_FINANCE), FinanceInfo.class, null, new Response.Listener<FinanceInfo>() {
                    @Override
                    public void onResponse(FinanceInfo result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag(Api.METHOD_GET_MERCHANT_FINANCE));
            }
        });
        return this;
    }

    /**
     * Appends quantity to an existing merchant task, sending task.quantity with the task's
     * parameters.
     */
    public Api submitMerchantAppended(final Task task, final Response.Listener<MerchantInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<MerchantInfo>(Method.POST, UrlBuilder.getUrl(Api.METHOD_POST_MERCHANT_APPENDED), MerchantInfo.class, null, new Response.Listener<MerchantInfo>() {
                    @Override
                    public void onResponse(MerchantInfo result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = task.getParams(expData.getParams(mApp));
                        params.put("quantity", String.valueOf(task.quantity));
                        return params;
                    }
                }.setTag(Api.METHOD_POST_MERCHANT_APPENDED));
            }
        });
        return this;
    }

    /**
     * Requests parameters for a WeChat web payment of recharge, sent as plain digits under money.
     */
    public Api getWxMpPayPara(final long recharge, final Response.Listener<WXPay> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<WXPay>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_WXMPPAY_PARA), WXPay.class, null, new Response.Listener<WXPay>() {
                    @Override
                    public void onResponse(WXPay result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("money", String.valueOf(recharge));
                        return params;
                    }
                }.setTag(Api.METHOD_GET_WXMPPAY_PARA));
            }
        });
        return this;
    }

    /**
     * Searches areas or stores through the endpoint named by m, with keyword and areacode.
     */
    public Api getMerchantAreaOrStore(final String m, final String keyword, final int areacode, final Response.Listener<AreaStoreInfo> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<AreaStoreInfo>(Method.POST, UrlBuilder.getUrl(m), AreaStoreInfo.class, null, new Response.Listener<AreaStoreInfo>() {
                    @Override
                    public void onResponse(AreaStoreInfo result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> maps = expData.getParams(mApp);
                        maps.put("query", keyword);
                        maps.put("areacode", String.valueOf(areacode));
                        return maps;
                    }
                }.setTag(AreaStoreInfo.TAG));
            }
        });
        return this;
    }

    /**
     * Adds a merchant contact tag with name and tels; the reply is the new tag as a KeyValue.
     */
    public Api submitMerchantTelTag(final String name, final String tels, final Response.Listener<KeyValue> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<KeyValue>(Method.POST, UrlBuilder.getUrl(Api.METHOD_POST_MERCHANT_TELTAG), KeyValue.class, null, new Response.Listener<KeyValue>() {
                    @Override
                    public void onResponse(KeyValue result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("name", name);
                        params.put("tel", tels);
                        return params;
                    }
                }.setTag(Api.METHOD_POST_MERCHANT_TELTAG));
            }
        });
        return this;
    }

    /**
     * Loads the user's area as an LBS, tagged LBS.TAG.
     */
    public Api getUserArea(final Response.Listener<LBS> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<LBS>(Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_USERAREA), LBS.class, null, new Response.Listener<LBS>() {
                    @Override
                    public void onResponse(LBS result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag(LBS.TAG));
            }
        });
        return this;
    }

    /**
     * Loads mobile banners for position m, sent as the module's lowercase name; tagged Ad.TAG like
     * the other banner calls.
     */
    public Api getMobileBanner(final ActionRouter.Module m, final Response.Listener<List<Ad>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<AdListContainer>(mApp, Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_MOBILEBANNER), AdListContainer.class, null, new Response.Listener<AdListContainer>() {
                    @Override
                    public void onResponse(AdListContainer result) {
                        listener.onResponse(result.list);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("position", m.name().toLowerCase());
                        return params;
                    }
                }.setTag(Ad.TAG));
            }
        });
        return this;
    }
    /**
     * String overload of the one above; m is lowercased before sending, so it must not be null.
     */
    public Api getMobileBanner(final String m, final Response.Listener<List<Ad>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<AdListContainer>(mApp, Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_MOBILEBANNER), AdListContainer.class, null, new Response.Listener<AdListContainer>() {
                    @Override
                    public void onResponse(AdListContainer result) {
                        listener.onResponse(result.list);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("position", m.toLowerCase());
                        return params;
                    }
                }.setTag(Ad.TAG));
            }
        });
        return this;
    }

    /**
     * Loads banners for task at position, adding the province and city from expData and a fixed
     * position_id of 1.
     */
    public Api getTaskBanner(final Task task, final String position, final Response.Listener<List<Ad>> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<AdListContainer>(mApp, Method.POST, UrlBuilder.getUrl(Api.METHOD_GET_TASK_BANNER), AdListContainer.class, null, new Response.Listener<AdListContainer>() {
                    @Override
                    public void onResponse(AdListContainer result) {
                        listener.onResponse(result.list);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = expData.getParams(mApp);
                        params.put("task_id", String.valueOf(task.task_id));
                        params.put("province_id", String.valueOf(expData.province_id));
                        params.put("city_id", String.valueOf(expData.city_id));
                        params.put("position", position);
                        params.put("position_id", String.valueOf(1));
                        return params;
                    }
                }.setTag(Ad.TAG));
            }
        });
        return this;
    }

    /**
     * Posts to a full url supplied by the caller, with no login and no extra parameters; it shares
     * Ad.TAG with the banner loads.
     */
    public Api submitTaskBannerClicked(final String url, final Response.Listener<Result> listener) {
        mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, url, Result.class, null, new Response.Listener<Result>() {
            @Override
            public void onResponse(Result result) {
                listener.onResponse(result);
                dismissDialogIfShown();
            }
        }, mApiErrorListener).setTag(Ad.TAG));
        return this;
    }

    /**
     * Registers for push messages with only the login parameters.
     */
    public Api sendXGMessage(final Response.Listener<Result> listener) {
        ensureExp(new Response.Listener<ExpData>() {
            @Override
            public void onResponse(final ExpData expData) {
                mVm.addToRequestQueue(new GsonRequest<Result>(Method.POST, UrlBuilder.getUrl(Api.METHOD_SEND_XGMESSAGE), Result.class, null, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        listener.onResponse(result);
                        dismissDialogIfShown();
                    }
                }, mApiErrorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return expData.getParams(mApp);
                    }
                }.setTag(Api.METHOD_SEND_XGMESSAGE));
            }
        });
        return this;
    }

    /**
     * Search reply with one list per task kind; a kind missing from the reply stays null.
     */
    public class SearchResult {
        public List<Task> share;
        public List<Task> question;
        public List<Task> ticket;
        public List<Task> job;
        public List<Task> course;
    }
}

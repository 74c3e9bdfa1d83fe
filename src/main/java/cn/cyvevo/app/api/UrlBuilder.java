/*
 * Builds the addresses the app requests: API calls, static files on a file host, and web pages.
 * getUrl puts an API method name, such as one of the METHOD_ constants, into a single api.php
 * endpoint. The other helpers fill ids into path patterns with MessageFormat, or append them with
 * StringBuilder. Most base URLs are static fields computed once, when the class is loaded, from
 * getServer and getOSSUrl, so the server property must be set before the class is first used. Only
 * the two getters and the getWeex methods read the property again on every call.
 */
package cn.cyvevo.app.api;

import android.text.TextUtils;

import cn.cyvevo.app.model.Task;

import java.text.MessageFormat;

public class UrlBuilder {
    public static final String TAG = UrlBuilder.class.getSimpleName();
    public static final String METHOD_GET_HOMELIST = "getHomeList";// 首页接口
    public static final String METHOD_GET_AWARD_LIST = "getWheelPrizeList";// 幸运者名单
    public static final String METHOD_GET_NEWBIETASK = "getNewbieTask";// 初级验证是否通过接口
    public static final String METHOD_GET_SCORE_DETAIL = "getScoreToday";// 今日积分，明日预计积分
    /**
     * Callers pick an entry by position: index 0 holds the income list method and index 1 the
     * consume list method.
     */
    public static final String[] METHOD_GET_SCORElIST = new String[]{"getScoreIncomeList", "getScoreConsumeList"};// 积分收入列表/积分支出列表
    public static final String METHOD_GET_TASK_SCORE = "getUserTaskInfo";// 已领取任务列表（所有分类）
    /**
     * Callers pick an entry by position: index 0 holds the deduction detail method and index 1 the
     * invited friends method.
     */
    public static final String[] METHOD_GET_INVITE_INTO = new String[]{"getUserTaskDeductInfo", "getUserRecommendsInfo"};// 积分抵扣明细、 邀请好友列表
    public static final String METHOD_GET_WHEELPRIZE = "getWheelPrize";// 领奖
    public static final String METHOD_POST_ADDRESS = "sendUserAddr";//添加地址
    public static final String METHOD_POST_SET_PRIZE_ADDRESS = "setPrizeAddr";//为中奖商品填写收货地址
    public static final String METHOD_GET_ADDRESS = "getUserAddrList";// 获取地址列表
    public static final String METHOD_POST_DEL_ADDRESS = "delUserAddr";// 删除地址
    public static final String METHOD_POST_SET_DEFAULT_ADDRESS = "sendUserDefaultAddr";// 设置默认地址
    public static final String METHOD_POST_APPSIGN = "appSign";// 签到
    public static final String METHOD_POST_NEWBIE = "sendNewbieTask";//新手任务接口
    public static final String METHOD_WALLET_GET_ACCOUNT = "getUserAccount";// 获取已添加账户（默认支付宝账户列表）
    public static final String METHOD_WALLET_POST_ACCOUNT = "addUserAccount";// 添加支付账户（默认支付宝账户列表）
    public static final String METHOD_WALLET_DELETE_ACCOUNT = "delUserAccount";// 移除用户支付账户（默认支付宝账户列表）
    public static final String METHOD_WALLET_GET_AMOUNT = "getUserAccountRemain";// 用户可提现金额
    public static final String METHOD_WALLET_GET_CASH = "getCash";// 用户申请提现
    public static final String METHOD_GET_ACTIVITY_ENTRY = "activityEntry";// 专属活动入口
    /**
     * Both getServer and getOSSUrl read this system property. Paths that start with "/" are
     * appended straight to its value, so the value should be a scheme and host with no trailing
     * slash.
     */
    public static final String SERVER_PROPERTY = "cn.cyvevo.app.server";
    private static final String SERVER_EXP = "https://trial.app.example";
    private static final String SERVER_DEV = "https://dev.app.example";
    private static final String SERVER = "https://api.app.example";
    private static final String SERVER_OSS = "https://oss.aliyuncs.com";
    private static final String SERVER_WEIXIN_OPEN = "https://open.weixin.qq.com";
    private static final String URL_OSS_DEV = SERVER_OSS + "/testossimg";
    private static final String URL_OSS_EXP = SERVER_OSS + "/exposs";
    /**
     * getOSSUrl falls back to this file host root when the property is unset. It is a compile-time
     * constant, so it already holds its value when the fields below call getOSSUrl during class
     * initialization.
     */
    private static final String URL_OSS = SERVER_OSS + "/appstatic";
    /**
     * This field and every later field built from getOSSUrl() are fixed when the class loads.
     * Setting the server property afterwards does not change them.
     */
    private static final String URL_LOCATION = getOSSUrl() + "/location";
    public static final String URL_THUMB = getOSSUrl() + "/image";
    private static final String URL_CFG = getOSSUrl() + "/cfg";
    private static final String URL_GOODS = getOSSUrl() + "/job";
    private static final String URL_TICKET = getOSSUrl() + "/ticket";
    private static final String URL_USERPAGE = getOSSUrl() + "/userpage";
    public static final String URL_USERTASK = getOSSUrl() + "/usertask";
    public static final String URL_USERTASK_ZOOM = getOSSUrl() + "/usertask_zoom";

    public static final String URL_GET_VERSION = getOSSUrl() + "/cfg/androidversion.json";
    public static final String URL_GET_APK = getOSSUrl() + "/download/app.apk";
    private static final String URL_LOTTERY_WHEEL = getOSSUrl() + "/lottery/wheel";
    public static final String URL_GET_LUCKY_STAR = getOSSUrl() + "/lottery/lucky_star/lucky_star_list.json";
    /**
     * {0} is a MessageFormat placeholder. Callers pass String.valueOf(id) rather than the int,
     * because MessageFormat would group the digits of a number, turning 12345 into "12,345".
     */
    private static final String URL_SPLASH_AD = getOSSUrl() + "/ad/splash/750x1334/{0}";
    public static final String URL_ACTIVITY_ENTRY = getOSSUrl() + "/banner_task/image/{0}";//活动入口背景
    private static final String URL_NEWBIE_VERIFY = getOSSUrl() + "/newbie_verify";//新手验证：规则、配置、示例图
    private static final String URL_MERCHANT_TASKEXAMINE_MOBILE = getOSSUrl() + "/taskexamine_mobile";
    public static final String URL_MERCHANT_APPEAL_REASON = getOSSUrl() + "/complain_reason/complain_reason_ticket.json";
    public static final String URL_MERCHANT_AUDITING_GOODS_REASON =
            URL_MERCHANT_TASKEXAMINE_MOBILE + "/taskexaminereason_job.json";
    public static final String URL_MERCHANT_AUDITING_TICKETS_REASON =
            URL_MERCHANT_TASKEXAMINE_MOBILE + "/taskexaminereason_ticket.json";
    private static final String URL_NEWBIE_VERIFY_TASKRULE = URL_NEWBIE_VERIFY + "/taskrule";
    private static final String URL_NEWBIE_VERIFY_CFG = URL_NEWBIE_VERIFY + "/cfg";
    private static final String URL_NEWBIE_VERIFY_EXAMPLE_IMAGE = URL_NEWBIE_VERIFY + "/image_example";
    private static final String URL_LOTTERY_WHEEL_CFG = URL_LOTTERY_WHEEL + "/cfg";
    private static final String URL_GET_PRIZE = URL_LOTTERY_WHEEL + "/image/{0}";
    public static final String URL_LOTTERY_WHEEL_EXT = URL_LOTTERY_WHEEL_CFG + "/wheel_ext_{0}.json";
    private static final String URL_GOODS_IMAGE_EXAMPLE = URL_GOODS + "/image_example";
    private static final String URL_GOODS_IMAGE_COUNTS = URL_GOODS + "/cfg/{0}.json";// 示例图数目
    private static final String URL_THUMB_TASK = URL_THUMB + "/task_list_thumb";// 任务列表缩略图
    public static final String URL_COURSE_WX_SHARE = URL_THUMB + "/course_wx_share/{0}";// 课程分享缩略图
    private static final String URL_TICKET_CFG = URL_TICKET + "/cfg";
    private static final String URL_TICKET_IMAGE_EXAMPLE = URL_TICKET + "/image_example";
    private static final String URL_TICKET_TASKRULE = URL_TICKET + "/taskrule";
    private static final String URL_HEADIMG = URL_USERPAGE + "/headimg/{0}";// 头像
    public static final String URL_SHARE_INFO = URL_CFG + "/sharetitle_v1.json";
    public static final String METHOD_GET_TICKET_MANAGER_CFG = URL_TICKET_CFG + "/manager_cfg.json";
    public static final String METHOD_GET_TICKET_CLERK_CFG = URL_TICKET_CFG + "/clerk_cfg.json";
    private static final String URL_TICKET_IMAGE_EXAMPLE_CLERK = URL_TICKET_IMAGE_EXAMPLE + "/clerk_{0}";
    private static final String URL_TICKET_RULE_CLERK = URL_TICKET_TASKRULE + "/clerk_{0}.json";
    private static final String URL_TICKET_STOCK_RULE = URL_TICKET_IMAGE_EXAMPLE + "/purchase_ticket_{0}";//进货单示例
    private static final String URL_TICKET_WARRANTY = URL_TICKET_IMAGE_EXAMPLE + "/warranty_ticket_{0}";//质保单示例
    /**
     * getLocationUrl picks an entry by its type argument, 0 to 3. The province entry has no
     * placeholder, so the id passed with type 0 does not appear in the result.
     */
    private static final String[] URL_LOCATIONS = new String[]{
            URL_LOCATION + "/province.json",//省
            URL_LOCATION + "/city_{0}.json",//市
            URL_LOCATION + "/zone_{0}.json",//区
            URL_LOCATION + "/street_{0}.json"};// 街道

    /**
     * The web page tree sits on the API server from getServer, not on the file host, and is fixed
     * at class load like the file host fields.
     */
    private static final String URL_WEB_APP = getServer() + "/h5/app";
    private static final String URL_WEB_APP_X = URL_WEB_APP + "/x";
    private static final String URL_WEB_APP_HELP = URL_WEB_APP + "/help";
    public static final String URL_WEB_APP_HELP_SHARE = URL_WEB_APP_HELP + "/share.html?android=1";
    public static final String URL_WEB_APP_HELP_LIHUO = URL_WEB_APP_HELP + "/lihuo.html?android=1";
    public static final String URL_WEB_APP_HELP_TICKET = URL_WEB_APP_HELP + "/ticket.html?android=1";
    public static final String URL_WEB_APP_COURSE_DETAILS = URL_WEB_APP + "/famous_class/class_details.html?share=1&android=1";//课程详情页
    public static final String URL_WEB_APP_COURSE_SHARETOOQ = URL_WEB_APP + "/qq_share.html?tid={0}&module={1}";//QQ分享页面
    public static final String URL_WEB_APP_ANSWER_COMPETITION = URL_WEB_APP + "/quiz.html?tid={0}&android=1&type={1}&kind={2}";//答题竞赛页面
    private static final String URL_WEB_APP_X_RECOMMENED = URL_WEB_APP_X + "/intro.html?id={0}&cd={1}&pg={2}";
    public static final String URL_WEB_APP_X_HELP = URL_WEB_APP_X + "/help.html";
    public static final String URL_WEB_APP_X_DZPAN = URL_WEB_APP + "/wheel.html?android=1";// 转盘
    public static final String URL_WEB_APP_JFMALL = URL_WEB_APP + "/brandpavilion/integralmall.html?android=1";// 积分商城
    public static final String URL_WEB_APP_INVITE = URL_WEB_APP + "/invite.html?android=1";// 邀请好友
    public static final String URL_WEB_APP_MESSAGE = URL_WEB_APP_X + "/message.html?android=1";// 系统消息
    public static final String URL_WEB_APP_X_AGREEMENT = URL_WEB_APP_X + "/protocol.html";
    private static final String URL_WEB_APP_X_STUDY = URL_WEB_APP_X + "/study.html?tid={0}";
    private static final String URL_WEB_APP_X_STUDY_SHARE = URL_WEB_APP_X + "/studyx.html?tid={0}&kind={1}&type={2}&level3id={3}&i={4}";
    /**
     * The app id is concatenated once, at class load. getShareUrl fills {0} with the redirect
     * address and {1} with the encoded task state.
     */
    private static final String URL_WX_OAUTH_HREF = "https://open.weixin.qq.com/connect/oauth2/authorize?"
            + "appid=" + getWXAppId() + "&redirect_uri={0}&response_type=code&scope=snsapi_userinfo&state={1}#wechat_redirect";

    /**
     * Every API call goes through this one endpoint. The method name goes into the m query
     * parameter.
     */
    private static final String URL_API = getServer() + "/api.php?m={0}";

    private static final String URL_LOOK_SHARE = URL_WEB_APP + "/look_share";//看看分享的网页
    public static final String URL_LOOK_SHARE_JOBS = URL_LOOK_SHARE + "/lihuo_lookandshare.html";
    public static final String URL_LOOK_SHARE_JOBS2 = URL_LOOK_SHARE + "/lihuo_lookandshare_2.html?tid={0}&kind={1}&type={2}&level3id={3}&android=1";
    public static final String URL_LOOK_SHARE_TICKETS = URL_LOOK_SHARE + "/ticket_lookandshare.html";
    public static final String URL_LOOK_SHARE_TICKETS_DETAIL = URL_LOOK_SHARE + "/ticket_details.html";
    public static final String URL_LOOK_SHARE_GRATUITY_AGAIN = URL_LOOK_SHARE + "/gratuity_again.html?usertasklogid={0}&userid={1}&android=1";//重新打赏

    /**
     * The system property cn.cyvevo.app.server, when set, points the API server and the file host
     * (its /appstatic) at another machine, such as the backend stand-in on 127.0.0.1.
     */
    public static String getServer() {
        // Returns SERVER when the property is unset; otherwise it returns the property value
        // unchanged.
        return System.getProperty(SERVER_PROPERTY, SERVER);
    }

    public static String getOSSUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? URL_OSS : server + "/appstatic";
    }

    /**
     * Unlike the static fields, this reads the server property on each call, so its result follows
     * later changes to the property.
     */
    public static String getWeexBaseUrl() {
        return getOSSUrl() + "/weex/android";
    }

    public static String getWeexImagesUrl() {
        return getWeexBaseUrl() + "/images";
    }

    public static String getWeexSourceUrl() {
        return getWeexBaseUrl() + "/dist138";
    }

    private static String getWXAppId() {
        return "YOUR_WX_APP_ID";
    }

    public static boolean isDebugOnly() {
        return false;
    }

    public static boolean isAlphaVersion() {
        return false;
    }

    public static String getUrl(final String method) {
        // TextUtils.isEmpty is true for both null and "", so either input fails here before any
        // formatting takes place.
        if (TextUtils.isEmpty(method)) {
            throw new IllegalArgumentException("Method can't be empty");
        }
        return MessageFormat.format(URL_API, method);
    }

    public static String getTaskThumbUrl(int tid) {
        // The tid is appended as a plain number with no grouping. For example, 1234 gives
        // .../image/task_list_thumb/1234.
        return new StringBuilder(URL_THUMB_TASK).append("/").append(tid).toString();
    }

    /**
     * 省市区
     *
     * @param type 0 ：省 1：市 2：区 3：街道
     */
    public static String getLocationUrl(int type, int id) {
        // A type outside 0 to 3 throws ArrayIndexOutOfBoundsException. Example: type 2 with id
        // 110101 gives .../location/zone_110101.json.
        return MessageFormat.format(URL_LOCATIONS[type], String.valueOf(id));
    }

    //======web============================================================================
    public static String getLearningUrl(int tid) {
        return MessageFormat.format(URL_WEB_APP_X_STUDY, String.valueOf(tid));
    }

    public static String getLearningShareUrl(final Task task, int uid) {
        // The task must not be null. Its id and three category levels fill tid, kind, type and
        // level3id in that order, and uid fills i.
        return MessageFormat.format(URL_WEB_APP_X_STUDY_SHARE, String.valueOf(task.task_id),
                String.valueOf(task.categorylevel1_id), String.valueOf(task.categorylevel2_id),
                String.valueOf(task.categorylevel3_id), String.valueOf(uid));
    }

    public static String getShareUrl(final String url, Task task) {
        // Uses container id 0.
        return getShareUrl(url, task, 0);
    }

    public static String getShareUrl(final String url, Task task, int containerId) {
        StringBuilder sb = new StringBuilder();
        // The state is a dash-separated list of key:value pairs. Task 12 with levels 3, 4 and 5 in
        // container 0 gives "share:1-containerid:0-tid:12-kind:3-type:4-level3id:5".
        sb.append("share").append(":").append(1).append("-");
        sb.append("containerid").append(":").append(containerId).append("-");
        sb.append("tid").append(":").append(task.task_id).append("-");
        sb.append("kind").append(":").append(task.categorylevel1_id).append("-");
        sb.append("type").append(":").append(task.categorylevel2_id).append("-");
        sb.append("level3id").append(":").append(task.categorylevel3_id);
        // The url argument goes into redirect_uri exactly as given. The state string goes into the
        // state parameter.
        return MessageFormat.format(URL_WX_OAUTH_HREF, url, sb.toString());
    }

    public static String getRecommendUrl(int uid, int cdIndex, int pgIndex) {
        return MessageFormat.format(URL_WEB_APP_X_RECOMMENED, String.valueOf(uid),
                String.valueOf(cdIndex), String.valueOf(pgIndex));
    }

    public static String buildLookUrl(String url, Task task, String uid, long lid, String name) {
        // The query string opens with "?", so url is expected to carry no query of its own. The
        // look-and-share page constants without placeholders fit this.
        StringBuilder sb = new StringBuilder(url);
        sb.append("?tid=").append(task.task_id);
        sb.append("&kind=").append(task.categorylevel1_id);
        sb.append("&type=").append(task.categorylevel2_id);
        sb.append("&level3id=").append(task.categorylevel3_id);
        // Each of uid and name is added only when it is non-null and non-empty, and lid only when
        // it is non-zero. Example: task 5, uid "8", lid 0 and a null name give
        // url?tid=5&kind=..&type=..&level3id=..&user_id=8&android=1.
        if (!TextUtils.isEmpty(uid)) {
            sb.append("&user_id=").append(uid);
        }
        if (!TextUtils.isEmpty(name)) {
            sb.append("&name=").append(name);
        }
        if (lid != 0) {
            sb.append("&lid=").append(lid);
        }
        // Every result ends with android=1, whichever optional parameters were added.
        sb.append("&android=1");
        return sb.toString();
    }

    //======web============================================================================

    public static String getSplashAdUrl(String imgId) {
        return MessageFormat.format(URL_SPLASH_AD, imgId);
    }

    public static String getHeadingUrl(int uid) {
        return MessageFormat.format(URL_HEADIMG, String.valueOf(uid));
    }

    public static String getAwardUrl(int prize_id) {
        return MessageFormat.format(URL_GET_PRIZE, String.valueOf(prize_id));
    }

    public static String getGoodsExampleImage(int tid, int index) {
        // Task id and image index are joined by an underscore. Task 7 with index 2 gives
        // .../job/image_example/7_2.
        return new StringBuilder(URL_GOODS_IMAGE_EXAMPLE).append("/").append(String.valueOf(tid)).append("_").append(index).toString();
    }

    public static String getGoodsImagesCount(int tid) {
        return MessageFormat.format(URL_GOODS_IMAGE_COUNTS, String.valueOf(tid));
    }

    public static String getTicketExampleImage(boolean warranty, boolean isTypeStock, boolean isClerk, int index) {
        // warranty takes priority over isTypeStock. When neither is set, the clerk example pattern
        // is used. The index fills {0}, so index 3 with warranty gives
        // .../ticket/image_example/warranty_ticket_3.
        return MessageFormat.format(warranty ? URL_TICKET_WARRANTY : isTypeStock ? URL_TICKET_STOCK_RULE : URL_TICKET_IMAGE_EXAMPLE_CLERK, String.valueOf(index));
    }

    public static String getTicketRules(boolean isClerk, int tid) {
        // The tid fills the clerk rule file name. For example, 9 gives
        // .../ticket/taskrule/clerk_9.json.
        return MessageFormat.format(URL_TICKET_RULE_CLERK, String.valueOf(tid));
    }

    public static String getBeginnerTaskRulesUrl(boolean isLicense, boolean isStockist) {
        StringBuilder sb = new StringBuilder(URL_NEWBIE_VERIFY_TASKRULE);
        // isLicense matters only when isStockist is true. A stockist gets licence.json or
        // ticket.json, and anyone else gets card.json.
        return isStockist ? sb.append(isLicense ? "/licence.json" : "/ticket.json").toString() :
                sb.append("/card.json").toString();
    }

    public static String getBeginnerTaskCfg(boolean isLicense, boolean isStockist) {
        StringBuilder sb = new StringBuilder(URL_NEWBIE_VERIFY_CFG);
        // Follows the same choice as getBeginnerTaskRulesUrl, pointing at the matching _cfg.json
        // file under the newbie verify cfg folder.
        return isStockist ? sb.append(isLicense ? "/licence_cfg.json" : "/ticket_cfg.json").toString() :
                sb.append("/card_cfg.json").toString();
    }

    public static String getBeginnerTaskImage(boolean isLicense, boolean isStockist, int index) {
        StringBuilder sb = new StringBuilder(URL_NEWBIE_VERIFY_EXAMPLE_IMAGE);
        // The file name pattern is picked first and then formatted. A stockist with a licence and
        // index 2 gives .../newbie_verify/image_example/licence_2.jpg.
        if (isStockist) {
            sb.append(isLicense ? "/licence_{0}.jpg" : "/ticket_{0}.jpg");
        } else {
            sb.append("/card_{0}.jpg");
        }
        return MessageFormat.format(sb.toString(), String.valueOf(index));
    }
}

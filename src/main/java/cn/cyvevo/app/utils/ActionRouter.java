/*
 * Turns an ad or a module name into a screen, web page, mode switch or server-backed task start
 * for the given FragmentActivity. A static from() builds the router around an Ad, and action()
 * switches on that Ad's module to choose the target. Task-bearing modules go through doTask, which
 * first asks checkRegisterPart whether the user's registration and certification allow it. doTask
 * then fetches the task or its detail behind a progress dialog and opens the matching page, or
 * shows a toast or dialog. An optional CallBack set by setCallBack hears whether an answer task
 * can be done.
 */
package cn.cyvevo.app.utils;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.CheckIn;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.GoodsDetail;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.TicketDetail;
import cn.cyvevo.app.model.User;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBRegGuideDialog;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.taobao.weex.bridge.JSCallback;

/**
 * Each instance serves a single Ad; call action() for the Ad's own route, or doTask and
 * checkRegisterPart directly for a known task.
 */
public class ActionRouter {
    public FragmentActivity mActivity;
    private Ad ad;
    private Api mApi;
    /**
     * Read for merchantMode and for the registration and certification checks.
     */
    private ExpData mExpData;

    /**
     * Null unless setCallBack was called; only the answer-task success branch reads it.
     */
    private CallBack mCallBack;

    public enum Module {
        APPSIGN, WHEEL, NEWBIE, REGISTER, WALLET, RECOMMEND, RECOMMEND_DETAIL, STORESIGN
        , QUESTION, QUESTION_DETAIL, SHARE, TICKET, JOB, HOME, HOME_ADMIN, OUTLINK, SCOREMALL
        , HELP, MESSAGE, MY_TASK, AUDIT_TASK, FINANCE, IMAGE, WALL, CURRICULUM
    }

    /**
     * Receives Task.canDo() of a fetched answer task; other task kinds never call it.
     */
    public interface CallBack {
        void onResult(boolean result);
    }

    /**
     * Apart from the module name and the last argument, containerId, every Ad field is blank or
     * zero, so task-dependent cases take their no-task branch.
     */
    public static ActionRouter from(FragmentActivity context, int containerId, Module module) {
        return new ActionRouter(context, new Ad(module.name(), "", "", 0, 0, 0, 0, 0, containerId));
    }

    public static ActionRouter from(FragmentActivity context, Module module) {
        return new ActionRouter(context, new Ad(module.name(), "", "", 0, 0, 0, 0, 0, 0));
    }

    /**
     * No case in action() handles IMAGE, so routers made by this overload and the next do nothing
     * in action().
     */
    public static ActionRouter from(FragmentActivity context) {
        return from(context, 0, Module.IMAGE);
    }

    public static ActionRouter from(FragmentActivity context, int containerId) {
        return from(context, containerId, Module.IMAGE);
    }

    /**
     * module is a Module name in any case; an unknown one routes as IMAGE, as an ad's would.
     */
    public static ActionRouter from(FragmentActivity context, String module) {
        return new ActionRouter(context, new Ad(module, "", "", 0, 0, 0, 0, 0, 0));
    }

    public static ActionRouter from(FragmentActivity context, Ad ad) {
        return new ActionRouter(context, ad);
    }

    /**
     * The application context must be an LHBApplication, since the cast fails otherwise; Api and
     * ExpData are captured once here.
     */
    private ActionRouter(FragmentActivity context, Ad ad) {
        this.mActivity = context;
        this.ad = ad;
        LHBApplication app = (LHBApplication) context.getApplicationContext();
        mApi = Api.get(app);
        mExpData = app.getExpData();
    }

    /**
     * A null module does nothing. For JOB, SHARE, QUESTION and TICKET, a positive task_id starts
     * that task and zero or less opens the section's main page.
     */
    public void action() {
        Module module = ad.getModule();
        if (module != null) {
            switch (module) {
                case JOB:
                    if (ad.task_id > 0) {
                        doTask(new Task(ad.task_id, Task.TaskKind.GOODS.value, ad.container_id));
                    } else {
                        IntentBuilder.from(mActivity).getGoodsMainPage().startActivity();
                    }
                    break;
                case SHARE:
                    if (ad.task_id > 0) {
                        doTask(new Task(ad.task_id, Task.TaskKind.SHARE.value, ad.container_id));
                    } else {
                        IntentBuilder.from(mActivity).getShareMainPage().startActivity();
                    }
                    break;
                case QUESTION:
                    if (ad.task_id > 0) {
                        // A competition task goes to its own page and skips doTask, so it gets no
                        // registration check here.
                        if (ad.categorylevel2_id == Task.Type.ANSWER_COMPETITION.value) {
                            IntentBuilder.from(mActivity).goAnswerCompetition(
                                    ad.taskname, ad.task_id, ad.categorylevel2_id, ad.categorylevel1_id);
                        } else {
                            // Unlike the other task cases, this builds the Task from the whole Ad,
                            // so its kind comes from the Ad's own category fields.
                            doTask(new Task(ad));
                        }
                    } else {
                        IntentBuilder.from(mActivity).getAnswerMainPage().startActivity();
                    }
                    break;
                case QUESTION_DETAIL:
                    // Without a positive task_id this case does nothing.
                    if (ad.task_id > 0) {
                        IntentBuilder.from(mActivity).getLearningIntent(new Task(ad.task_id, Task.TaskKind.ANSWER.value, ad.container_id), true).startActivity();
                    }
                    break;
                case TICKET:
                    if (ad.task_id > 0) {
                        doTask(new Task(ad.task_id, Task.TaskKind.TICKET.value, ad.container_id));
                    } else {
                        IntentBuilder.from(mActivity).getTicketMainPage().startActivity();
                    }
                    break;
                case CURRICULUM:
                    IntentBuilder.from(mActivity).getCourseMainPage().startActivity();
                    break;
                case WHEEL:
                    IntentBuilder.from(mActivity).goLottery(ad.container_id);
                    break;
                case SCOREMALL:
                    AppUtils.browseWebPage(mActivity, mActivity.getString(R.string.score_merchant_title), UrlBuilder.URL_WEB_APP_JFMALL, null, ad.container_id);
                    break;
                case NEWBIE:
                    IntentBuilder.from(mActivity).getBeginnerTaskIntent().startActivity();
                    break;
                case REGISTER:
                    IntentBuilder.from(mActivity).getRegisterIntent(new User()).startActivity();
                    break;
                // Leaves merchant mode only if it is on; HOME_ADMIN below does the opposite. On
                // any other activity type both cases do nothing.
                case HOME:
                    if (mActivity instanceof WeexDrawerActivity) {
                        WeexDrawerActivity activity = (WeexDrawerActivity) mActivity;
                        if (mExpData.merchantMode) {
                            activity.toggleMerchantMode();
                        }
                    }
                    break;
                case HOME_ADMIN:
                    if (mActivity instanceof WeexDrawerActivity) {
                        WeexDrawerActivity activity = (WeexDrawerActivity) mActivity;
                        if (!mExpData.merchantMode) {
                            activity.toggleMerchantMode();
                        }
                    }
                    break;
                case OUTLINK:
                    if (!TextUtils.isEmpty(ad.url)) {
                        AppUtils.browseWebPage(mActivity, "", ad.url, null);
                    }
                    break;
                case HELP:
                    AppUtils.browseWebPage(mActivity, "", UrlBuilder.URL_WEB_APP_X_HELP, null);
                    break;
                // Submits the check-in for this container; only a successful response opens the
                // sign page, started for result with request code 1000, and a failure shows the
                // server's message.
                case APPSIGN:
                    mApi.showProgressDlg(mActivity, R.string.task_obtaining, false).submitCheckIn(ad.container_id,
                            new Response.Listener<CheckIn>() {
                                @Override
                                public void onResponse(CheckIn response) {
                                    if (response.success()) {
                                        IntentBuilder.from(mActivity).getAppSignIntent(response).startActivityForResult(1000);
                                    } else {
                                        AppUtils.shortToast(mActivity, response.errMsg);
                                    }
                                }
                            });
                    break;
                case RECOMMEND:
                case RECOMMEND_DETAIL:
                    IntentBuilder.from(mActivity).getMyInviteIntent(module).startActivity();
                    break;
                case STORESIGN:
                    IntentBuilder.from(mActivity).getStoreSignIntent().startActivity();
                    break;
                case WALLET:
                    IntentBuilder.from(mActivity).getWalletIntent(ad.container_id).startActivity();
                    break;
                case MESSAGE:
                    AppUtils.browseWebPage(mActivity, mActivity.getString(R.string.setting_msg), UrlBuilder.URL_WEB_APP_MESSAGE, null);
                    break;
                case MY_TASK:
                    IntentBuilder.from(mActivity).getMyTaskIntent().startActivity();
                    break;
                case AUDIT_TASK:
                    IntentBuilder.from(mActivity).getMerchantAuditingIntent().startActivity();
                    break;
                case FINANCE:
                    IntentBuilder.from(mActivity).getMerchantFinanceIntent().startActivity();
                    break;
                case WALL:
                    IntentBuilder.from(mActivity).getLookOnIntent(new Task(ad)).startActivity();
                    break;
            }
        }
    }

    /**
     * Same as doTask(task, null): no JSCallback gets the server response.
     */
    public void doTask(final Task task) {
        doTask(task, null);
    }

    /**
     * A null task or a failed registration check ends here with nothing fetched. A kind other than
     * answer, share, ticket or goods passes the check and then does nothing.
     */
    public void doTask(final Task task, final JSCallback callback) {
        if (task == null) {
            return;
        }
        if (!checkRegisterPart(task.getRegisterPart())) {
            return;
        }

        // Every branch below has the same shape: the JSCallback, if given, first gets the response
        // as Gson JSON; then success with canDo() opens the task page, success otherwise shows a
        // toast only while status is at or below TOO_MANY_TASK's ordinal, and failure shows the
        // update dialog for errCode 10021 or else a short toast.
        if (task.categorylevel1_id == Task.TaskKind.ANSWER.value) {
            mApi.showProgressDlg(mActivity, R.string.task_obtaining, false).getTask(task, new Response.Listener<Task>() {
                @Override
                public void onResponse(Task response) {
                    if (callback != null) {
                        callback.invoke(new Gson().toJson(response));
                    }
                    if (response.success()) {
                        if (response.canDo()) {
                            IntentBuilder.from(mActivity).getLearningIntent(response, false).startActivity();
                        } else if (response.status <= Task.Status.TOO_MANY_TASK.ordinal()) {
                            AppUtils.longToast(mActivity, response.getStatusNameReal(mActivity));
                        }
                        // Runs on every successful answer response, with false when the task
                        // cannot be done.
                        if (mCallBack != null) {
                            mCallBack.onResult(response.canDo());
                        }
                    } else {
                        // For this code the user may agree and retry. The retry sets isAgreeScore
                        // on the same Task and calls doTask(task), so it goes through the
                        // registration check again and passes no JSCallback.
                        if (response.errCode == 20054) {
                            LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                            dialog.setMessage(response.errMsg);
                            dialog.setNegativeButton(R.string.cancel, null);
                            dialog.setPositiveButton(R.string.answer_start2, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    task.isAgreeScore = 1;
                                    doTask(task);
                                }
                            });
                            dialog.show(mActivity.getSupportFragmentManager());
                        } else if (response.errCode == 10021) {
                            AppUtils.showUpdateDialog(mActivity, response.errMsg);
                        } else {
                            AppUtils.shortToast(mActivity, response.errMsg);
                        }
                    }
                }
            });
        } else if (task.categorylevel1_id == Task.TaskKind.SHARE.value) {
            mApi.showProgressDlg(mActivity, R.string.task_obtaining, false).getTask(task, new Response.Listener<Task>() {
                @Override
                public void onResponse(Task response) {
                    if (callback != null) {
                        callback.invoke(new Gson().toJson(response));
                    }
                    if (response.success()) {
                        if (response.canDo()) {
                            IntentBuilder.from(mActivity).getShareIntent(response).startActivity();
                        } else if (response.status <= Task.Status.TOO_MANY_TASK.ordinal()) {
                            AppUtils.longToast(mActivity, response.getStatusNameReal(mActivity));
                        }
                    } else {
                        if (response.errCode == 10021) {
                            AppUtils.showUpdateDialog(mActivity, response.errMsg);
                        } else {
                            AppUtils.shortToast(mActivity, response.errMsg);
                        }
                    }
                }
            });
        } else if (task.categorylevel1_id == Task.TaskKind.TICKET.value) {
            mApi.showProgressDlg(mActivity, R.string.task_obtaining, false).getTicketDetail(task,
                    new Response.Listener<TicketDetail>() {
                        @Override
                        public void onResponse(TicketDetail response) {
                            // A null detail returns before the JSCallback, so JavaScript hears
                            // nothing in that case.
                            if (response == null) {
                                return;
                            }
                            if (callback != null) {
                                callback.invoke(new Gson().toJson(response));
                            }
                            if (response.success()) {
                                if (response.canDo()) {
                                    // Copies fields from the detail into the caller's Task before
                                    // it is handed to the ticket page, so the same Task object is
                                    // changed.
                                    task.tip = response.tip;
                                    task.categorylevel2_id = response.categorylevel2_id;

                                    IntentBuilder.from(mActivity).getTicketIntent(task, response).startActivity();
                                } else if (response.status <= Task.Status.TOO_MANY_TASK.ordinal()) {
                                    AppUtils.longToast(mActivity, response.getStatusNameReal(mActivity));
                                }
                            } else {
                                if (response.errCode == 10021) {
                                    AppUtils.showUpdateDialog(mActivity, response.errMsg);
                                } else {
                                    AppUtils.shortToast(mActivity, response.errMsg);
                                }
                            }
                        }
                    });
        } else if (task.categorylevel1_id == Task.TaskKind.GOODS.value) {
            mApi.showProgressDlg(mActivity, R.string.task_obtaining, false).getGoodsDetail(task,
                    new Response.Listener<GoodsDetail>() {
                        @Override
                        public void onResponse(GoodsDetail detail) {
                            if (detail == null) {
                                return;
                            }
                            if (callback != null) {
                                callback.invoke(new Gson().toJson(detail));
                            }
                            if (detail.success()) {
                                if (detail.canDo()) {
                                    // As with tickets, the caller's Task gains tip, tip type and
                                    // second-level category from the detail before the goods page
                                    // opens.
                                    task.tip = detail.tip;
                                    task.tiptype_id = detail.tiptype;
                                    task.categorylevel2_id = detail.categorylevel2_id;

                                    IntentBuilder.from(mActivity).getGoodsIntent(task, detail).startActivity();
                                } else if (detail.status <= Task.Status.TOO_MANY_TASK.ordinal()) {
                                    AppUtils.longToast(mActivity, detail.getStatusNameReal(mActivity));
                                }
                            } else {
                                if (detail.errCode == 10021) {
                                    AppUtils.showUpdateDialog(mActivity, detail.errMsg);
                                } else {
                                    AppUtils.shortToast(mActivity, detail.errMsg);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Converts the enum to its ordinal, the form the int overloads compare against.
     */
    public boolean checkRegisterPart(ExpData.RegisterPart partNeeded) {
        return checkRegisterPart(partNeeded.ordinal());
    }

    /**
     * Always asks for the audit check too.
     */
    public boolean checkRegisterPart(int partNeeded) {
        return checkRegisterPart(partNeeded, true);
    }

    /**
     * Returns true when the task may proceed. NONE passes at once. A part needing registration
     * from an unregistered user shows a merchant prompt or the registration guide and returns
     * false. When isNeededAudited is true, a part needing CertV fails while the audit is pending
     * with a toast, or when not yet audited by opening the beginner task page.
     */
    public boolean checkRegisterPart(int partNeeded, boolean isNeededAudited) {
        if (partNeeded == ExpData.RegisterPart.NONE.ordinal()) {
            return true;
        }

        if (ExpData.isRegister(partNeeded) && !mExpData.isRegister()) {
            if (mExpData.merchantMode) {
                LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
                dialog.setTitle(R.string.merchant_reg_title);
                dialog.setMessage(R.string.merchant_reg_content);
                dialog.setPositiveButton(R.string.reg_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens registration with false as the second argument, unlike the
                        // REGISTER route in action(), which uses the one-argument form.
                        IntentBuilder.from(mActivity).getRegisterIntent(new User(), false).startActivity();
                    }
                });
                dialog.setNegativeButton(R.string.iknow, null);
                dialog.show(mActivity.getSupportFragmentManager());
            } else {
                LHBRegGuideDialog.build().show(mActivity.getSupportFragmentManager());
            }
            return false;
        }

        // With isNeededAudited false, the CertV step is skipped, so registration alone is enough.
        if (ExpData.isCertV(partNeeded) && isNeededAudited) {
            if (mExpData.isCertVAuditing()) {
                AppUtils.shortToast(mActivity, R.string.beginner_certv_auditing);
                return false;
            } else if (!mExpData.isCertVAudited()) {
                IntentBuilder.from(mActivity).getBeginnerTaskIntent().startActivity();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns this, so it can be chained after from() and before action() or doTask.
     */
    public ActionRouter setCallBack(CallBack callBack) {
        mCallBack = callBack;
        return this;
    }
}

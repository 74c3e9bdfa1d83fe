/*
 * Weex module that turns JavaScript calls into Android navigation. Most methods parse a Task from
 * JSON through the base class and start a screen with IntentBuilder; others hand off to
 * ActionRouter. The one stateful flow is the append dialog. There the amt field carries the count
 * checked while typing over to the result handler, which broadcasts the updated Task locally under
 * the action action_submit_merchant_appending.
 */
package cn.cyvevo.app.weex.modules;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Ad;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.activity.AccountActivity;
import cn.cyvevo.app.ui.dialog.LHBSingleInputDialog;
import cn.cyvevo.app.ui.fragment.MerchantPublishFragment;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.Formatter;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.StringUtils;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModuleAnno;

public class EventModule extends BaseModule {

    /**
     * Shared between onValidateInput and onResult of the append dialog. It lives on the module
     * instance, so each validation overwrites the value left by earlier dialogs.
     */
    private int amt = 0;

    //发布商品品类列表
    @WXModuleAnno
    public void toMerchantGoods(int taskkind) {
        // indexOf returns -1 for an unknown kind, and then nothing is launched. Otherwise the
        // index picks the matching constant from values(), and the screen opens with request code
        // 100.
        int index = Task.TaskKind.indexOf(taskkind);
        if (-1 != index) IntentBuilder
                .from(getActivity())
                .getMerchantGoodsIntent(Task.TaskKind.values()[index])
                .startActivityForResult(100);
    }

    //点赞评论列表
    @WXModuleAnno
    public void toCourseDetail(String json) {
        IntentBuilder
                .from(getActivity())
                .getCourseDetailPage(getTaskFromJson(json))
                .startActivity();
    }

    //看一看列表
    @WXModuleAnno
    public void toLookOn(String json) {
        IntentBuilder
                .from(getActivity())
                .getLookOnIntent(getTaskFromJson(json))
                .startActivity();
    }

    //操作
    @WXModuleAnno
    public void doTask(String json, JSCallback callback) {
        // The JS callback is handed on to ActionRouter rather than invoked here.
        ActionRouter
                .from(getActivity())
                .doTask(getTaskFromJson(json), callback);
    }

    //发布审核详情
    @WXModuleAnno
    public void toMerchantAuditingDetail(String json) {
        Task item = getTaskFromJson(json);
        IntentBuilder
                .from(getActivity())
                .getMerchantAuditingDetailIntent(item)
                .startActivity();
    }


    //发布追加
    @WXModuleAnno
    public void toMerchantAppend(String json) {
        final Task item = getTaskFromJson(json);
        final LHBSingleInputDialog dialog = LHBSingleInputDialog.build();
        dialog.setInputLableView(R.string.merchant_input_append_count);
        dialog.setOnInputDialogListener(new LHBSingleInputDialog.OnInputDialogListener() {
            @Override
            public boolean onValidateInput(CharSequence input) {
                try {
                    // Non-numeric input, such as an empty field or "abc", resets amt to 0, which
                    // makes the check below fail.
                    amt = Integer.parseInt(input.toString());
                } catch (NumberFormatException e) {
                    amt = 0;
                }

                // Only goods tasks add the job_per fee from ExpData to the total; other kinds pass
                // 0.
                boolean isTaskGoods = item.categorylevel1_id == Task.TaskKind.GOODS.value;
                long total = MerchantPublishFragment.getTotalCostWithFee(amt, item.tip, isTaskGoods ? getExpData().job_per : 0);
                String money = Formatter.get(getContext()).formatPrice(total);

                dialog.setDisplayView(StringUtils.getSpannable(
                        getContext(),
                        R.style.LHBTextView_Medium_RedBold,
                        getContext().getString(R.string.merchant_input_append_award, money), money));

                // The result is amt > 0, so input like "0" or "-3" is reported invalid, even
                // though the cost preview above was already refreshed.
                return amt > 0;
            }

            @Override
            public void onResult(CharSequence result) {
                // Relies on amt still holding the last validated value. The Task is sent with the
                // new quantity to any local receiver of this action.
                item.quantity = amt;
                Intent intent = new Intent("action_submit_merchant_appending");
                intent.putExtra(Task.TAG, item);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        dialog.show(getActivity().getSupportFragmentManager());
    }

    // 进入兼职宝典
    @WXModuleAnno
    public void toBeginnerTask() {
        // Uses request code 2000, so the outcome returns to the hosting activity's
        // onActivityResult.
        IntentBuilder.from(getActivity())
                .getBeginnerTaskIntent()
                .startActivityForResult(2000);
    }
    // 商品详情
    @WXModuleAnno
    public void toGoodsDetail(String json) {
        IntentBuilder
                .from(getActivity())
                .getGoodsDetailIntent(getTaskFromJson(json))
                .startActivity();
    }


    //判断Action Router
    @WXModuleAnno
    public void redirectModule(String module, String url, String title, int tid, int kind, int listtag, int lid, int type, int containerId) {
        // Packs all arguments into an Ad and lets ActionRouter choose the destination from it.
        ActionRouter.from(
                (FragmentActivity) getContext(),
                new Ad(module, url, title, tid, kind, listtag, lid, type, containerId)).action();
    }

    @WXModuleAnno
    public void toModule(String module, int containerId) {
        // With an empty url and title and zero ids, only the module name and container id carry
        // information to the router.
        redirectModule(module, "", "", 0, 0, 0, 0, 0, containerId);
    }

    @WXModuleAnno
    public void toAddAccount(int containerId) {
        // The container id travels as the extra container_id, with request code 1.
        getActivity().startActivityForResult(new Intent(getActivity(), AccountActivity.class)
                .putExtra("container_id", containerId), 1);
    }

}

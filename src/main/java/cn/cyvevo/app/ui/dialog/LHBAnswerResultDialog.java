/*
 * A dialog fragment that shows the result of an answer. setInfo stores the outcome and award
 * figures, and it must run before the view is created: onCreateView picks the correct or wrong
 * layout from mPassed, and onViewCreated fills that layout. A correct answer shows the award, a
 * money or score hint, and a highlighted recommend reward. A wrong answer shows the server
 * message. The button runs the caller's listener and then dismisses, while a tap on the root only
 * dismisses.
 */
package cn.cyvevo.app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.utils.StringUtils;

public class LHBAnswerResultDialog extends LHBNewAlertDialog {

    private View.OnClickListener mClickListener;

    private boolean mPassed;
    private String mMsg;
    private int mScore;
    private String mScoreName;

    private int mTip;
    private int mTipType;

    private int mTipsRecommend;
    private int mTipsRecommendType;

    public static LHBAnswerResultDialog build() {
        LHBAnswerResultDialog dialog = new LHBAnswerResultDialog();
        Bundle args = new Bundle();
        args.putInt("extra_theme", R.style.LHBAlertDialog);
        dialog.setArguments(args);
        return dialog;
    }

    public LHBAnswerResultDialog setInfo(String scoreName, boolean passed, int tiptype, int tip, int score, int tips_recommend_type, int tips_recommend,String msg) {
        mTipType = tiptype;
        mTip = tip;
        mTipsRecommendType = tips_recommend_type;
        mTipsRecommend = tips_recommend;
        mPassed = passed;
        mMsg = msg;
        mScoreName = scoreName;
        mScore = score;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // The transparent window lets the layout's own background define the dialog's shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mPassed ? R.layout.dialog_answer_correct : R.layout.dialog_answer_wrong, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (mPassed) {
            // If tip is 0 and score is 5, money is false and a score award shows. If both are 0,
            // the amount is hidden, and INVISIBLE keeps its space.
            boolean money = (mTip > 0);
            boolean isAnsweCorrect = (mTip + mScore > 0);
            String award = Task.getAward(getContext(), money, mTip, mScore, false, mTipType, mScoreName);
            // The recommend reward passes mTipsRecommend as both amounts. Its money flag comes
            // from the type matching MONEY, and it uses the generic score label.
            String reward = Task.getAward(getContext(), (mTipsRecommendType == Task.TipType.MONEY.value), mTipsRecommend, mTipsRecommend, false, mTipsRecommendType, getString(R.string.score));
            String result = getContext().getString(R.string.answer_correct_hint2, reward);

            TextView tvAmount = (TextView)v.findViewById(android.R.id.text1);
            TextView tvTips = (TextView)v.findViewById(android.R.id.text2);
            TextView tvRecommend = (TextView)v.findViewById(R.id.tv_recommend);

            tvAmount.setText(award);
            tvAmount.setVisibility(isAnsweCorrect ? View.VISIBLE : View.INVISIBLE);

            tvTips.setText(R.string.answer_correct);
            if (isAnsweCorrect) {
                tvTips.append(money ? getString(R.string.answer_correct_money) : getString(R.string.answer_correct_score, mScoreName));
            }

            // The reward text is styled inside the answer_correct_hint2 sentence.
            tvRecommend.setText(StringUtils.getSpannable(getContext(), R.style.LHBTextView_ExtraBig_Orange, result, reward));
        } else {
            // A wrong answer with an empty message keeps the layout's own text.
            if (!TextUtils.isEmpty(mMsg)) {
                final TextView messageView = (TextView) v.findViewById(android.R.id.text1);
                messageView.setText(mMsg);
            }
        }

        v.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null) {
                    mClickListener.onClick(view);
                }
                // dismissAllowingStateLoss lets the dialog close even after the host's state has
                // been saved.
                dismissAllowingStateLoss();
            }
        });
        v.findViewById(android.R.id.button1).setVisibility(View.VISIBLE);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    public void setOnButtonClickListner(View.OnClickListener onClickListener) {
        this.mClickListener = onClickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // mOnDismissListener is inherited and is notified after the parent's own dismiss handling.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}

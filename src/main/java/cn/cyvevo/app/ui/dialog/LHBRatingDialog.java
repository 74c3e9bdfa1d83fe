/*
 * Shows a dialog that collects a star rating and a written comment for one task id, and hands both
 * to a callback as a VideoComment when the submit button is pressed. build stores the theme and
 * task id in the fragment arguments. onCreateView registers the layout and the submit button
 * before calling the superclass's onCreateView. onViewCreated reads the arguments, binds the views
 * and attaches listeners, so that validate runs on every rating or text change and keeps submit
 * enabled only while both are filled in.
 */
package cn.cyvevo.app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.VideoComment;

public class LHBRatingDialog extends LHBNewAlertDialog {

    private RatingBar ratingView;
    private TextView levelView;
    private EditText editView;

    private CallBack mCallBack;
    private String[] mLevels;
    /**
     * Task id read from the arguments in onViewCreated; Bundle.getInt gives 0 if the key is
     * missing.
     */
    private int mTid;
    private Api mApi;

    public LHBRatingDialog() {
    }

    /**
     * The theme goes under "extra_theme" and the task id under "task_id". Android restores
     * fragment arguments when it recreates the fragment, so these values survive that.
     */
    public static LHBRatingDialog build(int tid) {
        LHBRatingDialog low = new LHBRatingDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_theme", R.style.LHBRatingDialog);
        bundle.putInt("task_id", tid);
        low.setArguments(bundle);
        return low;
    }

    /**
     * With no callback set, pressing submit still runs the button handler but passes nothing on.
     */
    public void setOnCommentSubmitListener(CallBack onCommentSubmitListener) {
        mCallBack = onCommentSubmitListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.dialog_rating_fragment);
        setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback is read at click time, so it can be set or replaced after the view
                // exists.
                if (mCallBack != null) {
                    mCallBack.onCommentSubmit(getVideoComment());
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the comment from the live widget state, so it is valid only after onViewCreated has
     * bound ratingView and editView.
     */
    public VideoComment getVideoComment() {
        return new VideoComment(mTid, ratingView.getRating(), editView.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The level labels are loaded before the rating listener is attached, because that
        // listener indexes into them.
        mLevels = getContext().getResources().getStringArray(R.array.course_rating_level);
        mTid = getArguments().getInt("task_id");
        levelView = (TextView) view.findViewById(android.R.id.text1);
        // This placeholder text stands until a rating is chosen, and it is shown again if the
        // rating returns to zero.
        levelView.setText(R.string.double_minues);
        editView = (EditText) view.findViewById(android.R.id.edit);
        editView.setHint(R.string.course_dialog_hint);
        ratingView = (RatingBar) view.findViewById(R.id.ratingView);
        mApi = Api.get((LHBApplication) getContext().getApplicationContext());
        ratingView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Maps stars to a label index: a rating of 3.0 gives index 2 and a rating of 0
                // gives -1, which selects the placeholder instead of an array entry.
                int level = (int) (rating - 1);
                levelView.setText(level >= 0 ? mLevels[level] : getString(R.string.double_minues));
                validate();
            }
        });
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validate();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The first check runs with empty text and no rating, so submit starts disabled.
        validate();
    }

    private void validate() {
        // Submit needs both non-empty text and a rating above zero; either one alone leaves it
        // disabled.
        setPositiveButtonEnabled(!TextUtils.isEmpty(editView.getText()) && ratingView.getRating() > 0f);
    }

    /**
     * Receives the comment built by getVideoComment when submit is pressed.
     */
    public interface CallBack {
        void onCommentSubmit(VideoComment comment);
    }

}

package cn.cyvevo.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.utils.SharePlatformUtil;

/**
 * The "invite now" page: what a successful invitation earns, and a button that shares the app's
 * invitation. Works with no arguments (RecommendActivity) or as a MyInviteActivity tab.
 */
public class RecommendFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recommend_fragment_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain android.R.id.message and android.R.id.button1, or these lookups
        // return null and the calls below fail.
        TextView messageView = (TextView) view.findViewById(android.R.id.message);
        // The recommend tip from the app's exp data is formatted into the hint, with 0L passed
        // alongside it to Task.getPrice.
        messageView.setText(getString(R.string.recommend_award_hint,
                Task.getPrice(getContext(), getApp().getExpData().tip_recommend, 0L)));
        view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePlatformUtil.recommendToFriend(getActivity());
            }
        });
    }

    /**
     * The tab title given in the arguments, or "invite now" without them.
     */
    public SpannableString getTabTitle(Context context) {
        Bundle args = getArguments();
        // Intent.EXTRA_TITLE holds a string resource id here. The default covers both missing
        // arguments and a missing key.
        int titleId = args != null ? args.getInt(Intent.EXTRA_TITLE, R.string.invite_action_now) : R.string.invite_action_now;
        return new SpannableString(context.getString(titleId));
    }
}

/*
 * Shows a share sheet docked to the bottom of the screen with QQ, Qzone, WeChat and WeChat Moments
 * targets. The share content and a WeChat-only flag travel in the fragment arguments. onAttach
 * reads them and configures a shared SharePlatformUtil before onCreateView runs. onCreateView
 * inflates the layout, hides the QQ row when the flag is set, routes every icon to this class's
 * onClick and makes the window full width at the bottom. onClick starts the matching share and
 * then closes the dialog.
 */
package cn.cyvevo.app.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.SharePlatformUtil;
import cn.cyvevo.app.utils.SharePlatformUtil.SharePlatformInfo;

public class LHBShareDialog extends LHBNewAlertDialog implements View.OnClickListener{
    /**
     * Argument key for the parcelable SharePlatformInfo to share.
     */
    protected static final String EXTRA_INFO = "extra_info";
    /**
     * Argument key for the flag that hides the QQ row so that only the WeChat targets remain.
     */
    protected static final String EXTRA_WXONLY = "extra_wxonly";
    private SharePlatformInfo mInfo;
    private SharePlatformUtil mUtil;
    private boolean mWxOnly;

    public static LHBShareDialog build(SharePlatformInfo info,boolean wxonly) {
        LHBShareDialog low = new LHBShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_theme", R.style.LHBShareDialog);
        bundle.putParcelable(EXTRA_INFO,info);
        bundle.putBoolean(EXTRA_WXONLY,wxonly);
        low.setArguments(bundle);
        return low;
    }
    /**
     * Shows every platform; equivalent to build(info, false).
     */
    public static LHBShareDialog build(SharePlatformInfo info) {
        return build(info,false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_fragment, container, false);
        // onAttach has already run at this point in the fragment lifecycle, so mWxOnly holds the
        // argument value.
        if (mWxOnly){
            view.findViewById(R.id.tr_qq_line).setVisibility(View.GONE);
        }
        view.findViewById(R.id.iv_qq).setOnClickListener(this);
        view.findViewById(R.id.iv_qzone).setOnClickListener(this);
        view.findViewById(R.id.iv_wechat).setOnClickListener(this);
        view.findViewById(R.id.iv_wechatmoments).setOnClickListener(this);
        // The window is adjusted from onCreateView, which relies on getDialog() already returning
        // the dialog at this point.
        Window window = getDialog().getWindow();
        // Zero decor padding together with MATCH_PARENT width lets the sheet span the whole screen
        // width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // Adds a cancel button with no listener of its own.
        setNegativeButton(android.R.string.cancel,null);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both arguments are read here, before any view exists, so onCreateView can use them.
        mInfo = getArguments().getParcelable(EXTRA_INFO);
        mWxOnly = getArguments().getBoolean(EXTRA_WXONLY);
        // setShareInfo returns the util instance, which is kept so onClick can call the share
        // methods.
        mUtil = SharePlatformUtil.getInstance(getActivity()).setShareInfo(mInfo);
    }

    @Override
    public void onClick(View v) {
        // The four icon ids registered in onCreateView are dispatched here; any other id just
        // falls through to the dismiss.
        switch (v.getId()) {
            case R.id.iv_qq:
                mUtil.shareToQQ();
                break;
            case R.id.iv_qzone:
                mUtil.shareToQzone();
                break;
            case R.id.iv_wechatmoments:
                mUtil.shareToWXMoment();
                break;
            case R.id.iv_wechat:
                mUtil.shareToWX();
                break;
        }
        // dismissAllowingStateLoss does not throw if the activity has already saved its state, for
        // example when a share target app has come to the foreground.
        dismissAllowingStateLoss();
    }
}

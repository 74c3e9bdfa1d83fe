/*
 * Builds the settings screen and its About sub-screen. SettingFragment inflates the setting rows
 * in onCreateView and wires each row to a listener field that opens another screen, checks for an
 * app update or confirms logout. onViewCreated can then jump straight to messages when the
 * fragment was made with the MESSAGE module. The fragment also receives download-complete and
 * storage-permission callbacks: it installs a finished file, or starts the download once
 * permission is granted. AboutFragment replaces it in the fm_content container and only sets a
 * title and certificate text.
 */
package cn.cyvevo.app.ui.fragment;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Downloader;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.Config;
import cn.cyvevo.app.model.ShareInfo;
import cn.cyvevo.app.ui.activity.AddressManagerActivity;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.view.LHBSettingItem;
import cn.cyvevo.app.ui.view.RedTipTextView;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.Permissions;
import cn.cyvevo.app.utils.PrefUtil;

import com.android.volley.Response;

import java.io.File;

public class SettingFragmentSupport {

    public static class SettingFragment extends BaseFragment implements Downloader.Listener {

        /**
         * Opens the message module through ActionRouter. The view argument is never read, which is
         * what lets onViewCreated call this with null.
         */
        private View.OnClickListener mMessageClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionRouter.from(getActivity(), ActionRouter.Module.MESSAGE).action();
            }
        };
        private View.OnClickListener mRecommendOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.from(getActivity()).getRecommendIntent().startActivity();
            }
        };
        private View.OnClickListener mAddressOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(AddressManagerActivity.getIntent(getActivity(), false));
            }
        };
        private View.OnClickListener mHelpOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.browseWebPage(getActivity(), getString(R.string.setting_help), UrlBuilder.URL_WEB_APP_X_HELP, null);
            }
        };
        private View.OnClickListener mFeedBackOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.from(getActivity()).getCallCustomerService().startActivity();
            }
        };
        private View.OnClickListener mCheckUpdateOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除更新红点
                PrefUtil.get(getContext()).setUpdateRedDotVisible(false);
                // The red dot is cleared both in prefs and on the row before the request is sent,
                // so it stays hidden even if the check fails.
                mSettingUpdating.setDotVisibility(false);
                // Shows the operating progress dialog, then asks the server for the latest version
                // config; the answer arrives on the listener below.
                api.showProgressDlg(getActivity(), R.string.operating, false).getVersion(new Response.Listener<Config>() {
                    @Override
                    public void onResponse(Config response) {
                        MyLog.d(Config.TAG, "版本更新：" + response.toString());

                        if (response.success()) {
                            // Alpha builds always get the update dialog, whatever the version
                            // code. For example, with server vercode 12 and installed 12, a
                            // release build toasts up-to-date while an alpha build still shows the
                            // dialog.
                            boolean isAlpha = UrlBuilder.isAlphaVersion();
                            // 如果新版本号不大于当前版本
                            if (response.vercode <= AppUtils.getAppVerCode(getApp()) && !isAlpha) {
                                AppUtils.shortToast(getApp(), R.string.setting_app_updatetodate);
                            } else {
                                // show update dialog
                                if (isResumed()) {
                                    // The dialog is shown only while the fragment is resumed, so a
                                    // response that arrives after the user has left the screen
                                    // opens nothing.
                                    AppUtils.showUpdateDialog(getActivity(), response.description);
                                }
                            }
                        } else {
                            // On failure the server's error code is formatted into the
                            // operate_fail message.
                            AppUtils.shortToast(getApp(), getString(R.string.operate_fail, response.errCode));
                        }
                    }
                });
            }
        };

        private View.OnClickListener mAboutClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // About is swapped into fm_content in place of this fragment.
                replaceFragment(new AboutFragment(), R.id.fm_content);
            }
        };

        private View.OnClickListener mLogoutClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button carries the cancel label and only dismisses. The negative
                // button carries the confirm label and performs the logout.
                LHBNewAlertDialog.build().setMessage(R.string.setting_logout_confirm)
                        .setPositiveButton(R.string.setting_logout_cancel, null)
                        .setNegativeButton(R.string.setting_logout_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The app exits only if logout reports success; otherwise the
                                // dialog just closes.
                                if (getApp().logout()) {
                                    getApp().exit();
                                }
                            }
                        })
                        .show(getFragmentManager());
            }
        };

        /**
         * The update row. It is set in onCreateView and read by the update listener to clear its
         * dot, so it is valid only while the view exists.
         */
        private LHBSettingItem mSettingUpdating;

        /**
         * Stores the module under the enum's simple class name, the same key onViewCreated reads
         * back. A null module means no automatic jump.
         */
        public static SettingFragment newInstance(ActionRouter.Module module) {
            SettingFragment f = new SettingFragment();

            Bundle b = new Bundle();
            b.putSerializable(ActionRouter.Module.class.getSimpleName(), module);
            f.setArguments(b);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.setting_fragment, container, false);
            view.findViewById(R.id.btn_setting_recommend).setOnClickListener(mRecommendOnClickListener);
            view.findViewById(R.id.btn_setting_about).setOnClickListener(mAboutClickListener);
            view.findViewById(R.id.btn_setting_feedback).setOnClickListener(mFeedBackOnClickListener);
            view.findViewById(R.id.btn_setting_help).setOnClickListener(mHelpOnClickListener);
            view.findViewById(R.id.btn_setting_message).setOnClickListener(mMessageClickListener);

            // 更新有红点提示
            mSettingUpdating = (LHBSettingItem) view.findViewById(R.id.btn_setting_updating);
            mSettingUpdating.setOnClickListener(mCheckUpdateOnClickListener);
            // Dot visibility is restored from prefs each time the view is built.
            mSettingUpdating.setDotVisibility(PrefUtil.get(getContext()).getUpdateRedDotVisible());
            mSettingUpdating.setDotAlignment(RedTipTextView.DotAliment.RIGHT);
            view.findViewById(R.id.btn_setting_address).setOnClickListener(mAddressOnClickListener);

            view.findViewById(android.R.id.button1).setOnClickListener(mLogoutClickListener);

            setTitle(R.string.setting);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // getArguments() must be non-null here, which holds when the fragment was created
            // through newInstance.
            ActionRouter.Module module = (ActionRouter.Module) getArguments().getSerializable(ActionRouter.Module.class.getSimpleName());
            if (module != null && module.equals(ActionRouter.Module.MESSAGE)) {
                // The argument is removed before the jump, so a recreated view (for example, after
                // returning from the back stack) doesn't open messages again.
                getArguments().remove(ActionRouter.Module.class.getSimpleName());
                mMessageClickListener.onClick(null);
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Cancels pending requests under the share tag and the version URL when the view is
            // torn down.
            api.cancelAll(ShareInfo.TAG);
            api.cancelAll(UrlBuilder.URL_GET_VERSION);
        }

        @Override
        public void onDownloadComplete(File file) {
            // Hands the downloaded file to the installer.
            AppUtils.install(getActivity(), file);
        }

        @Override
        public void onProgress(int status, int currentBytes, int totalBytes, int reason) {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            switch (requestCode) {
                // Only the external-storage request is handled; other request codes match no case
                // and are ignored. Only the first grant result is checked. An empty array means
                // the request was cancelled, which takes the else branch and shows the cancelled
                // toast.
                case Permissions.PERMISSIONS_REQUEST_EXT_STORAGE: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        AppUtils.execDownload(getActivity());
                    } else {
                        AppUtils.shortToast(getApp(), R.string.download_cancelled);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Stateless screen, shown by the about listener of SettingFragment.
     */
    public static class AboutFragment extends BaseFragment {

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Title and certificate text are set after onCreateView has inflated the layout.
            setTitle(R.string.setting_about);
            ((TextView)view.findViewById(R.id.tv_cert)).setText(R.string.inetcert);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.setting_about_fragment, container, false);
        }

    }
}

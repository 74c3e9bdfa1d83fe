/*
 * Static helpers for toasts, web pages, app version details, Wi-Fi state, and an update flow that
 * downloads and installs an APK. showUpdateDialog asks the user and on OK calls execDownload.
 * execDownload runs a Downloader, and its completion listener passes the file to install, which
 * opens the system package installer.
 */
package cn.cyvevo.app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Downloader;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;

import java.io.File;
import java.util.List;

public class AppUtils {

    /**
     * The context is not used; the result is true only for a non-null, non-empty list.
     */
    public static boolean checkSelect(final Context context, List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Toasts are made with the application context, so they do not hold a reference to the
     * caller's activity.
     */
    public static void shortToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void shortToast(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void longToast(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the toast centred horizontally at the top of the screen, shifted by x and y pixels.
     */
    public static void shortToast(Context context, int resId, int x, int y) {
        Toast toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, x, y);
        toast.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the installer. The
     * read-URI grant lets the installer read the URI made by CameraUtils.getOutputUri, and the
     * MIME type marks the data as an APK.
     */
    public static void install(Context context, File filePath) {
        //instantiate package installation intent
        Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(CameraUtils.getOutputUri(context, filePath),
                "application/vnd.android.package-archive");
        context.startActivity(intent);//start package installation intent
    }

    /**
     * All shorter overloads pass explicit as true; this one also leaves the cache on and uses
     * container 0.
     */
    public static void browseWebPage(FragmentActivity context, String title, String url, SharePlatformUtil.SharePlatformInfo sharePlatformInfo) {
        browseWebPage(context, title, url, sharePlatformInfo, true, false, 0);
    }

    public static void browseWebPage(FragmentActivity context, String title, String url, SharePlatformUtil.SharePlatformInfo sharePlatformInfo, int containerId) {
        browseWebPage(context, title, url, sharePlatformInfo, true, false, containerId);
    }

    /**
     * Despite its position, disableCache here is passed on as the disableCache argument, and
     * explicit stays true.
     */
    public static void browseWebPage(FragmentActivity context, String title, String url, SharePlatformUtil.SharePlatformInfo sharePlatformInfo, boolean disableCache, int containerId) {
        browseWebPage(context, title, url, sharePlatformInfo, true, disableCache, containerId);
    }

    public static void browseWebPage(FragmentActivity context, String title, String url, SharePlatformUtil.SharePlatformInfo sharePlatformInfo, boolean explicit, boolean disableCache, int containerId) {
        IntentBuilder.from(context).buildBrowseWebPage(title, url, sharePlatformInfo, explicit, disableCache, containerId).startActivity();
    }

    /**
     * Returns 0 if the app's own package cannot be found.
     */
    public static int getAppVerCode(Context context) {
        int appVerCode = 0;
        try {
            appVerCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVerCode;
    }

    /**
     * Gives the manifest versionName, with " alpha" appended on alpha builds, or an empty string
     * if the package lookup fails.
     */
    public static String getAppVerName(Context ctx) {
        String appVerName = "";
        try {
            StringBuilder result =
                    new StringBuilder(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
            if (UrlBuilder.isAlphaVersion()) {
                result.append(" alpha");
            }
            appVerName = result.toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVerName;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo may return null on devices without Wi-Fi.
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    /**
     * Cancel only closes the dialog; OK starts the APK download.
     */
    public static void showUpdateDialog(final FragmentActivity activity, String message) {
        LHBNewAlertDialog.build()
                .setTitle(R.string.setting_app_update)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        execDownload(activity);
                    }
                }).show(activity.getSupportFragmentManager());
    }

    /**
     * status begins at -1 so that a failed lookup leaves the download provider counted as not
     * enabled. Values 0 and 1 are PackageManager's default and enabled states, so a disabled
     * provider gives false.
     */
    public static void execDownload(final FragmentActivity activity) {
        int status = -1;
        try {
            status = activity.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean downloadEnabled = (status == 0 || status == 1);
        final Downloader downloader = new Downloader(activity, downloadEnabled).setUrl(UrlBuilder.URL_GET_APK);
        // onStart runs before the listener and the progress dialog are set up; start(activity) at
        // the end starts the download.
        downloader.onStart();
        downloader.setStatusChangedListener(new Downloader.Listener() {
            @Override
            public void onProgress(int status, int currentBytes, int totalBytes, int reason) {

            }

            @Override
            public void onDownloadComplete(File file) {
                AppUtils.install(activity, file);
                downloader.onStop();
            }
        })
                .showProgressDialog(activity, activity.getString(R.string.downloading))
                .start(activity);
    }
}

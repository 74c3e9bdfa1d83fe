/*
 * Downloads a single file through the system DownloadManager and reports its progress and
 * completion to a listener and an optional progress dialog. Callers set the URL (and optionally a
 * file name), may show the dialog, and then call start, which checks permission and storage and
 * enqueues the request. The download id is kept in mId and also written to preferences, where the
 * completion receiver reads it back. A content observer on the downloads table, plus direct
 * updateStatus calls, query the row and post an int array {bytesSoFar, totalSize, status, reason}
 * to mHandler, which fans it out. The host must pair onStart with onStop so the receiver and
 * observer are registered and unregistered together.
 */
package cn.cyvevo.app.api;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.cyvevo.app.R;
import cn.cyvevo.app.receiver.BroadcastReceiverBase;
import cn.cyvevo.app.ui.dialog.LHBProgressDialog;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.Permissions;
import cn.cyvevo.app.utils.PrefUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class Downloader {
    private Context mContext;
    private DownloadManager mDm;
    private LHBProgressDialog mProgressDialog;
    private long mId;
    private File mDownDir;
    private File mDestFile;
    private Uri mUri;
    private CompleteReceiver mCompleteReceiver;
    private DownloadChangeObserver mObserver;
    private Listener mListner;
    private final static Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    /**
     * Built with the Handler(Callback) constructor, so it uses the Looper of the thread that
     * constructs this Downloader, and the content observer also delivers onChange on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                final int[] arr = (int[]) msg.obj;
                if (mListner != null) {
                    // Reorders the array for the listener: element 2 is the status and element 3
                    // the reason, so {512, 2048, RUNNING, r} becomes onProgress(RUNNING, 512,
                    // 2048, r).
                    mListner.onProgress(arr[2], arr[0], arr[1], arr[3]);
                }
                // The dialog stays indeterminate until at least one byte has arrived, which avoids
                // showing a 0/0 bar.
                if (arr[0] > 0 && mProgressDialog != null) {
                    mProgressDialog.setMax(arr[1]);
                    mProgressDialog.setProgress(arr[0]);
                    mProgressDialog.setIndeterminate(false);
                }
            }
            return false;
        }
    });

    private class CompleteReceiver extends BroadcastReceiverBase {
        public CompleteReceiver(Context context) {
            super(context, DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        }

        /**
         * When download completed gets called
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Compares against the id persisted by execDownload rather than the in-memory
                // value, and only a successful status counts; failed or unrelated downloads are
                // ignored here.
                mId = PrefUtil.get(context).getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (mId == downloadId && getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    MyLog.d(this, "onReceive： download id：" + downloadId + " mid:" + mId);
                    dismissProgressDialog();
                    if (mListner != null) {
                        mListner.onDownloadComplete(mDestFile);
                    }
                }
            }
        }
    }

    public Downloader(Context context) {
        this(context, false);
    }

    /**
     * With addProgress false no observer exists, so progress reaches the listener only when
     * updateStatus is called explicitly (from stop or onStart).
     */
    public Downloader(Context context, boolean addProgress) {
        mDownDir = getDownloadDir(context);
        mContext = context;
        mDm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mCompleteReceiver = new CompleteReceiver(mContext);
        if (addProgress) {
            mObserver = new DownloadChangeObserver();
        }
    }

    private class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver() {
            super(mHandler);
        }

        public void register() {
            // Passing true also fires for every row beneath the downloads URI, so changes to other
            // downloads trigger a query as well.
            mContext.getContentResolver().registerContentObserver(CONTENT_URI, true, this);
        }

        public void unRegister() {
            mContext.getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateStatus();
        }

    }

    public Downloader setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // On API level 10 or lower, String.replace rewrites every "https" in the URL, not only
            // the scheme.
            url = android.os.Build.VERSION.SDK_INT <= 10 ? url.replace("https", "http") : url;
            mUri = Uri.parse(url);
            mDestFile = new File(mDownDir, mUri.getLastPathSegment());
        }
        return this;
    }

    /**
     * Falls back to the cache directory when external storage is not mounted, though start refuses
     * to download in that case.
     */
    private static File getDownloadDir(Context context) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            return context.getCacheDir();
        }
    }

    public Downloader showProgressDialog(final FragmentActivity activity, String message) {
        return showProgressDialog(activity, message, ProgressDialog.STYLE_HORIZONTAL);
    }

    public Downloader showProgressDialog(final FragmentActivity activity, String message, int style) {
        mProgressDialog = LHBProgressDialog.build();
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(style);
        mProgressDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // stop returns how many downloads DownloadManager removed, so the toast appears
                // only if something was actually cancelled.
                if (stop() > 0) {
                    AppUtils.shortToast(activity.getApplicationContext(), R.string.download_cancelled);
                }
            }
        });
        // Back and outside taps do not close the dialog; only the cancel button or
        // dismissProgressDialog does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show(activity.getSupportFragmentManager());
        return this;
    }

    public Downloader setStatusChangedListener(Listener listener) {
        mListner = listener;
        return this;
    }

    public void start(FragmentActivity activity) {
        // Each early exit dismisses the dialog so a failed start does not leave it on screen.
        if (!Permissions.checkExtStoragePermission(activity)) {
            dismissProgressDialog();
            return;
        }
        if (mUri == null) {
            AppUtils.longToast(mContext.getApplicationContext(), R.string.download_url_error);
            dismissProgressDialog();
        } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AppUtils.longToast(mContext.getApplicationContext(), R.string.sdcard_not_ready);
            dismissProgressDialog();
        } else {
            if (!mDownDir.exists()) {
                mDownDir.mkdirs();
            }
            // Any earlier file at the same path is deleted before the new request is enqueued.
            if (mDestFile.exists()) {
                mDestFile.delete();
            }
            execDownload();
        }
    }

    private void execDownload() {
        try {
            DownloadManager.Request request = new DownloadManager.Request(mUri);
            request.setDestinationUri(Uri.fromFile(mDestFile));
            request.setTitle(mDestFile.getName());
            request.setDescription(mContext.getString(R.string.downloading));
            request.setVisibleInDownloadsUi(false);
            // enqueue returns the id that every later query, removal and completion check relies
            // on.
            mId = mDm.enqueue(request);
            if (mObserver != null) {
                mObserver.register();
            }
            // Stored after enqueue; if enqueue throws, the previous id stays in preferences.
            PrefUtil.get(mContext).setLong(DownloadManager.EXTRA_DOWNLOAD_ID, mId);
        } catch (Exception e) {
            dismissProgressDialog();
            String err = "下载异常,url:" + mUri.getPath() + ",e:" + e.toString();
            AppUtils.longToast(mContext.getApplicationContext(), err);
            MobclickAgent.reportError(mContext, err);
            e.printStackTrace();
        }
        // Runs whether or not the enqueue succeeded, so the logged id may be the previous one.
        MyLog.d(this, "start：download mId：" + mId + "url:" + mUri.getPath());
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    public File getDestFile() {
        return mDestFile;
    }

    /**
     * Replaces the name derived by setUrl; calling setUrl afterwards overwrites it again, so this
     * must come second.
     */
    public void setFileName(String name) {
        mDestFile = new File(mDownDir, name);
    }

    public int stop() {
        final int id = mDm.remove(mId);
        // After removal the query usually finds no row, so the listener gets the default array:
        // zero bytes, zero total, status 0 and ERROR_UNKNOWN.
        updateStatus();
        if (mObserver != null) {
            mObserver.unRegister();
        }
        return id;
    }

    public void updateStatus() {
        mHandler.sendMessage(mHandler.obtainMessage(0, getBytesAndStatus(mId)));
    }

    private int[] getBytesAndStatus(long downloadId) {
        // Defaults are returned unchanged when no row matches the id.
        int[] bytesAndStatus = new int[]{
                0, 0, 0, DownloadManager.ERROR_UNKNOWN};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mDm.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // total size is negative while still unknown
                bytesAndStatus[1] = bytesAndStatus[1] >= 0 ? bytesAndStatus[1] : 0;
                bytesAndStatus[2] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                bytesAndStatus[3] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    public void onStop() {
        mCompleteReceiver.unRegister();
        if (mObserver != null) {
            mObserver.unRegister();
        }
    }

    /**
     * Re-attaches the observer only while the download is pending, running or paused, then pushes
     * the current state immediately so the listener and dialog catch up.
     */
    public void onStart() {
        mCompleteReceiver.register();
        if (mObserver != null && isDownloading(getStatusById(mId))) {
            mObserver.register();
        }
        updateStatus();
    }

    public interface Listener {
        void onDownloadComplete(File downloadFile);

        /**
         * @param reason 错误原因，只有下载失败时才有
         */
        void onProgress(int status, int bytesSoFar, int totalSize, int reason);
    }

    /**
     * A missing row yields -1 from getInt, which counts as not downloading.
     */
    public boolean isDownloading(int status) {
        return status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING;
    }

    public boolean isDownloadSucessful() {
        return getStatusById(mId) == DownloadManager.STATUS_SUCCESSFUL;
    }

    private int getStatusById(long id) {
        return getInt(id, DownloadManager.COLUMN_STATUS);
    }

    /**
     * Returns -1 when the cursor is null or has no row for the id, and always closes the cursor.
     */
    private int getInt(long id, String columnName) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = null;
        int result = -1;
        try {
            c = mDm.query(query);
            if (c != null && c.moveToFirst()) {
                result = c.getInt(c.getColumnIndex(columnName));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
}

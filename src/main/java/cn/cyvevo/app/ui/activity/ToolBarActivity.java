package cn.cyvevo.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.ui.adapter.NetworkRetryListener;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.SharePlatformUtil;

import java.util.concurrent.TimeUnit;

/**
 * Base of the screens with a toolbar. setView wraps the screen's layout in a frame with the
 * toolbar, a loading overlay and a network-error overlay; screens that set their own content and
 * toolbar just skip it.
 */
public class ToolBarActivity extends BaseActivity {

    /**
     * The custom toolbar title, shown in place of the title once the toolbar exists.
     */
    protected TextView mCustomView;

    private boolean mShowShareMenu;
    private boolean mExitTips;
    private long mLastBackPressed;
    private View mNetExContainer;
    private NetworkRetryListener mRetryListener;
    private BroadcastReceiver mConnectivityReceiver;
    private boolean mNoConnectivity;

    public void setView(int layoutResId) {
        // This replaces any earlier content. The frame must hold the toolbar, content, progress,
        // network and retry ids looked up below.
        setContentView(R.layout.toolbar_activity_frame);
        ViewGroup content = (ViewGroup) findViewById(R.id.toolbar_frame_content);
        // The screen's layout goes under the overlays.
        content.addView(getLayoutInflater().inflate(layoutResId, content, false), 0);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hands the frame's loading overlay to the inherited progress field.
        mProgressContainer = findViewById(R.id.toolbar_frame_progress);
        mNetExContainer = findViewById(R.id.toolbar_frame_network);
        findViewById(R.id.toolbar_frame_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While offline, retry only shows a toast. The listener runs only after a
                // connectivity broadcast has reported a connection.
                if (mNoConnectivity) {
                    AppUtils.shortToast(ToolBarActivity.this, R.string.network_exception);
                } else if (mRetryListener != null) {
                    mRetryListener.onRetry();
                }
            }
        });
        // Applies a title view that was set before the toolbar existed.
        if (mCustomView != null) {
            setCustomView(mCustomView);
        }
    }

    /**
     * Puts the view in the toolbar in place of the title.
     */
    public void setCustomView(View view) {
        ActionBar bar = getSupportActionBar();
        bar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
    }

    /**
     * May be called before setView; the view is then shown once the toolbar exists.
     */
    public void setCustomTitleView(TextView view) {
        mCustomView = view;
        // Before setView there is no action bar, so the view is only stored until then.
        if (getSupportActionBar() != null) {
            setCustomView(view);
        }
    }

    public void showShareMenu(boolean show) {
        mShowShareMenu = show;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt through supportInvalidateOptionsMenu each time showShareMenu changes
        // the flag.
        if (mShowShareMenu) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.mnu_share, Menu.NONE, "")
                    .setIcon(R.drawable.ic_share), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Screens that share something of their own handle R.id.mnu_share themselves; elsewhere it
     * recommends the app.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnu_share) {
            SharePlatformUtil.recommendToFriend(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * When enabled, back first pops the fragment back stack, then leaves only on a second press
     * within 2 seconds.
     */
    public void enableExitTips(boolean enable) {
        mExitTips = enable;
    }

    @Override
    public void onBackPressed() {
        if (!mExitTips) {
            super.onBackPressed();
        } else if (!getSupportFragmentManager().popBackStackImmediate()) {
            // The first press, or one more than 2000 ms after the last warning, only warns and
            // restarts the window. mLastBackPressed starts at 0, so the very first press always
            // warns.
            if (System.currentTimeMillis() - mLastBackPressed > TimeUnit.SECONDS.toMillis(2)) {
                AppUtils.shortToast(getApplication(), R.string.click_again_exit);
                mLastBackPressed = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    /**
     * While enabled, the network-error overlay covers the screen whenever there is no
     * connection. Its retry button calls the retry listener once connected again.
     */
    public void setNetworkExceptionEnabled(boolean enabled) {
        // A receiver is registered only when none exists, so repeated enables never add a second
        // one, and disabling twice does nothing. The connectivity broadcast is sticky, so the
        // current state arrives right after registering.
        if (enabled && mConnectivityReceiver == null) {
            mConnectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if (mNetExContainer != null) {
                        mNetExContainer.setVisibility(mNoConnectivity ? View.VISIBLE : View.GONE);
                    }
                }
            };
            registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (!enabled && mConnectivityReceiver != null) {
            unregisterReceiver(mConnectivityReceiver);
            mConnectivityReceiver = null;
            // Clearing the flag lets retry reach the listener again.
            mNoConnectivity = false;
            if (mNetExContainer != null) {
                mNetExContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setNetworkRetryListner(NetworkRetryListener listener) {
        mRetryListener = listener;
    }

    @Override
    protected void onDestroy() {
        // Drops the connectivity receiver before the activity is destroyed, so it is not left
        // registered.
        setNetworkExceptionEnabled(false);
        super.onDestroy();
    }
}

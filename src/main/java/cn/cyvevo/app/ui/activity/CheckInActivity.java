/*
 * Shows one check-in result. onCreate reads the CheckIn parcelable from the starting intent, fills
 * the title, result line and prompt from it, then mounts LuckyStarFragment below. With no CheckIn
 * extra the screen toasts a read error and closes before any view is filled.
 */
package cn.cyvevo.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.CheckIn;
import cn.cyvevo.app.ui.fragment.LuckyStarFragment;
import cn.cyvevo.app.utils.AppUtils;

/**
 * The day's check-in result passed under CheckIn.TAG, above the lucky-star list.
 */
public class CheckInActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.checkin_activity);
        setTitle(R.string.checkin_title);
        CheckIn checkIn = getIntent().getParcelableExtra(CheckIn.TAG);
        if (checkIn == null) {
            AppUtils.shortToast(getApplicationContext(), R.string.error_read_data);
            finish();
            return;
        }
        ((TextView) findViewById(android.R.id.title)).setText(
                TextUtils.isEmpty(checkIn.title) ? getString(R.string.checkin_title) : checkIn.title);
        ((TextView) findViewById(android.R.id.text1)).setText(getString(R.string.checkin_result,
                checkIn.todayscore, checkIn.done, checkIn.remain, checkIn.award));
        ((TextView) findViewById(android.R.id.text2)).setText(checkIn.prompt);
        // Reached only when a CheckIn is present. An empty CheckIn title falls back to the
        // checkin_title string. The result line passes todayscore, done, remain and award to
        // checkin_result in that order.
        replaceFragment(new LuckyStarFragment(), R.id.fm_content, false);
    }
}

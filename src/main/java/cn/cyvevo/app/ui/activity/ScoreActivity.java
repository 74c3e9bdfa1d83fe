/*
 * Shows the user's score summary: avatar and name from the app's cached ExpData, plus the current
 * score and today's earned and consumed points fetched through api. The data is fetched again on
 * every onStart, and "--" style placeholders are shown until a successful reply arrives. The rows
 * also lead to a rotating-prize web page, the score mall and the score rule detail screen.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.UrlBuilder;
import cn.cyvevo.app.model.ExpData;
import cn.cyvevo.app.model.Scores;
import cn.cyvevo.app.utils.ActionRouter;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;

public class ScoreActivity extends ToolBarActivity implements View.OnClickListener {

    private TextView nameView;
    private NetworkImageView iconView;
    private TextView scoreView;
    private TextView tvScoreGetToday;
    private TextView tvScoreConsumeToday;
    private TextView scoreRules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.score_activity);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.score_mine);
        showShareMenu(true);
        findViewById(R.id.rl_rotate).setOnClickListener(this);
        findViewById(R.id.rl_guess).setOnClickListener(this);
        findViewById(R.id.rl_score_commerce).setOnClickListener(this);
        nameView = (TextView) findViewById(android.R.id.title);
        iconView = (NetworkImageView) findViewById(android.R.id.icon);
        scoreView = (TextView) findViewById(android.R.id.text2);
        tvScoreGetToday = (TextView) findViewById(R.id.tv_score_obtain_today);
        tvScoreConsumeToday = (TextView) findViewById(R.id.tv_score_consume_today);
        // Fills every score field with the placeholder string before any network reply arrives.
        displayScore(null);
        // rules
        scoreRules = (TextView) findViewById(R.id.tv_score_rule);
        // Sizes the rule icon to 18dp; at a density of 2.0 this gives 36px. setCompoundDrawables
        // draws using the bounds set here, so without them the icon would not get this size.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources()
                .getDisplayMetrics());
        Drawable drawable = getResources().getDrawable(R.drawable.ic_score_rule);
        drawable.setBounds(0, 0, pixels, pixels);
        scoreRules.setCompoundDrawables(drawable, null, null, null);
        scoreRules.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScoreActivity.this, ScoreDetailActivity.class));
            }
        });
    }

    /**
     * Runs on every onStart, so the avatar, name and scores refresh each time the screen becomes
     * visible again.
     */
    private void showData() {
        ExpData data = getApp().getExpData();
        iconView.setDefaultImageResId(R.drawable.ic_default);
        if (data != null) {
            iconView.setImageUrl(data.getHeadImageUrl(), api.getImageLoader());
            nameView.setText(data.name);
        }
        api.getScoreToday(new Response.Listener<Scores>() {

            @Override
            public void onResponse(Scores scores) {
                // On failure the server's errMsg is shown and the fields keep their previous
                // values.
                if (scores.success()) {
                    displayScore(scores);
                } else {
                    AppUtils.shortToast(ScoreActivity.this, scores.errMsg);
                }
            }
        });
    }

    private void displayScore(Scores scores) {
        String doubleMinues = getString(R.string.double_minues);
        // A null scores argument selects the placeholder for all three fields; otherwise the raw
        // numbers are shown.
        scoreView.setText(scores != null ? String.valueOf(scores.score) : doubleMinues);
        tvScoreGetToday.setText(StringUtils.getSpannable(this, R.style.LHBTextView_Big_White,
                R.string.score_obtain_today, scores != null ? String.valueOf(scores.score_get) : doubleMinues));
        tvScoreConsumeToday.setText(StringUtils.getSpannable(this, R.style.LHBTextView_Big_White,
                R.string.score_consume_today, scores != null ? String.valueOf(scores.score_consume) : doubleMinues));
    }

    @Override
    protected void onStart() {
        super.onStart();
        showData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests queued under Scores.TAG so no reply arrives after the views are gone.
        api.cancelAll(Scores.TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_rotate:
                // Appending the current time makes each URL distinct, so the page is not served
                // from a cache.
                AppUtils.browseWebPage(this, getString(R.string.score_rotate_title), UrlBuilder.URL_WEB_APP_X_DZPAN
                        + "?" + System.currentTimeMillis(), null);
                break;
            case R.id.rl_score_commerce:
                ActionRouter.from(this, ActionRouter.Module.SCOREMALL).action();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The result is set on every pause, so a caller that started this screen for a result
        // always gets RESULT_OK.
        setResult(RESULT_OK);
    }
}

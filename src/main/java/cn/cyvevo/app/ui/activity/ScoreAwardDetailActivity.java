/*
 * A screen that only inflates the score award detail layout and sets its title.
 */
package cn.cyvevo.app.ui.activity;

import android.os.Bundle;

import cn.cyvevo.app.R;

public class ScoreAwardDetailActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.score_award_detail_activity);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.score_award);
    }
}

/*
 * Hosts a single RecommendFragment in the window's content view, inside the toolbar activity's
 * layout.
 */
package cn.cyvevo.app.ui.activity;

import android.os.Bundle;

import cn.cyvevo.app.ui.fragment.RecommendFragment;

public class RecommendActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addFragment(new RecommendFragment(), android.R.id.content);
    }
}

package cn.cyvevo.app.ui.activity;

import android.os.Bundle;

import cn.cyvevo.app.R;
import cn.cyvevo.app.ui.fragment.SettingFragmentSupport;

/**
 * Settings hub; the about page replaces it in the same container.
 */
public class SettingActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies fm_content, the container that both the hub and the about page use.
        setView(R.layout.fm_content_activity);
        replaceFragment(SettingFragmentSupport.SettingFragment.newInstance(null), R.id.fm_content, false);
    }
}

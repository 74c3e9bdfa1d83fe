/*
 * Weex navigation screen that reads the "container_id" extra on creation and on every new intent,
 * and closes itself when that id is absent or zero.
 */
package cn.cyvevo.app.weex.activity;

import android.content.Intent;
import android.os.Bundle;

public class BrandMainActivity extends WeexNavActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishIfGoHome(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finishIfGoHome(intent);
    }

    private void finishIfGoHome(Intent intent) {
        // The value is stored in the inherited mContainerId field, so each new intent replaces the
        // container id.
        mContainerId = intent.getIntExtra("container_id", 0);
        if(mContainerId == 0) {
            finish();
        }
    }
}

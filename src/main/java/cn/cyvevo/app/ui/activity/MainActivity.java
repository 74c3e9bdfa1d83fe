/*
 * Generic host screen that shows a fragment under a toolbar. The static getIntent factory puts the
 * fragment's class name and a title into the intent, and initViews reads them back to create the
 * fragment and set the title. The title is written into a TextView in the layout, because the
 * action bar's own title is turned off. setupSearchView can swap the toolbar content for a search
 * bar whose click opens the search screen.
 */
package cn.cyvevo.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.ui.view.SearchDisplayView;
import cn.cyvevo.app.utils.IntentBuilder;

public class MainActivity extends ToolBarActivity {

    protected SearchDisplayView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
        }

        initViews();
    }

    /**
     * Inflates the search title layout and sets it as the action bar's centered custom view. A
     * click opens the search screen with the TaskKind value stored in the intent under its simple
     * class name, or 0 when that extra is absent.
     */
    public void setupSearchView() {
        final int flags = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE;
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        View titleRoot = getLayoutInflater().inflate(R.layout.main_drawer_title, null);
        searchView = (SearchDisplayView) titleRoot.findViewById(R.id.searchView);
        searchView.setDisplayHint(R.string.drawer_search_bar_tips);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Task.TaskKind taskKind = (Task.TaskKind) getIntent().getSerializableExtra(Task.TaskKind.class.getSimpleName());
                IntentBuilder.from(MainActivity.this).getSearchCourseIntent(0, taskKind != null ? taskKind.value : 0).startActivity();
            }
        });

        // Goes through the overridden setTitle, so it clears the layout's titleView rather than
        // the action bar title.
        setTitle("");

        final ActionBar bar = getSupportActionBar();
        if (null != bar) {
            bar.setCustomView(titleRoot, lp);
            // Turns on both the custom view and title bits; the next line turns the title off
            // again, leaving only the custom view showing.
            bar.setDisplayOptions(flags, flags);
            bar.setDisplayShowTitleEnabled(false);
        }
    }

    public SearchDisplayView getSearchView() {
        return searchView;
    }

    /**
     * Writes into R.id.titleView, because onCreate turned off the action bar title.
     */
    @Override
    public void setTitle(CharSequence title) {
        final TextView text = (TextView) findViewById(R.id.titleView);
        text.setText(title);
    }

    private void initViews() {
        // These keys are the ones getIntent writes, so both methods must stay in step.
        final String fname = getIntent().getStringExtra(Fragment.class.getName());
        final String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);

        if (!TextUtils.isEmpty(fname)) {
            final Fragment fragment = Fragment.instantiate(this, fname);
            replaceFragment(fragment, R.id.fl_main_content, false);
        }

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * Builds the intent initViews expects: a Fragment subclass name for Fragment.instantiate and
     * an optional title.
     */
    public static Intent getIntent(Context context, String fname, String title) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Fragment.class.getName(), fname);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return intent;
    }
}

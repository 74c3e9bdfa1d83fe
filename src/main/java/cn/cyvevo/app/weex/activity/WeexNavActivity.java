/*
 * Shows a Weex page, taken from the intent's data, under a toolbar whose title area and menu are
 * set by intent extras. onCreate lays out the screen and hands the container to the parent class
 * before calling showPage, so a finished render has a view to attach to. onNewIntent reuses
 * showPage for the same screen. showPage stores the flags, rebuilds the action bar, invalidates
 * the menu so onCreateOptionsMenu reads the new flags, then renders. Both the search bar and the
 * search menu item open the course search with the stored container and category ids.
 */
package cn.cyvevo.app.weex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvevo.app.R;
import cn.cyvevo.app.ui.view.SearchDisplayView;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.SharePlatformUtil;

/**
 * A Weex page (the intent's data) under a toolbar. The extras give the title, whether the page
 * can be searched (a search bar in place of the title, or a search button) and whether it has a
 * share button. A new intent shows its page in the same screen.
 */
public class WeexNavActivity extends SimpleWeexActivity {

    /**
     * Item id of the search button; it shares the switch in onOptionsItemSelected with
     * android.R.id.home and R.id.mnu_share, so it must differ from both.
     */
    private static final int MNU_SEARCH = 1;

    private boolean mSearchable;
    private boolean mSearchBar;
    private boolean mShowShare;
    private int mCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weex_nav_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContainer((ViewGroup) findViewById(R.id.weex_contain));
        showPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPage(intent);
    }

    private void showPage(Intent intent) {
        // A missing extra gives 0; both ids are passed on to the search intent in openSearch.
        mContainerId = intent.getIntExtra("container_id", 0);
        mCategoryId = intent.getIntExtra("categorylevel1_id", 0);
        mSearchable = intent.getBooleanExtra(IntentBuilder.SEARCHABLE, false);
        // SEARCHBAR counts only on a searchable page: SEARCHABLE false with SEARCHBAR true shows
        // neither the bar nor the menu button.
        mSearchBar = mSearchable && intent.getBooleanExtra(IntentBuilder.SEARCHBAR, false);
        mShowShare = intent.getBooleanExtra(IntentBuilder.SHOWSHARE, false);
        setTitle(intent.getStringExtra(Intent.EXTRA_TITLE));

        ActionBar bar = getSupportActionBar();
        if (mSearchBar) {
            // The bar is inflated anew for each intent that asks for it, and its click opens the
            // search; it takes no focus, so a tap does not start typing here.
            View titleRoot = getLayoutInflater().inflate(R.layout.main_drawer_title, null);
            SearchDisplayView searchView = (SearchDisplayView) titleRoot.findViewById(R.id.searchView);
            searchView.setFocusable(false);
            searchView.setHint(intent.getStringExtra(IntentBuilder.SEARCHHINT));
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearch();
                }
            });
            bar.setCustomView(titleRoot, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Set on every intent, so a later intent without the bar hides the old custom view and
        // brings the plain title back.
        bar.setDisplayShowCustomEnabled(mSearchBar);
        bar.setDisplayShowTitleEnabled(!mSearchBar);
        supportInvalidateOptionsMenu();

        // Without data, mUri stays as before and the previous page keeps showing.
        if (intent.getData() != null) {
            render(intent.getData());
        }
    }

    private void openSearch() {
        IntentBuilder.from(this).getSearchCourseIntent(mContainerId, mCategoryId).startActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // The menu button is only needed when the search bar is not already in the title.
        if (mSearchable && !mSearchBar) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MNU_SEARCH, Menu.NONE, R.string.search)
                    .setIcon(R.drawable.ic_search), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        if (mShowShare) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.mnu_share, Menu.NONE, "")
                    .setIcon(R.drawable.ic_share), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen instead of opening a parent.
                finish();
                return true;
            case MNU_SEARCH:
                openSearch();
                return true;
            case R.id.mnu_share:
                SharePlatformUtil.recommendToFriend(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

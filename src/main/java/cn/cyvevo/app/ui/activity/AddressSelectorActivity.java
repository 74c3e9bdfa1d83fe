package cn.cyvevo.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.Location;
import cn.cyvevo.app.ui.fragment.AddressSelectorFragment;

import java.util.ArrayList;

/**
 * Province, city and district picker. Each level is a fragment on the back stack, so back goes up
 * one level and drops the location picked there; the picked list goes back under Location.TAG.
 */
public class AddressSelectorActivity extends ToolBarActivity {

    private ArrayList<Location> mPicked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.fm_content_activity);
        setTitle(R.string.reg_area_invalid);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Level n is shown with n locations picked above it.
                int level = getSupportFragmentManager().getBackStackEntryCount();
                // For example, picking a province and then a city gives two picks at depth 2.
                // Going back to depth 1 drops the city and keeps the province.
                while (mPicked.size() > level) {
                    mPicked.remove(mPicked.size() - 1);
                }
            }
        });
        // The first level is not put on the back stack, so depth 0 means nothing has been picked.
        replaceFragment(AddressSelectorFragment.newInstance(0, new Location(0, "")), R.id.fm_content, false);
    }

    public void addLocation(Location l) {
        mPicked.add(l);
    }

    public void redirect(int level, Location parent) {
        // Each deeper level is pushed, so back returns to the level above it.
        replaceFragment(AddressSelectorFragment.newInstance(level, parent), R.id.fm_content, true);
    }

    public void setResultAndFinish() {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Location.TAG, mPicked));
        finish();
    }
}

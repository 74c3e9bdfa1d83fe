/*
 * Loads province, city or district locations from Api.getLocation, with an optional leading
 * default entry of id 0. mData mirrors the item adapter entry for entry, so a spinner position
 * maps back to a Location id once the prompt row at position 0 is allowed for. Each bind clears
 * both lists and bumps a generation counter so that late responses from an earlier bind are
 * dropped. mIsBinding stays true until the selection is set and the CallBack has run. Touching the
 * spinner hides the soft keyboard.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.Location;
import cn.cyvevo.app.utils.MyLog;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class LHBLocationSpinner extends LHBSpinner {

    /**
     * Spinner position of the selection; 1 is the first real item after the prompt row.
     */
    private int mSelectedIndex = 1;
    private List<Location> mData;
    private LHBApplication mApp;
    private boolean mIsBinding;
    private int mBindGeneration;

    public LHBLocationSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Returning false lets the Spinner's own touch handling run as well.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return false;
            }
        });
        mApp = (LHBApplication) getContext().getApplicationContext();
        mData = new ArrayList<>();
    }

    public int getSelectedValue() {
        // Subtracts the prompt row, so position 0 (nothing selected) gives -1 and returns 0.
        int index = getSelectedItemPosition() - 1;
        return mData != null && index >= 0 ? mData.get(index).id : 0;
    }

    public void bindProvinceData(final int selectedValue, boolean showDefault) {
        setData(0, -1, selectedValue, showDefault ? new Location(0, getContext().getString(
                R.string.spinner_province)) : null, null);
    }

    public void bindCityData(final int provinceId, final int selectedValue, boolean showDefault, CallBack callBack) {
        setData(1, provinceId, selectedValue, showDefault ? new Location(0, getContext().getString(
                R.string.spinner_city)) : null, callBack);
    }

    public void bindZoneData(final int cityId, final int selectedValue, boolean showDefault, CallBack callBack) {
        setData(2, cityId, selectedValue, showDefault ? new Location(0, getContext().getString(
                R.string.spinner_district)) : null, callBack);
    }

    public boolean isBinding() {
        return mIsBinding;
    }

    private void setData(int categoryLevel2Id, int id, final int selectedValue, Location defaultAll,
            final CallBack callBack) {
        MyLog.d(this, "setData categorylevel2_id: " + categoryLevel2Id + " id:" + id + " selectedValue:" + selectedValue);
        // Reset so that each bind computes its selection starting from position 1.
        mSelectedIndex = 1;
        // Captured by the response listener; any later bind changes mBindGeneration and makes this
        // response stale.
        final int generation = ++mBindGeneration;
        mData.clear();
        mAdapter.clear();
        mIsBinding = true;
        if (defaultAll != null) {
            mData.add(defaultAll);
            mAdapter.add(defaultAll.name);
        }
        // An id of 0 sends no request, so only the default entry, if any, is shown.
        if (id == 0) {
            setSelection(mSelectedIndex);
            mIsBinding = false;
            if (callBack != null) {
                callBack.onBindCompleted(LHBLocationSpinner.this);
            }
        } else {
            Api.get(mApp).getLocation(categoryLevel2Id, id, new Response.Listener<List<Location>>() {

                @Override
                public void onResponse(List<Location> data) {
                    if (generation != mBindGeneration) {
                        return;
                    }
                    mData.addAll(data);
                    for (int i = 0; i < data.size(); i++) {
                        mAdapter.add(data.get(i).name);
                    }
                    // The scan includes the default entry. With a default at index 0 and a match
                    // at index 3, the selection is 1 + 3 = 4, which lines up with the adapter
                    // shifted by one prompt row. With no match the selection stays at 1.
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).id == selectedValue) {
                            mSelectedIndex += i;
                            break;
                        }
                    }
                    setSelection(mSelectedIndex);
                    mIsBinding = false;
                    if (callBack != null) {
                        callBack.onBindCompleted(LHBLocationSpinner.this);
                    }
                }
            });
        }
    }

    public interface CallBack {
        void onBindCompleted(LHBLocationSpinner v);
    }

}

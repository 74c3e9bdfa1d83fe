/*
 * Base fragment offering title setters, fragment replacement inside a container, and typed access
 * to the application object. It obtains the Api instance in onViewCreated, so subclasses must call
 * super.onViewCreated before using api.
 */
package cn.cyvevo.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.cyvevo.app.LHBApplication;
import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;

public class BaseFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Public, shared and mutable array of colour resource ids, one per tab.
     */
    public static int[] TABS_COLOR_SELECED = {R.color.light_blue, R.color.pink, R.color.orange, R.color.light_green};
    
    /**
     * Null until onViewCreated runs.
     */
    public Api api;
    
    public void setTitle(int id) {
        getActivity().setTitle(id);
    }
    
    public void setTitle(String title) {
        getActivity().setTitle(title);
    }
    
    public int replaceFragment(Fragment fragment, int container) {
        return replaceFragment(fragment, container, true);
    }
    
    /**
     * commit() returns the back stack entry id when addToBackStack was called, otherwise a
     * negative number.
     */
    public int replaceFragment(Fragment fragment, int container, boolean addToBackstack) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(container, fragment);
        if (addToBackstack) {
            ft.addToBackStack(null);
        }
        return ft.commit();
    }
    
    public LHBApplication getApp() {
        // The cast requires the application class to be LHBApplication.
        return (LHBApplication)getContext().getApplicationContext();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        api = Api.get(getApp());
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
    }
    
    public void fillTestData() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

}

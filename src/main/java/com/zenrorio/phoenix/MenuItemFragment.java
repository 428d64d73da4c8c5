/*
 * Base for drawer menu fragments: it inflates a layout, installs its toolbar as the host's action
 * bar, and when the host is a DrawerActivity links a drawer toggle to that host's drawer. The host
 * must be an AppCompatActivity, because of the casts.
 */
package com.zenrorio.phoenix;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.zenrorio.smotritv.R;

public class MenuItemFragment extends Fragment {
    protected ActionBarDrawerToggle mDrawerToggle;
    protected Toolbar mToolbar;

    protected View setUpToolbarAndDrawer(LayoutInflater inflater, int layoutId, int toobarId, int titleResId) {
        // Inflated without a parent, so the caller returns this view itself from onCreateView.
        View rootView = inflater.inflate(layoutId, null);
        mToolbar = rootView.findViewById(toobarId);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleResId);
        if (getActivity() instanceof DrawerActivity) {
            mDrawerToggle = new ActionBarDrawerToggle(getActivity(), ((DrawerActivity) getActivity()).getDrawerLayout(), mToolbar, R.string.navigation_open, R.string.navigation_close);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            ((DrawerActivity) getActivity()).setDrawerToggle(mDrawerToggle);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncing on resume keeps the toolbar's drawer icon matched to the drawer's real open or
        // closed state.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }
}

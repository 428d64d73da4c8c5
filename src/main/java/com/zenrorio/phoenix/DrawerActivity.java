package com.zenrorio.phoenix;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

/**
 * This interface should be implemented by main activity of application and should contain link to Drawer layout.
 */

public interface DrawerActivity {
    DrawerLayout getDrawerLayout();
    void setDrawerToggle(ActionBarDrawerToggle drawerToggle);
}

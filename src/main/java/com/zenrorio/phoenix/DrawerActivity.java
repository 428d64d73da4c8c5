package com.zenrorio.phoenix;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;

/**
 * This interface should be implemented by main activity of application and should contain link to Drawer layout.
 */

public interface DrawerActivity {
    /**
     * Drawer layout the fragment's toolbar toggle is bound to.
     */
    DrawerLayout getDrawerLayout();
    /**
     * Receives the toggle whenever ChannelsFragment creates its view.
     */
    void setDrawerToggle(ActionBarDrawerToggle drawerToggle);
}

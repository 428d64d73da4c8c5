/*
 * Feeds a view pager a single page, a fresh FragmentConnection, titled with the
 * connecting-to-receiver string.
 */
package com.zenrorio.smotritv.channel_catalogue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenrorio.smotritv.FragmentConnection;
import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.RemoteControlApplication;

class ConnectAdapter extends FragmentStatePagerAdapter {
  // Single page shown while connecting to the receiver

  public ConnectAdapter(FragmentManager fm) {
    super(fm);
    }


  @Override
  public Fragment getItem(int position) {
    // Position is ignored because getCount is always 1; each call creates a new fragment.
    return (new FragmentConnection());
  }

  @Override
  public int getCount() {
    return 1;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return RemoteControlApplication.getInstance().getString(R.string.connecting_to_receiver);
  }

}

/*
 * Feeds a view pager a single page saying the search found nothing, carrying the search text last
 * set on the adapter into each new EmptySearchFragment.
 */
package com.zenrorio.smotritv.channel_catalogue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.RemoteControlApplication;

class EmptySearchResultAdapter extends FragmentStatePagerAdapter {
  // Adapter showed when there no search result
  // It just show text with refference to original search text string

  private String _searchString = "";

  public EmptySearchResultAdapter(FragmentManager fm) {
    super(fm);
  }

  public void setSearchString( String searchString) {
    _searchString = searchString;
  }

  @Override
  public Fragment getItem(int position) {
    EmptySearchFragment fr = new EmptySearchFragment();
    // The text is copied in before the fragment is returned, so a later setSearchString affects
    // only fragments built after it.
    fr.setSearchStr(_searchString);
    return fr;
  }

  @Override
  public int getCount() {
    return 1;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return RemoteControlApplication.getInstance().getString(R.string.channel_search_results);
  }
}

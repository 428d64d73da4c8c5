/*
 * Supplies a view pager with one channel-category page per CategoryArgs entry, creating each
 * page's fragment on demand in the shared view mode and wiring it to the channel-changed listener.
 * Entries are appended with add or addSearchResult, which differ only in the search-result flag,
 * and the page count and titles come straight from the list.
 */
package com.zenrorio.smotritv.channel_catalogue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenrorio.smotritv.receiver.Channel;

import java.util.ArrayList;

class CategoryAdapter extends FragmentStatePagerAdapter {
  // class-aggregator for CategoryArgs and their FragmentChannelsCategory childrens
  private ArrayList<CategoryArgs> _childrens;
  private FragmentChannelsCategory.ViewMode _viewMode;
  OnChannelChangedListener channelChangedListener;


  public CategoryAdapter(FragmentManager fm, FragmentChannelsCategory.ViewMode vm, OnChannelChangedListener chli) {
    super(fm);
    _childrens = new ArrayList<CategoryArgs>();
    _viewMode = vm;
    channelChangedListener =chli;

  }
  /**
   * Returns the live list, so changes the caller makes to it show up in the page count and pages.
   */
  public ArrayList<CategoryArgs> getItems(){
    return _childrens;
  }
  public void setItems(ArrayList<CategoryArgs> items){
    _childrens = items;
  }
  public void add(String category, ArrayList<Channel> channels) {
    _childrens.add(new CategoryArgs(category, channels,false));
  }
  public void addSearchResult(String category, ArrayList<Channel> channels) {
    _childrens.add(new CategoryArgs(category, channels,true));
  }
  @Override
  public Fragment getItem(int position) {

    // A new fragment is built on every call, so the listener has to be attached here each time.
    FragmentChannelsCategory fragment = _childrens.get(position).createFragment(_viewMode);
    fragment.setChannelChangedListener(channelChangedListener);

    return fragment;
  }

  @Override
  public int getCount() {
    return _childrens.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return _childrens.get(position)._title;
  }

}

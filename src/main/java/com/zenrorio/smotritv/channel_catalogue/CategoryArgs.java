/*
 * Holds one category's title, channel list and search-result flag, can travel through a Parcel,
 * and turns itself into a FragmentChannelsCategory whose argument Bundle carries those values plus
 * the chosen view mode.
 */
package com.zenrorio.smotritv.channel_catalogue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenrorio.smotritv.receiver.Channel;

import java.util.ArrayList;

class CategoryArgs implements Parcelable {
  public String _title;

  private ArrayList<Channel> _channels;
  private boolean _bSearchResults;

  public CategoryArgs(String category, ArrayList<Channel> channels,boolean bSearchResults) {
    _channels = channels;
    _title = category;
    _bSearchResults = bSearchResults;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(_title);
    dest.writeTypedList(_channels);
    dest.writeInt(_bSearchResults? 1: 0);
  }

  private CategoryArgs(Parcel src) {
    _title = src.readString();

    // readTypedList fills an existing list, so an empty one is created first.
    _channels = new ArrayList<Channel>();
    src.readTypedList(_channels, Channel.CREATOR);

    _bSearchResults = src.readInt() ==1;
  }

  public static final Parcelable.Creator<CategoryArgs> CREATOR =
      new Parcelable.Creator<CategoryArgs>() {
        public CategoryArgs createFromParcel(Parcel in) {
          return new CategoryArgs(in);
        }

        public CategoryArgs[] newArray(int size) {
          return new CategoryArgs[size];
        }
      };

  public FragmentChannelsCategory createFragment(FragmentChannelsCategory.ViewMode vM) {
    FragmentChannelsCategory view = new FragmentChannelsCategory();
    Bundle args = new Bundle();
    // The fragment reads these values back under the same string keys.
    args.putParcelableArrayList("arg_channels", _channels);
    args.putSerializable("arg_view_mode", vM);
    args.putString( "arg_category", _title );
    args.putBoolean( "arg_search_result", _bSearchResults );
    view.setArguments(args);
    return view;
  }

  public ArrayList<Channel> getChannels(){
    return _channels;
  }
}

/*
 * Shows a single no-results message whose wording depends on the search text passed in through
 * setSearchStr.
 */
package com.zenrorio.smotritv.channel_catalogue;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

public class EmptySearchFragment extends Fragment {

  /**
   * Not stored in the fragment arguments, so it lives only in this instance.
   */
  private String _searchString = "";

  public EmptySearchFragment() {
  }

  // setSearchStr should be called before the view is created
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_empty_search, container, false);
    TextView failedSearchTextView = (TextView)view.findViewById(R.id.failed_search_text_text);
    // An empty string, the default, selects the no-voice-results text; otherwise the search text
    // is put into the channel_search_no_results format string.
    if(_searchString.isEmpty())
      failedSearchTextView.setText(R.string.channel_search_no_voice_results);
    else
      failedSearchTextView.setText(String.format(getString(R.string.channel_search_no_results), _searchString));

    return view;
  }


  public void setSearchStr(String str) {
    this._searchString = str;
  }
}

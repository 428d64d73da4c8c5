/*
 * Binds a list of channels to item views inflated from a layout chosen by the caller, filling each
 * with the channel icon and name and highlighting the selected channel. The selection is a static
 * field, so setCurrentChannel on any instance changes the highlight every instance shows on its
 * next redraw. Item ids are simply positions.
 */
package com.zenrorio.smotritv.channel_catalogue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.smotritv.ChannelIconProvider;
import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.receiver.Channel;

import java.util.List;

public class ChannelViewAdapter  extends BaseAdapter {

  protected List<Channel> _channels;
  protected Context _context;
  protected final int _layoutId;
  /**
   * Static, so one selection is shared across every adapter instance.
   */
  protected static Channel _selectedChannel = null;

  public ChannelViewAdapter(Context context, List<Channel> channels, int layoutId) {
    super();

    this._context = context;
    this._channels = channels;
    this._layoutId = layoutId;

  }

  public Channel get(int position) {
    return _channels.get(position);
  }

  @Override
  public int getCount() {
    return _channels.size();
  }

  @Override
  public Object getItem(int position) {
    return _channels.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  private class ViewHolder{
    ImageView image;
    TextView text;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // Views are recycled: only a fresh view is inflated and given a ViewHolder tag, so later calls
    // skip the findViewById lookups.
    if (convertView == null) {
      LayoutInflater layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = layoutInflater.inflate(this._layoutId, parent, false);
      ChannelViewAdapter.ViewHolder viewHolder = new ChannelViewAdapter.ViewHolder();
      viewHolder.image = (ImageView)convertView.findViewById(R.id.channel_icon);
      viewHolder.text =(TextView)convertView.findViewById(R.id.channel_name);
      convertView.setTag(viewHolder);
    }

    ViewHolder viewHolder = (ViewHolder) convertView.getTag();

    Channel ch = get(position);

    ChannelIconProvider.getInstance().setImageIcon( viewHolder.image, ch);

    viewHolder.text.setText(ch.GetName());

    // The background is set in both branches because a recycled view may still carry the highlight
    // from the channel it showed before.
    if( ch.equals(_selectedChannel))
      convertView.setBackgroundResource(R.drawable.current_item);
    else
      convertView.setBackgroundResource(android.R.color.transparent);

    return convertView;
  }

  public void setCurrentChannel( Channel currentChannel){
    _selectedChannel = currentChannel;
  }

  public Channel getSelectedChannel(){
    return _selectedChannel;
  }
}

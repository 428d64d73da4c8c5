/*
 * Holds menu entries, each a text and an icon resource, and draws one row per entry. The row whose
 * text id equals the selected id is highlighted, and disabled positions are greyed out. Disabled
 * positions also report as not enabled, so the list ignores taps on them. The clicked position is
 * stored apart from the selected text id, and getClickedTextId maps it back to a text id.
 */
package com.zenrorio.smotritv;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends ArrayAdapter<MenuEntry>
{
	private Context _context;
	
	/**
	 * Static, so each new adapter overwrites this color with the one resolved from its own theme.
	 */
	private static int _itemSelectedColor;
	/**
	 * Also static, so disabled positions are shared by every adapter instance.
	 */
	private static List<Integer> _disableItems = new ArrayList<Integer>();
	private int _clickedItem = -1;
	private int _selectedTextId = -1;
	
	public MainMenuAdapter(Context context, int resource) 
	{
		super(context, resource);
		_context = context;
		
		TypedValue value = new TypedValue();
        _context.getTheme().resolveAttribute(R.attr.mainMenuSelectedColor, value, true);
        _itemSelectedColor = value.data;
	}
	
	public int addMenu(int textId, int imageId)
	{
		// The new entry's index is the count before appending, e.g. with three entries the fourth
		// gets 3.
		int id = getCount();
		add(new MenuEntry(textId, imageId));
		return id;
	}
	
	public int getMenuTextID(int position)
	{
		if (position >= getCount())
			return -1;
		
		MenuEntry entry = this.getItem(position);
		return entry.TextId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
	    if (view == null) 
	    {
	        // The context must be a MainActivity, or this cast throws.
	        LayoutInflater vi = ((MainActivity)_context).getLayoutInflater();
	        view = vi.inflate(R.layout.menu_item, parent, false);
	    }
	    
	    MenuEntry item = this.getItem(position);
	    
	    //Set title
	    TextView text_view = (TextView) view.findViewById(R.id.menu_item_name);
	    text_view.setText(item.TextId);
	    if(_disableItems.contains(new Integer(position)))
	    	text_view.setTextColor(_context.getResources().getColor(android.R.color.tab_indicator_text));

	    //Set icon
	    ImageView image_view = (ImageView) view.findViewById(R.id.menu_item_image);
	    image_view.setImageResource(item.ImageId);

	    //Set background to current item
	    if(item.TextId == _selectedTextId)
	    	view.setBackgroundColor(_itemSelectedColor);
	    else if(_disableItems.contains(new Integer(position)))
	    	view.setBackgroundResource(android.R.color.darker_gray);
	    else
	    	view.setBackgroundResource(android.R.color.transparent);

		return view;
	}
	
	public int getClickedTextId()
	{
		if (_clickedItem != -1)
		{
			return getMenuTextID(_clickedItem);
		}
		return -1;
	}
	public int getSelectedId()
	{
		return _selectedTextId;
	}
	
	public void setSelectedId(int id)
	{
		// Rows are redrawn only when the selected id actually changes.
		if(_selectedTextId != id)
		{
			_selectedTextId = id;
			notifyDataSetChanged();
		}
	}
	
	public void setClickedItem(int position)
	{
		_clickedItem = position;
	}
	public int getClickedItem()
	{
		return _clickedItem;
	}

	public void setItemDisabled(int position, boolean isDisable)
	{
		// Disabling a position twice stores it twice, and one enable call then removes only one
		// copy.
		if(isDisable)
			_disableItems.add(Integer.valueOf(position));
		else
			_disableItems.remove(new Integer(position));
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
	  // Returning false makes the list ask isEnabled for each position.
	  return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return !_disableItems.contains(new Integer(position));
	}
}

/*
 * Pairs a menu item's text resource id with its icon resource id.
 */
package com.zenrorio.smotritv;

class MenuEntry
{
	public int TextId; 
	public int ImageId;
	
	public MenuEntry(int textID, int imageID)
	{
		TextId = textID;
		ImageId = imageID;
	}
}

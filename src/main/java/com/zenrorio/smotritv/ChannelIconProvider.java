/*
 * Copies the bundled icons.zip asset into the app cache directory once, reads a JSON index from
 * inside that archive, and serves channel logos with background colours for display. The
 * constructor's order matters: createCacheFile must set _iconsPath before loadChannelNameToFileMap
 * opens the archive through getZipFile. The index fills _iconsCache with entries whose bitmaps are
 * null, and getIconByName decodes each bitmap from the archive the first time it is asked for.
 * Channel names are reduced to an alias by stripping a "(+N)" suffix and spaces, and any name or
 * file that cannot be resolved falls back to the default_s drawable.
 */
package com.zenrorio.smotritv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.zenrorio.smotritv.receiver.Channel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ChannelIconProvider {
    private static final String TAG = "CHANNEL_ICON_PROVIDER";
	protected static final String _iconsArchFile ="icons.zip"; 
	protected static final String _jsonDescriptionFile = "icons/icons.json";
	protected static final String _archSubFolder = "icons/";
	/**
	 * Keyed by alias; an entry whose _bitmap is null is listed in the index but not yet decoded.
	 */
	protected HashMap<String,IconEntry> _iconsCache = new HashMap<String,IconEntry>();

	private ZipResourceFile _zipFile;
	private String _iconsPath;

	public static class SingletonHolder {
		public static final ChannelIconProvider HOLDER_INSTANCE = new ChannelIconProvider();
	}

	/**
	 * The holder class is initialised on first access, and the JVM runs class initialisation only
	 * once, so the shared instance is built lazily on the first call.
	 */
	public static ChannelIconProvider getInstance() {
		return SingletonHolder.HOLDER_INSTANCE;
	}

	public ChannelIconProvider() {
		createCacheFile(RemoteControlApplication.getContext(), _iconsArchFile);
		loadChannelNameToFileMap( _jsonDescriptionFile );
	}

	private ZipResourceFile getZipFile() throws IOException
	{
		if (_zipFile == null)
		{
			_zipFile = new ZipResourceFile(_iconsPath);
		}
		return _zipFile;
	}
	
	protected InputStream getFileFromZip( String innerPath ) throws IOException
	{
		InputStream result = getZipFile().getInputStream(innerPath);
		if (result == null)
		{
			throw (new IOException("File not found"));
		}
		return result;
	}
	
	protected IconEntry getBitmapByAlias(String alias) 
	{
		return ( _iconsCache.containsKey(alias) ) ? _iconsCache.get(alias) : null;
	}

	/**
	 * Synchronized so that lazy decoding and writes to _iconsCache from different threads do not
	 * interleave.
	 */
	protected synchronized IconProperty getIconByName( String channelName )
	{
		// The regex strips only a single digit, so "Sport 1 (+3)" becomes "Sport1", while "(+12)"
		// is left in place; the result must match a key of the JSON index.
		String alias = channelName.replaceAll("\\(\\+\\d\\)", "").replaceAll(" ", "");
		IconProperty result = getBitmapByAlias(alias);
		// For an unknown alias, a fresh default icon with colour 0 is returned; it is not cached,
		// so it is decoded again on every call.
		if ( result == null ) {
			result = new IconProperty( BitmapFactory.decodeResource(RemoteControlApplication.getContext().getResources(), R.drawable.default_s),0 );
		} else if (result._bitmap == null) {
			String filename = convertAliasToPath(alias);
			if (isIconExist(filename)) {
				try {
					result._bitmap = BitmapFactory.decodeStream( getFileFromZip(filename) );
				} catch (Exception e) {
					Log.d(TAG, "Failed to load icon", e);
				}
			} 

			if (result._bitmap != null)
			{
				if ( _iconsCache.containsKey(alias) ) {
					_iconsCache.get(alias)._bitmap = result._bitmap;
				} else {
					_iconsCache.put(alias, new IconEntry(filename, result._bitmap, 0));
				}
			} else {
				// The fallback is stored on the cached entry as well, so later calls see a
				// non-null bitmap and do not try the archive again.
				result._bitmap = BitmapFactory.decodeResource(RemoteControlApplication.getContext().getResources(), R.drawable.default_s);
			}
		}

		return result;
	};

	public void setImageIconByName(ImageView img, String channelName )
	{
		IconProperty result = getIconByName(channelName);
		img.setImageBitmap(result._bitmap);
		img.setBackgroundColor(result._color);
	}

	public void setImageIcon(ImageView img, Channel ch)
	{
		setImageIconByName( img, ch.GetName() );
	}

	public IconProperty getImageIcon(Channel ch)
	{
		return getIconByName( ch.GetName() );
	}
	
	protected String convertAliasToPath(String alias)
	{
		String iconFileName = mapChannelNameToLogoFile(alias);
		String result = _archSubFolder + iconFileName;
		return result;
	}

	protected String mapChannelNameToLogoFile(String channelName)
	{
		// An alias missing from the index yields "", which makes convertAliasToPath return just
		// "icons/".
		return !_iconsCache.containsKey(channelName) ? "" : _iconsCache.get(channelName).path;
	}

	public class IconProperty 
	{
		public Bitmap _bitmap;
		public int _color;

		public IconProperty(Bitmap bmp, int clr)
		{
			_bitmap = bmp;
			_color = clr;
		}
	}

	class IconEntry extends IconProperty{
		public final String path;

		public IconEntry(String _path, Bitmap bmp, int color)
		{
			super(bmp, color);
			path = _path;
		}
	}

	protected void loadChannelNameToFileMap( String innerPath )
	{
		try
		{
			InputStream is = getFileFromZip(innerPath);
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			String json = new String(buffer, "UTF-8");

			// The index is cleared before parsing; if parsing fails part way, the entries put so
			// far remain and the error is only logged.
			_iconsCache.clear();

			JSONObject reader = new JSONObject(json);
			Iterator<?> keys = reader.keys();
            while( keys.hasNext() ){
	            String key = (String)keys.next();
	            JSONObject icon = reader.getJSONObject(key);
	            String source = icon.getString("source");
	            String scolor = icon.getString("color");
	            // If the colour string cannot be parsed, the colour stays 0 and the entry is still
	            // added.
	            int color = 0;
	            try
	            {
	            	color = Color.parseColor(scolor);
	            } catch (Exception e) {
	            	Log.e( TAG, "Failed to parse color " + scolor + " for channel " + source );
	            }
	            _iconsCache.put(key, new IconEntry(source, null, color));
			}
		}
		catch (Exception e)
		{
			Log.e( TAG, "loadChannelNameToFileMap", e );
		}
	}

	protected boolean isIconExist( String innerPath )
	{
		boolean result = true;
		try
		{
			// Any exception, such as an unreadable archive, is reported as the icon not existing.
			result = getZipFile().getAssetFileDescriptor(innerPath) != null;
		}
		catch (Exception e)
		{
			result = false;
		}

		return result;
	}

	private boolean createCacheFile(Context context, String FilePath) {
		File file = new File(context.getCacheDir(), FilePath);
		_iconsPath = file.getAbsolutePath();

		boolean result = true;

		// The asset is copied only when no cached file exists, so an existing cache file is reused
		// as it is.
		if (!file.exists()) {
			try {
				InputStream is = context.getAssets().open(FilePath);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fos.close();
				is.close();
			}
			catch (Exception e) {
				result = false;
				Log.e( TAG, "Failed to place zip into cache", e );
			}
		}
		return result;
	}
}

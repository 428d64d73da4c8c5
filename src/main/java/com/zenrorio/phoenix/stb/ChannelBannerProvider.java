/*
 * Maps channel and category names to banner images bundled in the app's assets and drawables. The
 * constructor reads icons.json twice: once into _iconsCache, with a source file and a color per
 * lowercased key, and once into _channelsCache, with a source per key as written. It also converts
 * the 125 by 70 dp banner size to pixels and reads icons_categories.json into _categoriesCache.
 * getIconByName normalizes a name, looks it up in _iconsCache and decodes the asset downsampled to
 * the banner size. It falls back to the default banner or the radio banner drawable. One shared
 * instance is reached through getInstance.
 */
package com.zenrorio.phoenix.stb;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.smotritv.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ChannelBannerProvider {

    private static final String TAG = "CHANNEL_ICON_PROVIDER";
    private static final String _androidAssets = "file:///android_asset/";
    /**
     * Folder under the assets root that holds banner files; convertAliasToPath prefixes it, so a
     * path equal to just this folder means the alias had no entry.
     */
    protected static final String _archSubFolder = "banners/";
    protected static final String _jsonDescriptionFile = "icons.json";
    private static final String _jsonCategoryDescriptionFile = "icons_categories.json";
    /**
     * Joined with a category alias to form a drawable resource name.
     */
    private final String IC_CATEGORY_DEFAULT_PREFIX = "ic_category_";
    /**
     * Cache record whose path is the file name below banners/ from the JSON source field; entries
     * built from JSON start with a null bitmap.
     */
    class IconEntry extends IconProperty {
        public final String path;

        public IconEntry(String path, Bitmap icon, int backgroundColor) {
            super( icon, backgroundColor);
            this.path = path;
        }
    }
    /**
     * Category key to alias, filled from icons_categories.json.
     */
    private HashMap<String, String> _categoriesCache = new HashMap<>();
    /**
     * Channel key, as written in icons.json, to banner file name; read by getBitmapForChannel.
     */
    private HashMap<String, String> _channelsCache = new HashMap<>();
    /**
     * Lowercased channel key to IconEntry; read by getIconByName, isDefaultBanner and
     * mapChannelNameToLogoFile.
     */
    protected HashMap<String, IconEntry> _iconsCache = new HashMap<>();

    /**
     * Banner size in pixels, set in the constructor from 125 by 70 dp; at density 2.0 this is 250
     * by 140.
     */
    int widthPx;
    int heightPx;

    public ChannelBannerProvider() {

        // A read or parse error here is logged and stops filling, so names not yet added fall back
        // to a default banner.
        loadChannelNameToFileMap(_jsonDescriptionFile);

        Resources r = App.getContext().getResources();
         widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, r.getDisplayMetrics());
         heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());

        loadChannelNamesToFileMap();
        loadCategoryNamesToFileMap();
    }

    public int getBitmapForCategory(String categoryName) {
        // Spaces are stripped but case is kept, so "Kids Movies" is looked up as "KidsMovies".
        String alias = _categoriesCache.get(categoryName.replaceAll(" ", ""));
        String resName = IC_CATEGORY_DEFAULT_PREFIX + alias;
        // getIdentifier yields 0 when no drawable has that name, and that 0 is returned as is.
        int id = App.getContext().getResources().getIdentifier(resName, "drawable", App.getContext().getPackageName());
        Log.d(TAG, "getBitmapForCategory: " + resName + " id: " + id);

        return id;
    }

    public static ChannelBannerProvider getInstance() {
        // The holder class is initialized on first access, which creates the instance once.
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private void loadChannelNamesToFileMap() {
        try {
            // Clearing first lets a reload replace the map; an exception ends the loop and keeps
            // entries added so far.
            _channelsCache.clear();

            String data = loadJSONFromAsset(_jsonDescriptionFile);
            JSONObject json = new JSONObject(data);
            Iterator<?> i = json.keys();
            while (i.hasNext()) {
                String channel = (String) i.next();
                JSONObject channelConfig = json.getJSONObject(channel);

                String source = channelConfig.getString("source");
                _channelsCache.put(channel, source);
            }

        } catch (Exception e) {
            Log.e(TAG, "loadChannelNameToFileMap", e);
        }
    }

    /**
     * Reads the whole asset with one read sized by available() and decodes it as UTF-8; returns
     * null when opening or reading throws IOException.
     */
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {

            InputStream is = App.getInstance().getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    private void loadCategoryNamesToFileMap() {
        try {
            _categoriesCache.clear();

            // When the asset is missing, data is null, the JSONObject constructor throws and the
            // catch logs it.
            String data = loadJSONFromAsset(_jsonCategoryDescriptionFile);
            JSONObject json = new JSONObject(data);
            Iterator<?> i = json.keys();
            while (i.hasNext()) {
                String channel = (String) i.next();
                JSONObject channelConfig = json.getJSONObject(channel);

                String source = channelConfig.getString("source");
                _categoriesCache.put(channel, source);
            }

        } catch (Exception e) {
            Log.e(TAG, "loadCategoryNamesToFileMap", e);
        }
    }


    public Uri getBitmapForChannel(Channel channel) {

        // For example, "Sport 1" becomes "sport1".
        String alias = channel.getName().replaceAll(" ", "").toLowerCase();
        return Uri.parse(_androidAssets + _archSubFolder + _channelsCache.get(alias));
    }


    /**
     * Expects an already normalized alias; returns null when it has no entry.
     */
    protected IconEntry getBitmapByAlias(String alias) {
        if (_iconsCache.containsKey(alias)) {
            return _iconsCache.get(alias);
        } else {
            return null;
        }
    }

    protected synchronized IconProperty getIconByName(String channelName, int width, int height, boolean isRadio) {
        //remove (+\d)
        String alias = channelName.replaceAll("\\(\\+\\d\\)", "");
        //to lower case
        alias = alias.toLowerCase();
        //remove space
        alias = alias.replaceAll(" ", "");

        // Normalization example: "News 24 (+2)" loses "(+2)", is lowercased and loses its spaces,
        // giving "news24". Only a single digit after the plus sign is removed.
        IconEntry e = getBitmapByAlias(alias);

        // Names absent from icons.json get a default banner with color 0.
        if (e == null) {
            //channel not found
            Bitmap result = isRadio ? getDefaultRadioBitmap() : getDefaultBitmap();
            return new IconProperty(result, 0);
        }
        else {
            Bitmap result = e._bitmap;
            //channel found, bitmap not set yet
            if (result == null) {
                // An exception during decoding is logged and handled like a null result, so the
                // default banner is used.
                String fileName = convertAliasToPath(alias);
                try {
                    result = decodeStreamFromFile(fileName, width, height);
                } catch (Exception ex) {
                    Log.d(TAG, "Failed to load icon", ex);
                }
                //fall back to the default banner if the icon could not be decoded
                if (result == null) {
                    result = isRadio ? getDefaultRadioBitmap() : getDefaultBitmap();
                }
            }

            // The decoded bitmap is not stored in e, so each call for the same name decodes the
            // asset again.
            return new IconProperty(result, 0);
        }
    }

    /**
     * Both defaults are decoded from drawables at the banner pixel size on every call.
     */
    public synchronized Bitmap getDefaultBitmap(){
        return decodeSampledBitmapFromResource(App.getContext().getResources(), R.drawable.default_banner, widthPx, heightPx);
    }
    public synchronized Bitmap getDefaultRadioBitmap(){
        return decodeSampledBitmapFromResource(App.getContext().getResources(), R.drawable.default_banner_radio, widthPx, heightPx);
    }


    /**
     * Decodes in two passes over two separate streams. The first pass reads only the bounds and
     * the second decodes pixels at the computed sample size. Returns null if the second open or
     * the decode fails.
     */
    public Bitmap decodeStreamFromFile(String assetPath, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // With this flag set, decodeStream fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;

        try {
            InputStream stream = App.getInstance().getAssets().open(assetPath);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap imgFile = null;
        try {
            InputStream stream = App.getInstance().getAssets().open(assetPath);
            imgFile = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imgFile;
    }


    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        Log.d(TAG, "width = " + reqWidth + "  height = " + reqHeight);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Finds the largest power of two that keeps both halved dimensions at or above the request.
     * For a 500x280 image and a 125x70 request, the halves are 250 and 140. Size 1 passes, giving
     * 2; size 2 passes (125, 70), giving 4; size 4 fails (62, 35). The result is 4, so the image
     * decodes to 125x70.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images no larger than the request in either dimension decode at full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    public void setImageIconByName(ImageView view, String channelName, boolean isRadio) {
        // Falls back to the default banner when the name is unknown or its asset cannot be
        // decoded.
        IconProperty icon = getIconByName(channelName, widthPx, heightPx,isRadio);
        view.setImageBitmap(icon._bitmap);
    }

    public Bitmap getBannerBitmap(Channel ch) {
        // getIconByName lowercases again itself, so this lowercasing does not change the lookup.
        return getIconByName(ch.getName().toLowerCase(), widthPx, heightPx,ch.isRadio())._bitmap;
    }

    public  void setImageIcon(ImageView view,  Channel ch) {
        setImageIconByName(view, ch.getName(), ch.isRadio());
    }


    /**
     * True when the alias has no entry, because convertAliasToPath then returns just the folder.
     * No lowercasing is done here, so the name must already match the lowercased key.
     */
    public boolean isDefaultBanner(String channelName){
        String alias = channelName.replaceAll("\\(\\+\\d\\)", "");
        alias = alias.replaceAll(" ", "");

        return convertAliasToPath(alias).equals(_archSubFolder);
    }



    protected String convertAliasToPath(String alias) {
        //find entry
        String fileName = mapChannelNameToLogoFile(alias);
        //compose path
        return _archSubFolder + fileName;
    }

    /**
     * Returns an empty string for unknown aliases, so the path built from it ends at the folder.
     */
    protected String mapChannelNameToLogoFile(String alias) {
        if (!_iconsCache.containsKey(alias)) {
            return "";
        }
        return _iconsCache.get(alias).path;
    }


    /**
     * Each key is lowercased and mapped to its source file and parsed color, with no bitmap. A
     * missing source or color field throws and ends loading, keeping earlier entries.
     */
    protected  void loadChannelNameToFileMap(String jsonPath) {

        String json = null;
        try {

            InputStream is = App.getInstance().getAssets().open(jsonPath);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
            // Cleared only after the file has been read, so an unreadable file leaves the earlier
            // contents in place.
            _iconsCache.clear();
            JSONObject logo = new JSONObject(json);
            Iterator<?> i = logo.keys();
            while (i.hasNext()) {
                String key = (String) i.next();
                JSONObject bitmapDescr = logo.getJSONObject(key);
                String source = bitmapDescr.getString("source");
                String color = bitmapDescr.getString("color");
                int valColor = 0;
                try {
                    // An unparseable value is logged and the color stays 0.
                    valColor = Color.parseColor(color);
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to parse color " + color + " for channel " + source);
                }
                _iconsCache.put(key.toLowerCase(), new IconEntry(source, null, valColor));
            }


        } catch (Exception e) {
            Log.e(TAG, "loadChannelNameToFileMap", e);
        }

    }



    /**
     * Bitmap and background color pair returned by getIconByName; both fields are public and
     * mutable.
     */
    public class IconProperty {
        public int _color;
        public Bitmap _bitmap;

        public IconProperty(Bitmap bm, int col) {
            _bitmap = bm;
            _color = col;
        }
    }


    public static class SingletonHolder {
        public static final ChannelBannerProvider HOLDER_INSTANCE = new ChannelBannerProvider();

    }

}

/*
 * Holds the authority and content URIs that ReceiverContentProvider matches: all EPG rows, EPG
 * rows still running, and inserts. The URIs use TAG constants declared after them; these are
 * compile-time string constants, so their values are already set.
 */
package com.zenrorio.phoenix.stb.provider;

import android.net.Uri;

public final class ContentContract {
    public static final String PROVIDER_NAME = "com.zenrorio.phoenix.stb.provider.ReceiverContentProvider";
    public static final String BASE_URL = "content://" + PROVIDER_NAME;
    public static final Uri EPG_ALL_URI = Uri.parse(BASE_URL + "/" + ContentContract.TAG_EPG_ALL);
    public static final String TAG_EPG_ALL = "epg_all";

    public static final Uri EPG_TIME_URI = Uri.parse(BASE_URL + "/" + ContentContract.TAG_EPG_TIME);
    public static final String TAG_EPG_TIME = "epg_time";

    public static final Uri INSERT_EPG_URI = Uri.parse(BASE_URL+ "/" + ContentContract.TAG_EPG_INSERT);
    public static final String TAG_EPG_INSERT = "epg_insert";


}

/*
 * Finds channels for spoken query words, using an alias table as well as direct name matching. The
 * constructor loads an XML resource in which each alias element maps its lower-cased first
 * attribute to the name of the enclosing channel element. For each query word, the array overloads
 * add an alias group when the word is a known alias, then a direct-match group, both labelled with
 * the lower-cased word. Matching is delegated to the channel provider or done here as a
 * case-insensitive substring test over a given list, optionally filtered by streaming mode.
 */
package com.zenrorio.phoenix;

import android.util.Log;

import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class ChannelVoiceSuggestion {
    public static final String TAG = "ChannelVoiceSuggest";
    /**
     * Maps each alias to channel names; an alias listed under several channels collects all of
     * them.
     */
    private HashMap<String,ArrayList<String>> _strings = new HashMap<>();

    public class ChannelGroup {
        public String _name;
        public ArrayList<Channel> _elements;

        public ChannelGroup(String name, ArrayList<Channel> elements) {
            _name = name;
            _elements = elements;
        }
    }

    IChannelsProvider channelsProvider;


    public ChannelVoiceSuggestion(IChannelsProvider provider) {
        channelsProvider = provider;
        loadAlias();
    }

    /**
     * Reads the first attribute of each tag whatever its name. An alias that appears before any
     * channel tag maps to "". On an exception the map keeps the entries parsed so far.
     */
    private void loadAlias() {
        _strings.clear();

        try {
            XmlPullParser xrp = App.getInstance().getResources().getXml(R.xml.channel_name_alias);
            String CurrentChannel = "";
            while (xrp.getEventType() != XmlPullParser.END_DOCUMENT){
                if (xrp.getEventType() == XmlPullParser.START_TAG) {
                    if (xrp.getName().equals("channel")) {
                        CurrentChannel = xrp.getAttributeValue(0).toLowerCase();
                    } else if (xrp.getName().equals("alias")) {
                        final String key = xrp.getAttributeValue(0).toLowerCase();
                        ArrayList<String> sArray;
                        if (!_strings.containsKey(key)) {
                            sArray = new ArrayList<>();
                            _strings.put(key, sArray);
                        } else {
                            sArray = _strings.get(key);
                        }
                        sArray.add(CurrentChannel);
                    }
                }
                xrp.next();
            }
        }catch(Exception e){
            Log.d(TAG,"Request failed", e);
        }
    }
    /**
     * Each word yields one or two groups, and a group may be empty. For example, a word that is an
     * alias yields the alias group followed by the direct-name group.
     */
    public ArrayList<ChannelGroup> findChannels(String[] queryText, StreamingMode forStreamingMode){
        ArrayList<ChannelGroup> result = new ArrayList<>();

        for (String query : queryText) {
            query = query.toLowerCase();
            final ArrayList<String> alias = _strings.get(query);
            if (alias != null) {
                ArrayList<Channel> a_group = new ArrayList<>();
                for (String tmp : alias) {
                    a_group.addAll(findChannels(tmp, forStreamingMode));
                }

                result.add(new ChannelGroup(query, a_group));
            }
            // The direct-match group is added even when it is empty.
            ChannelGroup res = new ChannelGroup(query, findChannels(query, forStreamingMode));
            result.add(res);
        }

        return result;
    }

    /**
     * Same grouping as the provider-based overload, but matches only within fromChannels.
     */
    public ArrayList<ChannelGroup> findChannels(String[] queryText, List<Channel> fromChannels, StreamingMode forStreamingMode){
        ArrayList<ChannelGroup> result = new ArrayList<>();

        for (String query : queryText) {
            query = query.toLowerCase();
            final ArrayList<String> alias = _strings.get(query);
            if (alias != null) {
                ArrayList<Channel> a_group = new ArrayList<>();
                for (String tmp : alias) {
                    a_group.addAll(findChannels(tmp, fromChannels, forStreamingMode));
                }

                result.add(new ChannelGroup(query, a_group));
            }
            ChannelGroup res = new ChannelGroup(query, findChannels(query, fromChannels, forStreamingMode));
            result.add(res);
        }

        return result;
    }

    public ArrayList<Channel> findChannels(String text, StreamingMode forStreamingMode) {
        return channelsProvider.findChannels(text, forStreamingMode);
    }

    public ArrayList<Channel> findChannels(String text, List<Channel> fromChannels, StreamingMode forStreamingMode){
        // Pattern.quote makes regex characters in the text literal, so find acts as a
        // case-insensitive substring test; for example "news" matches "World News HD".
        Pattern pat = Pattern.compile(".*" + Pattern.quote(text.trim()) + ".*", Pattern.CASE_INSENSITIVE);
        ArrayList<Channel> res = new ArrayList<>();
        for ( Channel channel : fromChannels ) {
            if( pat.matcher( channel.getName() ).find() ) {
                // A null mode disables the streaming filter.
                if (forStreamingMode == null || channel.isStreamingModeEnable(forStreamingMode)) {
                    res.add(channel);
                }
            }
        }
        return res;
    }
}

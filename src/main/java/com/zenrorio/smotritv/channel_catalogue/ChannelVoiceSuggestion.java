/*
 * Turns spoken query words into groups of matching channels. On construction it reads an XML
 * resource of channel names and their aliases into a map from lowercase alias to lowercase channel
 * names. findChannels then searches the channel repository for each query word, and for words that
 * are known aliases it also searches for every channel name behind them.
 */
package com.zenrorio.smotritv.channel_catalogue;

import android.util.Log;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.MasterController;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

class ChannelVoiceSuggestion {
    public static final String TAG = "ChannelVoiceSuggest";

    public class ChannelGroup {
        public String _name;
        public ArrayList<Channel> _elements;
        public ChannelGroup( String name,ArrayList<Channel> elements){
            _name = name;
            _elements = elements;
        }
    }

    /**
     * Maps an alias to channel names; one alias may point to several channels, and a name may
     * repeat if it is listed twice.
     */
    private HashMap<String, ArrayList<String>> _strings = new HashMap<String, ArrayList<String>>();

    public ChannelVoiceSuggestion()
    {
        loadAlias();
    }

    private void loadAlias(){
        _strings.clear();
        try
        {
            XmlPullParser xrp = RemoteControlApplication.getInstance().getResources().getXml(R.xml.channel_name_alias);
            String CurrentChannel = new String();

            while(xrp.getEventType() != XmlPullParser.END_DOCUMENT)
            {
                if (xrp.getEventType() == XmlPullParser.START_TAG)
                {
                    if (xrp.getName().equals("channel"))
                    {
                        // An alias element attaches to the most recent channel element before it,
                        // so document order matters.
                        CurrentChannel = xrp.getAttributeValue(0).toLowerCase();
                    }
                    else if (xrp.getName().equals("alias"))
                    {
                        String key = xrp.getAttributeValue(0).toLowerCase();
                        ArrayList<String> sArray;
                        if ( !_strings.containsKey(key)){
                            sArray = new ArrayList<String>();
                            _strings.put(key, sArray);
                        }
                        else {
                            sArray = _strings.get(key);
                        }
                        sArray.add(CurrentChannel);
                    }
                }
                xrp.next();
            }
        }
        catch (Exception e)
        {
            // A parse error stops reading and keeps only the aliases read so far.
            Log.d(TAG,"Request failed",e);
        }
    }


    public ArrayList<ChannelGroup> findChannels( String[] queryText, boolean isSessionMode )
    {
        ArrayList<ChannelGroup> result = new ArrayList<ChannelGroup>();

        for ( String query : queryText) {
            query = query.toLowerCase();

            ArrayList<String> alias = _strings.get(query);
            if ( alias !=null  ){
                ArrayList<Channel> group = new ArrayList<Channel>();
                for( String tmp: alias ){
                    group.addAll(findChannels(tmp, isSessionMode));
                }
                // A word that is an alias yields two groups with the same name: first the channels
                // behind the alias, then the direct matches for the word itself.
                result.add(new ChannelGroup(query, group));
            }

            result.add(new ChannelGroup(query, findChannels(query, isSessionMode)));
        }
        return result;
    }

    /**
     * The flag passed as isSessionMode arrives here as onlyStreamable and goes straight to the
     * repository search.
     */
    private ArrayList<Channel> findChannels(String text, boolean onlyStreamable )
    {
        return MasterController.getInstance().getChannelsRepository().findChannels(text,onlyStreamable);
    }
}

/*
 * Supplies a ViewPager with a wrapping carousel of radio channel banners and shrinks each page by
 * its distance from the centre. The constructor keeps only the radio channels in the current
 * channel's list that are enabled for the streaming mode the receiver offers. getCount reports a
 * fixed 200 pages, and getChannel maps each page onto that list with a modulo, so the pager can
 * sit near MIDDLE and scroll both ways.
 */
package com.zenrorio.phoenix.stb.tv_streaming.radio;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.ChannelBannerProvider;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.List;

public class RadioPagerAdapter extends PagerAdapter implements ViewPager.PageTransformer {

    public static final float BIG_SCALE = 1.0f;
    public static final float DIFF_SCALE = 0.3f;
    /**
     * Equals 0.7, the size of a page one full step from the centre.
     */
    public static final float SMALL_SCALE = BIG_SCALE - DIFF_SCALE;
    public static final int HALF_MAX_VALUE = 100;
    /**
     * Largest multiple of the channel count not above 100, so it maps to channel 0; with 7
     * channels, 100 % 7 = 2 and MIDDLE = 98.
     */
    public final int MIDDLE;

    ArrayList<Channel> channels;
    int startChannelPosition;

    public RadioPagerAdapter(Channel currentChannel) {
        boolean isIndependentStreaming = MasterController.getInstance()
                .isIndependentStreamingAvailable();
        StreamingMode availableStreamingMode = isIndependentStreaming ? StreamingMode.MODE_INDEPENDENT
                : StreamingMode.MODE_MIRROR;
        IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
        List<Channel> chs = channelsProvider.getChannels(currentChannel.getListId());
        channels = new ArrayList<>();
        for (Channel ch : chs) {
            if (ch.isRadio() && (ch.isStreamingModeEnable(availableStreamingMode))) {
                channels.add(ch);
            }
        }
        // Is -1 when the current channel was filtered out, and then no page starts at full size.
        startChannelPosition = channels.indexOf(currentChannel);
        // Needs at least one matching channel; an empty list makes the modulo throw
        // ArithmeticException.
        MIDDLE = HALF_MAX_VALUE - HALF_MAX_VALUE % channels.size();
    }

    @Override   
    public Object instantiateItem(ViewGroup container, int position) {
        float scale = BIG_SCALE;
        // Only the page at startChannelPosition starts full size; the others start at SMALL_SCALE
        // until transformPage rescales them while scrolling.
        if (position != startChannelPosition) {
            scale = SMALL_SCALE;
        }
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.radio_pager_nested_fragment, container, false);
        ImageView banner = (ImageView) view.findViewById(R.id.banner);
        Channel channel = getChannel(position);
        ChannelBannerProvider.getInstance().setImageIcon(banner, channel);
        ScaleLinearLayout root = (ScaleLinearLayout) view.findViewById(R.id.root);
        root.setScaleBoth(scale);
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Fixed at twice HALF_MAX_VALUE; getChannel wraps every position onto the real list.
        return 200;
    }

    public Channel getChannel(int position) {
        // With 7 channels, position 15 gives channel 1.
        return channels.get(position % channels.size());
    }

    public int getChannelPosition(Channel channel) {
        return channels.indexOf(channel);
    }

    @Override
    public void transformPage(View page, float position) {

        ScaleLinearLayout myLinearLayout = (ScaleLinearLayout) page.findViewById(R.id.root);

        float scale = BIG_SCALE;
        // Both branches compute 1 - |position| * 0.3, so an offset of 0.5 gives 0.85 and an offset
        // of ±1 gives 0.7.
        if (position > 0) {
            scale = scale - position * DIFF_SCALE;
        } else {
            scale = scale + position * DIFF_SCALE;
        }
        // Offsets beyond about 3.33 pages would give a negative scale, so it is clamped to 0.
        if (scale < 0) scale = 0;

        myLinearLayout.setScaleBoth(scale);
    }

}

package com.zenrorio.phoenix_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import com.zenrorio.Screens;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.stb.StbTestSupport;
import com.zenrorio.phoenix_tv.view.tv_page.adapters.ChannelAdapter;
import com.zenrorio.smotritv.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The TV app's TV page from its start: categories, their channels, a channel's programmes, the channel played. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "television")
public class TvPageTest {
    /**
     * Started fresh in setUp and stopped in tearDown; stop() also fails the test if the main
     * thread let anything go uncaught.
     */
    private TvProgram tv;

    @Before
    public void setUp() throws Exception {
        tv = TvProgram.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    private static VerticalGridView grid(View page, int part) {
        return page.findViewById(part).findViewById(R.id.rv_tv_vertical_grid);
    }

    /** The names of the programmes the box holds for a channel, from the stand-in's data. */
    private static List<String> boxProgrammes(JSONObject box, Channel channel) {
        // The box keys its programme lists by the channel's getSNT() as text. A channel with no
        // list there gives an empty list.
        JSONArray list = box.optJSONObject("programmes").optJSONArray(channel.getSNT().toString());
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            names.add(list.optJSONObject(i).optString("programName"));
        }
        return names;
    }

    /** The programme names the guide shows, each after its start time ("05:00 Новости"). */
    private static List<String> shownNames(View programmes) {
        List<String> names = new ArrayList<>();
        for (String text : Screens.visibleTexts(programmes)) {
            // Keeps what follows the first space: "05:00 Новости" gives "Новости". A text with no
            // space stays whole, since indexOf gives -1 and substring(0) is the full text.
            names.add(text.substring(text.indexOf(' ') + 1));
        }
        return names;
    }

    @Test
    public void walksCategoriesToChannelsToProgrammesAndPlaysAChannel() throws Exception {
        // Read before launching, so the guide can be checked against the box's own data.
        JSONObject box = new JSONObject(new String(Files.readAllBytes(Paths.get(StbTestSupport.DATA)), StandardCharsets.UTF_8));
        LeanbackMainActivity activity = tv.launch();
        TvProgram.awaitBox();
        // Puts the TV page in view before its fragment's view is taken.
        activity.setCurrentTab(1);
        View page = ((android.app.Fragment) TvProgram.pages(activity).getTvFragmentView()).getView();
        VerticalGridView categories = grid(page, R.id.tv_categories_view);
        VerticalGridView channels = grid(page, R.id.tv_channels_view);
        VerticalGridView programmes = grid(page, R.id.tv_programs_view);
        // by itself the page first shows the first category's channels and the first channel's programmes
        Screens.until("the first category", () -> categories.getChildCount() > 1 && programmes.getChildCount() > 0);
        // with the box found, the first list also shows the channel only the box carries; the programmes shown are
        // those the box holds for the first channel of the list shown, and only those
        Screens.until("the box's channel and the first channel's programmes", () -> {
            List<String> names = shownNames(programmes);
            // Read again on each check, because the channel list's adapter is replaced when the
            // box's channels arrive.
            ChannelAdapter shown = (ChannelAdapter) channels.getAdapter();
            // The programmes list must be non-empty, because containsAll of an empty list is
            // always true. The guide shows only the rows in view, so this checks a subset, not
            // equality.
            return Screens.visibleTexts(channels).contains("Второй городской")
                    && !names.isEmpty() && boxProgrammes(box, shown.getChannelForPposition(0)).containsAll(names);
        });

        // Kept so the check can tell a new adapter from the old one. Moving focus swaps the
        // adapter, and a child count alone would already pass on the old list.
        Object shown = channels.getAdapter();
        categories.getChildAt(1).requestFocus();
        Screens.until("the channels of the category", () -> channels.getAdapter() != shown && channels.getChildCount() > 0);
        View channel = channels.getChildAt(0);
        // Same for the guide: its adapter is replaced for the focused channel.
        Object guide = programmes.getAdapter();
        channel.requestFocus();
        Screens.until("the programmes of the channel", () -> programmes.getAdapter() != guide
                && !Screens.visibleTexts(programmes).isEmpty());

        List<String> clicked = Screens.visibleTexts(channel); // the page is hidden under the player then
        channel.performClick();
        // The player fragment can exist before its view does, so both are waited for.
        Screens.until("the player", () -> TvProgram.player(activity) != null && TvProgram.player(activity).getView() != null);
        String played = TvProgram.player(activity).getPlayingManager().getCurrentChannel().getName();
        assertTrue(played + " in " + clicked, clicked.contains(played));
        // The pager is gone, so the player has the whole screen.
        assertEquals(View.GONE, TvProgram.pages(activity).getViewPager().getVisibility());
    }
}

package com.zenrorio.phoenix_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import com.zenrorio.Screens;
import com.zenrorio.phoenix.App;
import com.zenrorio.smotritv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The TV app's TV page from its start: categories, their channels, a channel's programmes, the channel played. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "television")
public class TvPageTest {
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

    @Test
    public void walksCategoriesToChannelsToProgrammesAndPlaysAChannel() {
        LeanbackMainActivity activity = tv.launch();
        activity.setCurrentTab(1);
        View page = ((android.app.Fragment) TvProgram.pages(activity).getTvFragmentView()).getView();
        VerticalGridView categories = grid(page, R.id.tv_categories_view);
        VerticalGridView channels = grid(page, R.id.tv_channels_view);
        VerticalGridView programmes = grid(page, R.id.tv_programs_view);
        // by itself the page first shows the first category's channels and the first channel's programmes
        Screens.until("the first category", () -> categories.getChildCount() > 1 && programmes.getChildCount() > 0);

        Object shown = channels.getAdapter();
        categories.getChildAt(1).requestFocus();
        Screens.until("the channels of the category", () -> channels.getAdapter() != shown && channels.getChildCount() > 0);
        View channel = channels.getChildAt(0);
        Object guide = programmes.getAdapter();
        channel.requestFocus();
        Screens.until("the programmes of the channel", () -> programmes.getAdapter() != guide && programmes.getChildCount() > 0);
        assertTrue(Screens.visibleTexts(programmes).size() > 0);

        List<String> clicked = Screens.visibleTexts(channel); // the page is hidden under the player then
        channel.performClick();
        Screens.until("the player", () -> TvProgram.player(activity) != null && TvProgram.player(activity).getView() != null);
        String played = TvProgram.player(activity).getPlayingManager().getCurrentChannel().getName();
        assertTrue(played + " in " + clicked, clicked.contains(played));
        assertEquals(View.GONE, TvProgram.pages(activity).getViewPager().getVisibility());
    }
}

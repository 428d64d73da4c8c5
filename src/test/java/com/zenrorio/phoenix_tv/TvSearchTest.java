/*
 * Drives the TV app's search tab by typing into its field and polling the visible texts of the
 * result grid. One text must bring up a "Каналы" section, and a second must replace it with the
 * not-found message.
 */
package com.zenrorio.phoenix_tv;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.zenrorio.Screens;
import com.zenrorio.phoenix.App;
import com.zenrorio.smotritv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV app's search page from its start: a channel found by typed text, and a text that finds nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "television")
public class TvSearchTest {
    private TvProgram tv;

    @Before
    public void setUp() throws Exception {
        tv = TvProgram.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void findsAChannelByTypedTextAndSaysWhenNothingIsFound() {
        LeanbackMainActivity activity = tv.launch();
        // Tab 3 and getItem(3) must match; getView() is read right after the switch.
        activity.setCurrentTab(3);
        View page = ((FragmentStatePagerAdapter) TvProgram.pages(activity).getViewPager().getAdapter())
                .getItem(3).getView();
        EditText text = page.findViewById(R.id.et_fragment_search);
        View grid = page.findViewById(R.id.mgrid);

        // Only the text is set, with no key or submit event, so the search must start from the
        // text change itself.
        text.setText("Кинозал");
        Screens.until("the channel found", () -> Screens.visibleTexts(grid).contains("Каналы"));

        text.setText("Нет такого");
        Screens.until("nothing found", () -> Screens.visibleTexts(grid)
                .contains("По запросу «Нет такого» ничего не найдено"));
        // Checks that the earlier results were cleared, not just that a message was added.
        assertTrue(!Screens.visibleTexts(grid).contains("Каналы"));
    }
}

/*
 * Runs the TV app in television mode against local MDS and STB servers and checks the start page's
 * rows. Each test gets its own TvProgram from the @Before and @After pair, and a popular-channel
 * count is seeded into Room before launch. The rows fill asynchronously, first from MDS data and
 * again once the app connects to the box, so every check after launch polls with Screens.until
 * instead of reading once.
 */
package com.zenrorio.phoenix_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.RowPresenter;

import com.zenrorio.Screens;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.room.PopularChannels;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix_tv.view.main_page.BannerListRow;
import com.zenrorio.phoenix_tv.view.main_page.BannersArrayObjectAdapter;
import com.zenrorio.phoenix_tv.view.main_page.EmptyListRow;
import com.zenrorio.phoenix_tv.view.main_page.StartFragment;
import com.zenrorio.smotritv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV app's main page from its start, with the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "television")
public class TvMainPageTest {
    /**
     * Set in setUp and stopped in tearDown, so no server or listener outlives a test.
     */
    private TvProgram tv;

    @Before
    public void setUp() throws Exception {
        // Runs before launch, so the cache and receiver lists are empty and MDS is online when the
        // activity starts.
        tv = TvProgram.start();
    }

    @After
    public void tearDown() {
        // stop() asserts that the crash list is empty after teardown, so an uncaught main-thread
        // exception fails the test even when every assertion passed.
        tv.stop();
    }

    @Test
    public void showsBannersTheRecommendedChannelsAndThePopularOnes() throws Exception {
        // a channel watched before: the popular counts are the app's own cache (Room: off the main thread)
        java.util.concurrent.CompletableFuture.runAsync(() -> AppDatabase.Companion.getInstance(App.getContext())
                .popularChannelsDao().insertAll(new PopularChannels(101, 3))).get();
        // The insert's get() has already returned, so the seeded count is in the database before
        // the activity exists.
        LeanbackMainActivity activity = tv.launch();
        StartFragment start = TvProgram.pages(activity).getStartFragment();
        // size() >= 3 guards the indexed get; the popular row counts as ready only once it is a
        // ListRow other than EmptyListRow.
        Screens.until("the popular row", () -> start.getAdapter() != null && start.getAdapter().size() >= 3
                && start.getAdapter().get(StartFragment.POPULAR_ROW_INDEX) instanceof ListRow
                && !(start.getAdapter().get(StartFragment.POPULAR_ROW_INDEX) instanceof EmptyListRow));
        // Later polls call start.getAdapter() afresh each time instead of reusing this reference.
        ObjectAdapter rows = start.getAdapter();

        // Two banners are expected from the MDS data that TvProgram.start loads, counted through
        // BannersArrayObjectAdapter.getRealSize().
        assertEquals(2, ((BannersArrayObjectAdapter) ((BannerListRow) rows.get(StartFragment.BANNER_ROW_INDEX)).getAdapter())
                .getRealSize());
        ObjectAdapter recommended = ((ListRow) rows.get(StartFragment.RECOMENDATION_ROW_INDEX)).getAdapter();
        assertEquals("Первый городской", ((Channel) recommended.get(0)).getName());
        ObjectAdapter popular = ((ListRow) rows.get(StartFragment.POPULAR_ROW_INDEX)).getAdapter();
        // The same channel heads both rows before the box is connected.
        assertEquals("Первый городской", ((Channel) popular.get(0)).getName());
        // Checks the drawn view tree, not only the adapters.
        assertTrue(Screens.visibleTexts(activity.getWindow().getDecorView()).contains("Главная"));
        // once the app has found the box, the row lists the recommended channel only the box carries
        TvProgram.awaitBox();
        // After awaitBox the row must hold exactly two channels, with the box's channel at index 1
        // after the MDS one.
        Screens.until("Второй городской recommended", () -> {
            ObjectAdapter row = ((ListRow) start.getAdapter().get(StartFragment.RECOMENDATION_ROW_INDEX)).getAdapter();
            return row.size() == 2 && "Второй городской".equals(((Channel) row.get(1)).getName());
        });
        // the rows draw their cards
        Screens.until("the recommended row's first card laid out", () -> {
            // The view holder is null until the row is bound, hence the null check below.
            RowPresenter.ViewHolder row = start.getRowsFragment().getRowViewHolder(StartFragment.RECOMENDATION_ROW_INDEX);
            View card = row == null ? null : ((ViewGroup) row.view.findViewById(R.id.row_content)).getChildAt(0);
            // A positive height shows that a layout pass has run for the card, not just that it
            // was added.
            return card != null && card.getHeight() > 0;
        });
    }
}

/*
 * Runs the TV build under the "television" qualifier from LeanbackMainActivity. TvProgram.start
 * sets up the environment, including the stb server that one test stops, and launch returns the
 * running activity. Tests steer the UI as a user would. page switches tabs and returns the pager
 * fragment's view, child finds the direct child that shows a given text, and play walks the TV
 * page from a category to a channel. Waits go through Screens.until with a description, and
 * screens are compared through visibleTexts. Flows that cross activities are followed by taking
 * the intent each screen starts and building the next activity with Robolectric by hand.
 */
package com.zenrorio.phoenix_tv;

import static com.zenrorio.Screens.until;
import static com.zenrorio.Screens.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.legacy.app.FragmentStatePagerAdapter;

import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.room.MdsProgram;
import com.zenrorio.helpers.tv_streaming.PlayerFragment;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix_tv.dialog.ServiceDialog;
import com.zenrorio.phoenix_tv.helpers.ErrorsActivity;
import com.zenrorio.phoenix_tv.utils.ReceiverUtils;
import com.zenrorio.phoenix_tv.view.autorization_page.AuthorisationActivity;
import com.zenrorio.phoenix_tv.view.content_card_page.FragmentContentCard;
import com.zenrorio.smotritv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

/** The TV app's jobs from its start, LeanbackMainActivity, with the STB and MDS stand-ins up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "television")
public class TvJobsTest {
    /**
     * Built in setUp; tearDown stops it only if start got far enough to assign it.
     */
    private TvProgram tv;
    private LeanbackMainActivity activity;

    @Before
    public void setUp() throws Exception {
        tv = TvProgram.start();
        activity = tv.launch();
    }

    @After
    public void tearDown() {
        if (tv != null) {
            tv.stop();
        }
    }

    /**
     * Switches the tab first, then takes that tab's fragment from the pager's state adapter and
     * returns its view; tab 2 is the settings page in these tests.
     */
    private View page(int tab) {
        activity.setCurrentTab(tab);
        return ((FragmentStatePagerAdapter) TvProgram.pages(activity).getViewPager().getAdapter()).getItem(tab).getView();
    }

    /**
     * Looks only at direct children, returning the first whose visible texts contain the given
     * text. A view that is not a group, or a group with no match, fails with the texts that were
     * found, so the error shows what was on screen.
     */
    private static View child(View parent, String text) {
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); ++i) {
                View c = ((ViewGroup) parent).getChildAt(i);
                if (visibleTexts(c).contains(text)) {
                    return c;
                }
            }
        }
        throw new AssertionError(text + " not in " + visibleTexts(parent));
    }

    /** A channel of the MDS, once the app has joined it with the box's. */
    private static Channel channel(String mdsId) {
        IChannelsProvider channels = App.getInstance().getChannelsProvider();
        // The provider maps the MDS id to a service id only after joining, and gives null until
        // then.
        until("the channel " + mdsId, () -> channels.getChannelServiceIdByMdsId(mdsId) != null);
        return channels.getChannel(channels.getChannelServiceIdByMdsId(mdsId));
    }

    /** Plays a channel as the user does: on the TV page, the category «Эфирные», then the channel, clicked. */
    private void play(String name) {
        activity.setCurrentTab(1);
        // The TV page is a platform fragment rather than an androidx one, hence the cast.
        View page = ((android.app.Fragment) TvProgram.pages(activity).getTvFragmentView()).getView();
        View categories = page.findViewById(R.id.tv_categories_view).findViewById(R.id.rv_tv_vertical_grid);
        VerticalGridView channels = page.findViewById(R.id.tv_channels_view).findViewById(R.id.rv_tv_vertical_grid);
        until("the categories", () -> visibleTexts(categories).contains("Эфирные") && channels.getAdapter() != null);
        // The adapter in place before the category is focused; focusing swaps in a new one, so
        // waiting for a different instance keeps the test from matching the old list.
        Object shown = channels.getAdapter();
        child(categories, "Эфирные").requestFocus();
        until(name + " listed", () -> channels.getAdapter() != shown && visibleTexts(channels).contains(name));
        View channel = child(channels, name);
        // Focus comes before the click, as it would with a remote.
        channel.requestFocus();
        channel.performClick();
    }

    @Test
    public void settingsListTheReceiverTheAppConnectedToAndChooseASignal() {
        View page = page(2);
        View receivers = page.findViewById(R.id.receiver_block).findViewById(R.id.rv_tv_vertical_grid);
        // found by the app's own search, and connected to by itself
        until("the receiver listed", () -> visibleTexts(receivers).contains("S/N: SMT0012345"));
        TvProgram.awaitBox();
        // The failure message is the list of texts on screen.
        assertTrue(visibleTexts(receivers).toString(), visibleTexts(receivers).contains("IP: 127.0.0.1"));

        // the receiver the app chose is kept as the selected one
        assertEquals("SMT0012345", ReceiverUtils.getLastSelectedReceiver().getName());
        assertEquals("SMT0012345", MasterController.getInstance().getServiceInfo().getName());

        // Fetched again through page, which selects tab 2 once more.
        View settings = page(2).findViewById(R.id.settings_block).findViewById(R.id.rv_tv_vertical_grid);
        child(settings, "Сигнал").requestFocus();
        ((VerticalGridView) settings).setSelectedPosition(1);
        until("the signals", () -> visibleTexts(receivers).contains("Через интернет"));
        assertTrue(visibleTexts(receivers).contains("Через приёмник"));
        child(receivers, "Через интернет").performClick();
        // The chosen signal is read back from the settings under SELECTED_SIGNAL_SOURCE with a
        // null default.
        assertEquals(StreamingMode.MODE_OTT, SettingsProvider.getInstance().getSettingsPresenter()
                .getSignalSourceEnum(SettingsProvider.SELECTED_SIGNAL_SOURCE, null));
    }

    @Test
    public void playsAChannelWithItsOverlayAndControls() {
        TvProgram.awaitBox();
        // Waits until the joined channel can stream independently through the box, so the player
        // starts in that mode.
        until("the channel joined with the box's", () -> channel("101").isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT));
        play("Первый городской");
        // Both the player fragment and its view have to exist before the overlay can be searched.
        until("the player", () -> TvProgram.player(activity) != null && TvProgram.player(activity).getView() != null);
        PlayerFragment player = TvProgram.player(activity);
        View overlay = player.getView().findViewById(R.id.manage_vertical_grid);
        until("the controls", () -> visibleTexts(overlay).contains("1. Первый городской"));
        assertTrue(visibleTexts(overlay).containsAll(Arrays.asList("Подробнее", "Интернет-трансляция")));
        assertEquals(StreamingMode.MODE_INDEPENDENT, player.playingManager.get_currentMode()); // through the box
        // The web stream button switches the same playing manager to internet streaming.
        player.getView().findViewById(R.id.playback_bottom_container_web_stream).performClick();
        assertEquals(StreamingMode.MODE_OTT, player.playingManager.get_currentMode());
    }

    @Test
    public void opensAProgrammesContentCardWithItsStaff() {
        TvProgram.awaitBox();
        play("Второй городской");
        until("the player", () -> TvProgram.player(activity) != null && TvProgram.player(activity).getView() != null);
        View more = TvProgram.player(activity).getView().findViewById(R.id.playback_bottom_container_more_info);
        // The button is clicked only once it is actually shown.
        until("more info", () -> more.isShown());
        more.performClick();
        until("the card", () -> activity.isContentCardOpen());
        // The card lives in the platform fragment manager, not the androidx one.
        FragmentContentCard card = (FragmentContentCard) activity.getFragmentManager().findFragmentById(R.id.content_card_frame);
        // The staff names arrive after the card opens, so they are awaited; the genre and year
        // line is then checked in one go.
        until("the staff", () -> visibleTexts(card.getView()).containsAll(
                Arrays.asList("Пьер Дюран", "Мария Соколова", "Иван Петров")));
        assertTrue(visibleTexts(card.getView()).containsAll(Arrays.asList("Драма", "2019, Россия, Франция")));
    }

    @Test
    public void aChannelNeedingAuthorisationLeadsToItAndTheAppGoesOnWithoutIt() {
        TvProgram.awaitBox();
        tv.stb.stop(); // the box goes away: its channel comes only from the internet then
        until("the box offline", () -> !MasterController.getInstance().isConnected());
        play("Первый городской");
        // The click on the channel showed this error dialog directly, so it is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Канал недоступен без авторизации. Проверьте наличие обновлений",
                ((TextView) dialog.findViewById(R.id.textView_error_message)).getText().toString());
        // The first button finishes the main screen and starts authorisation with the channel or
        // programme as an extra.
        dialog.findViewById(R.id.btn_action_1).performClick();
        assertTrue(activity.isFinishing());
        Intent toAuthorisation = shadowOf(activity).getNextStartedActivity();
        assertTrue(toAuthorisation.hasExtra("EPGEVENT") || toAuthorisation.hasExtra("CHANNEL"));

        // the authorisation screen shows its error by itself; the user goes on without authorisation
        ActivityController<AuthorisationActivity> authorisation = Robolectric.buildActivity(AuthorisationActivity.class,
                toAuthorisation).setup();
        // On its own setup, the authorisation screen starts ErrorsActivity for a result.
        Intent toErrors = shadowOf(authorisation.get()).getNextStartedActivityForResult().intent;
        ErrorsActivity errors = Robolectric.buildActivity(ErrorsActivity.class, toErrors).setup().get();
        assertTrue(visibleTexts(errors.getWindow().getDecorView()).contains(errors.getString(R.string.recomm_err_unauthorized)));
        // Stopped while the error screen is in front, as it would be on a device.
        authorisation.pause().stop();
        errors.findViewById(R.id.btn_action_1).performClick();
        // The error screen's result code and intent are handed to the authorisation screen by
        // hand, since the two activities were built separately.
        shadowOf(authorisation.get()).receiveResult(toErrors, shadowOf(errors).getResultCode(), shadowOf(errors).getResultIntent());
        // Coming back, it acts on the result: it starts the main screen without the channel extras
        // and finishes.
        authorisation.restart().resume();
        Intent back = shadowOf(authorisation.get()).getNextStartedActivity();
        assertEquals(LeanbackMainActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.hasExtra("EPGEVENT") || back.hasExtra("CHANNEL"));
        assertTrue(authorisation.get().isFinishing());
    }

    @Test
    public void theServiceRemindsOfAProgrammeAboutToStartAndPlaysIt() throws Exception {
        // The main screen started MyService when it launched; this intent is reused below to run
        // the service.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        // The programme starts five minutes ahead (300000 ms) and lasts an hour (3600000 ms).
        long start = System.currentTimeMillis() + 5 * 60000;
        MdsProgram soon = new MdsProgram(990001, "Северный ветер", 102, start, start + 3600000, "Драма", null, "2", "");
        // The insert runs on another thread, and get() blocks until it is done, rethrowing any
        // failure.
        CompletableFuture.runAsync(() -> AppDatabase.Companion.getInstance(App.getContext()).mdsProgramDao()
                .insertAll(soon)).get();
        // its content card: remind
        activity.showContentCard(null, soon);
        until("the card", () -> activity.isContentCardOpen());
        Button remind = activity.findViewById(R.id.content_page_btn_second_action);
        until("remind", () -> remind.getText().toString().equals("Напомнить"));
        remind.performClick();
        // getTextOfLatestToast returns a CharSequence, and String.equals is false for a non-String
        // one, so the text is converted first.
        until("the reminder kept", () -> "Напоминание поставлено".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Creates the service and delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        // A one-element array lets the lambda keep the intent it found.
        Intent[] dialog = new Intent[1]; // the service looks every ten seconds
        // The reminder is started from the application context, so it is looked for there.
        until("the reminder", () -> (dialog[0] = shadowOf(App.getInstance()).getNextStartedActivity()) != null);
        tv.controller.pause(); // the reminder comes over the running screen
        ServiceDialog reminder = Robolectric.buildActivity(ServiceDialog.class, dialog[0]).setup().get();
        assertTrue(visibleTexts(reminder.getWindow().getDecorView()).toString(),
                ((TextView) reminder.findViewById(R.id.name)).getText().toString().endsWith(" Северный ветер"));
        reminder.findViewById(R.id.ok).performClick();
        // The OK button starts the main screen with the programme under "EPGEVENT".
        Intent watch = shadowOf(reminder).getNextStartedActivity();
        assertEquals(LeanbackMainActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("Северный ветер", ((EpgEvent) watch.getParcelableExtra("EPGEVENT")).getName());
        // the running screen takes it (singleTask) and plays the programme's channel
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, activity.getPackageManager()
                .getActivityInfo(watch.getComponent(), 0).launchMode);
        // newIntent delivers the intent to the running activity, as a singleTask launch would, and
        // resume then lets it act.
        tv.controller.newIntent(watch).resume();
        until("the programme's channel plays", () -> {
            PlayerFragment player = TvProgram.player(activity);
            // A missing player or channel just means not yet, so the wait goes on.
            Channel playing = player == null ? null : player.getPlayingManager().getCurrentChannel();
            return playing != null && "Второй городской".equals(playing.getName());
        });
    }
}

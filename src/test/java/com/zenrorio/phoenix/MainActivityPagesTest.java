package com.zenrorio.phoenix;

import static com.zenrorio.phoenix.stb.StbTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.stb.ManualReceiverRepository;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.stb.tv_streaming.TVStreamingActivity;
import com.zenrorio.phoenix.timers.TimerManager;
import com.zenrorio.phoenix.timers.TimerReceiver;
import com.zenrorio.smotritv.R;
import com.zenrorio.stubs.stb.StbServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen's drawer pages as the app opens them, against the STB stand-in (the MDS unreachable: STB channels). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MainActivityPagesTest {
    /**
     * Started fresh in each setUp on port 0, with the real port read back through port(), and
     * stopped in tearDown.
     */
    private StbServer stb;
    /**
     * One instance serves the whole process, so tearDown disconnects it before the next test
     * connects again.
     */
    private MasterController mc;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // a new App per test as a new process: its singletons made anew
        for (Class<?> c : new Class<?>[]{FavoriteChannelsManager.class, TimerManager.class}) {
            // Clearing the static field makes the next getInstance build a new manager; otherwise
            // favourites and timers from an earlier test would show up in this one.
            java.lang.reflect.Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // With both URLs unreachable, the app has no MDS channels and lists the STB's; init is
        // called only after both properties are set.
        System.setProperty("smotri.mds.url", "http://127.0.0.1:9");
        System.setProperty("smotri.internet.url", "http://127.0.0.1:9");
        MDSInteractor.getInstance().init();
        stb = StbServer.start(0, "stubs/stb-data.json", false);
        mc = MasterController.getInstance();
        mc.connect(new Receiver("", "127.0.0.1", stb.port()));
        // The activity is built only after the controller holds the tv channels, so its first
        // catalogue load already has them.
        await(() -> mc.isConnected() && mc.getChannelsRepository().getChannels().containsKey("tv"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Setup finishes only when Россия 1 is shown in the fragment container, so every test
        // starts on a filled catalogue.
        await(() -> find(page(), "Россия 1") != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        mc.disconnect();
        stb.stop();
    }

    @Test
    public void switchesTheStbChannelFromTheCatalogue() throws Exception {
        // the receiver streams on its own: the app asks the mode first; mirroring it switches the box's channel
        dialog("SelectStreamingModeDialog").getView().findViewById(R.id.buttonToMirror).performClick();
        // Mirroring turns independent streaming off in the controller; waiting for that keeps the
        // following click from reaching the mode dialog again.
        await(() -> !mc.isIndependentStreamingAvailable());
        ((View) find(page(), "Россия 1").getParent()).findViewById(R.id.channel_icon).performClick();
        dialog("SwitchChannelsOnStbDialog").getView().findViewById(R.id.buttonYes).performClick();
        await(() -> stb.currentChannel().equals("tv#2"));
        // Advances the main looper by 1.5 s, so that a start posted with a delay has run before
        // the next started activity is read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(TVStreamingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsOnlyTheFavouritesAndSaysWhenThereAreNone() throws Exception {
        // The channel is looked up in the app's provider to get its service ID, the key that
        // favourites are stored under.
        Channel russia = App.getInstance().getChannelsProvider().findChannels("Россия 1", null).get(0);
        FavoriteChannelsManager.getInstance().checkFavoriteChannel(russia.getServiceID(), true);
        ChannelsFragment fragment = (ChannelsFragment) current();
        fragment.onOptionsItemSelected(toolbarItem(R.id.menuLikeAction));
        idle();
        assertNotNull(find(page(), "Россия 1"));
        assertNull(find(page(), "Первый канал"));
        // A second manager built on the activity sees the mark, so it was stored and not only held
        // by the singleton.
        assertTrue(new FavoriteChannelsManager(activity).isChannelInFavorites(russia.getServiceID()));

        FavoriteChannelsManager.getInstance().checkFavoriteChannel(russia.getServiceID(), false);
        // Unmarking alone does not redraw the page; the test calls onResume so the fragment
        // reloads its favourites, and the empty list then shows its message.
        fragment.onResume();
        idle();
        assertNull(find(page(), "Россия 1"));
        assertEquals(View.VISIBLE, find(page(), "В избранном нет каналов").getVisibility());
    }

    @Test
    public void searchesByNameAndByVoice() throws Exception {
        toolbarItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) toolbarItem(R.id.action_search).getActionView();
        // "осси" is inside "Россия 1" but not inside "Первый канал", so the list narrows to one
        // channel.
        search.setQuery("осси", false);
        idle();
        assertNotNull(find(page(), "Россия 1"));
        assertNull(find(page(), "Первый канал"));

        search.setQuery("Мультики", false);
        idle();
        // When no channel matches, the message quotes the query.
        assertEquals(View.VISIBLE, find(page(), "По запросу «Мультики» каналы не найдены").getVisibility());

        // The recognition result is handed to the fragment as the voice activity would return it;
        // "канал" matches Первый канал but not Россия 1.
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("канал")));
        current().onActivityResult(1, Activity.RESULT_OK, spoken);
        idle();
        assertNotNull(find(page(), "Первый канал"));
        assertNull(find(page(), "Россия 1"));

        // voice search needs the internet, which is not here
        current().onOptionsItemSelected(toolbarItem(R.id.action_voice));
        // The toast is awaited rather than read at once, because it does not appear within the
        // same main-looper pass.
        await(() -> "Голосовой поиск недоступен без интернета".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsTheRecordsAndMovies() throws Exception {
        open("Записи");
        await(() -> find(page(), "Время покажет") != null && find(page(), "Симфонический вечер") != null);
        // With entries listed, the empty text becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void addsATimerFiresItsAlarmAndDeletesIt() throws Exception {
        open("Напоминания");
        // A freshly built TimerManager holds no timers, so the page opens with its empty text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());

        Channel first = App.getInstance().getChannelsProvider().findChannels("Первый канал", null).get(0);
        // a programme of the channel's guide far enough ahead for its reminder, 10 minutes before it
        List<EpgEvent> guide = new ArrayList<>();
        // subscribe fills guide asynchronously, hence the await on the next line.
        App.getInstance().getEpgProvider().loadEpg(first, System.currentTimeMillis(), 1).subscribe(events -> guide.addAll(events));
        await(() -> !guide.isEmpty());
        // Picks the first programme starting more than 660000 ms (11 min) from now; its reminder,
        // 600000 ms earlier, then still lies at least a minute in the future.
        EpgEvent next = null;
        for (EpgEvent e : guide)
            if (next == null && e.getStartTime() > System.currentTimeMillis() + 660000)
                next = e;
        TimerManager.getInstance().scheduleNewTimer(next, first);
        idle();
        assertNotNull(find(page(), next.getName()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_text).getVisibility());

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The trigger is the start minus 600000 ms; for example, a programme at 20:00 gives an
        // alarm at 19:50.
        assertEquals(next.getStartTime() - 600000, alarm.getTriggerAtMs());
        // Fires the reminder by hand: the saved intent of the alarm's PendingIntent goes straight
        // to a new TimerReceiver.
        new TimerReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The title is "В ", then the start as HH:mm in the default locale and zone, then the
        // name.
        assertEquals("В " + new java.text.SimpleDateFormat("HH:mm").format(next.getStartTime()) + " " + next.getName(),
                shown.extras.getString(Notification.EXTRA_TITLE));

        // Deleting asks for confirmation in a dialog tagged TIMER_DELETE; only its positive button
        // removes the event and cancels the alarm.
        page().findViewById(R.id.delete_timer).performClick();
        idle();
        ((AlertDialog) dialog("TIMER_DELETE").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(TimerManager.getInstance().getEvents().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void sendsTheRemotesKeys() throws Exception {
        open("Пульт");
        page().findViewById(R.id.remote_button_up).performClick();
        await(() -> stb.keysReceived().contains("Up"));
    }

    @Test
    public void addsAReceiverByItsAddressInTheSettings() throws Exception {
        open("Настройки");
        page().findViewById(R.id.add_receiver_by_ip).performClick();
        idle();
        DialogFragment ip = dialog("IPAddressDialog");
        int[] parts = {R.id.custom_ip_a, R.id.custom_ip_b, R.id.custom_ip_c, R.id.custom_ip_d};
        String[] address = {"127", "0", "0", "2"};
        for (int i = 0; i < 4; i++)
            ((EditText) ip.getDialog().findViewById(parts[i])).setText(address[i]);
        ((AlertDialog) ip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        boolean added = false;
        // The repository is shared across tests, so the loop only looks for one receiver with this
        // address among any others.
        for (Receiver r : ManualReceiverRepository.getInstance().getReceivers())
            added |= "127.0.0.2".equals(r.getIpAddress());
        assertTrue(added);
    }

    private void open(String title) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        ((View) find(activity.findViewById(R.id.drawer_list), title).getParent()).performClick();
        idle();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View page() {
        return activity.findViewById(R.id.fragment_container);
    }

    private android.view.MenuItem toolbarItem(int id) {
        return ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private DialogFragment dialog(String tag) {
        // Idles first, so that a dialog shown by the last step has been committed; asserts with
        // the tag as its message when the dialog is missing.
        idle();
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d;
    }

    private static void idle() {
        // Runs only what falls due within 100 ms of main-looper time; it does not wait for other
        // threads.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Depth-first search for the first shown TextView whose text equals text exactly;
     * contentEquals also accepts spanned text. Returns null when no view matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}

package com.zenrorio.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrorio.Screens;
import com.zenrorio.phoenix.interactors.StbRepInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.presenters.ConnectionErrorCode;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.stb.ConnectionGuideActivity;
import com.zenrorio.phoenix.stb.ManualReceiverRepository;
import com.zenrorio.phoenix.stb.StartConnectActivity;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.views.ConnErrorViewActivity;
import com.zenrorio.phoenix.views.StartLoadActivity;
import com.zenrorio.smotritv.R;
import com.zenrorio.stubs.mds.MdsServer;
import com.zenrorio.phoenix.stb.StbTestSupport;
import com.zenrorio.stubs.stb.StbServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The phone app from its launcher, with the STB stand-in and the MDS replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStartTest {
	private StbServer stb;
	private MdsServer mds;
	/**
	 * Swapped by open; a test that returns to an earlier screen resets it by hand.
	 */
	private ActivityController<? extends Activity> current;

	/** Starts the servers asked for; the internet check goes to the MDS replacement, so it fails with it. */
	private void servers(boolean stbFound, boolean stbUp, boolean mdsUp) throws Exception {
		// singletons: no address typed, no receiver found in other tests
		ManualReceiverRepository.getInstance().getReceivers().clear();
		// Receivers found by discovery sit in a static list; clearing it keeps an earlier test's
		// receiver from being reused.
		StbRepInteractor.getReceiversList().clear();
		// the MDS state not yet known, as in a new process: its coming online loads the MDS channels
		java.lang.reflect.Field mdsState = MDSInteractor.class.getDeclaredField("connectionState");
		mdsState.setAccessible(true);
		// The value is written straight into the shared instance, since a new process is not
		// started between tests.
		mdsState.set(MDSInteractor.getInstance(), MdsConnectionState.NO_INTERNET);
		if (stbUp) {
			stb = StbTestSupport.startOnReceiverPort(stbFound);
		}
		String mdsUrl = "http://127.0.0.1:9";
		if (mdsUp) {
			mds = MdsServer.load("stubs/mds-data.json");
			// start(0) returns the port bound, and that port forms the URL; with mdsUp false the
			// default address, with no server behind it, is kept.
			mdsUrl = "http://127.0.0.1:" + mds.start(0);
		}
		System.setProperty("smotri.mds.url", mdsUrl);
		System.setProperty("smotri.internet.url", mdsUrl);
		// init follows the two properties, so it sees the URL just set.
		MDSInteractor.getInstance().init();
	}

	@After
	public void stopServers() {
		// Null when a test fails before any screen opens.
		if (current != null) {
			current.pause().stop().destroy();
		}
		if (stb != null) {
			stb.stop();
		}
		MasterController.getInstance().disconnect();
		if (mds != null) {
			mds.stop();
		}
	}

	/**
	 * Sets up the new screen before stopping the old one, in the order Android uses when one
	 * activity starts another: old paused, new created through resumed, old stopped.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> next = Robolectric.buildActivity(cls, intent);
		if (current != null) {
			current.pause();
		}
		next.setup();
		if (current != null) {
			current.stop();
		}
		current = next;
		return next.get();
	}

	/** Waits, running the main thread's tasks, until the app starts a screen; returns its intent. */
	private static Intent nextStarted(int seconds) throws InterruptedException {
		// 1000L keeps the product in long.
		long end = System.currentTimeMillis() + seconds * 1000L;
		Intent intent;
		// Each pass drains the main looper's ready tasks, then sleeps 50 ms of real time so that
		// background threads can post more; the assertion fails the test once the deadline passes.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
			assertTrue("no screen started in " + seconds + " s", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return intent;
	}

	/** Opens the started screen, which must be of the class given. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T follow(Class<T> cls, int seconds) throws InterruptedException {
		Intent intent = nextStarted(seconds);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** The launcher, then the start loading (its checks take 10 s). */
	private void launch() throws InterruptedException {
		open(LauncherActivity.class, new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
		// The launcher starts the loading screen within a second.
		follow(StartLoadActivity.class, 1);
	}

	private static void showGuide(boolean show) {
		// Whether the connection guide opens at start; with false, connecting leads on to the main
		// or error screen.
		new SettingsProvider().getSettingsPresenter().saveBoolean(SettingsProvider.SHOW_ON_START, show);
	}

	@Test
	public void startsWithBothServersConnectsAndOpensMain() throws Exception {
		// Receiver found, receiver up, MDS up.
		servers(true, true, true);
		showGuide(false);
		launch();
		follow(StartConnectActivity.class, 20);
		MainActivity main = follow(MainActivity.class, 30);
		assertTrue(MasterController.getInstance().isConnected());
		// the catalogue: the MDS categories, with the box's channels
		Screens.until("the MDS categories", () -> Screens.visibleTexts(main.getWindow().getDecorView()).contains("Эфирные"));
	}

	@Test
	public void withoutWifiShowsTheErrorScreen() throws Exception {
		// Wi-Fi is switched off on the shadow manager before launch, so the loading screen's check
		// finds it disabled.
		servers(true, true, false);
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		launch();
		Activity error = follow(ErrorActivityLoad.class, 5);
		assertEquals(error.getString(R.string.guide_err_wifi_disabled), text(error, R.id.conn_err_textview));
		error.findViewById(R.id.conn_err_button).performClick();
		// The error button opens the system Wi-Fi settings.
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, nextStarted(1).getAction());
	}

	@Test
	public void withoutMdsAndReceiversShowsNoReceiversAndTheGuide() throws Exception {
		// Nothing runs: no receiver and no MDS.
		servers(false, false, false);
		showGuide(false);
		launch();
		follow(StartConnectActivity.class, 20);
		Activity error = follow(ConnErrorViewActivity.class, 30);
		// The error code travels in the intent as a Serializable extra.
		assertEquals(ConnectionErrorCode.NO_RECEIVERS, error.getIntent().getSerializableExtra(ConnErrorViewActivity.CONNECTION_ERROR_CODE));
		assertEquals(error.getString(R.string.guide_err_no_receivers), text(error, R.id.conn_err_textview));
		error.findViewById(R.id.conn_err_button).performClick();
		follow(ConnectionGuideActivity.class, 1);
	}

	@Test
	public void withoutReceiversButWithMdsOpensMainForTheInternet() throws Exception {
		// Only the MDS runs; main still opens, without a receiver connection.
		servers(false, false, true);
		showGuide(false);
		launch();
		follow(StartConnectActivity.class, 20);
		assertEquals(MainActivity.class.getName(), nextStarted(30).getComponent().getClassName());
		assertFalse(MasterController.getInstance().isConnected());
	}

	@Test
	public void noReceiverFoundThenAnAddressTypedConnects() throws Exception {
		servers(false, true, false);
		showGuide(false);
		launch();
		ActivityController<? extends Activity> connecting;
		follow(StartConnectActivity.class, 20);
		// Kept because follow replaces current with the error screen.
		connecting = current;
		FragmentActivity error = (FragmentActivity) follow(ConnErrorViewActivity.class, 30);
		error.findViewById(R.id.ip_dialog_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) error.getSupportFragmentManager()
				.findFragmentByTag("IPAddressDialog")).getDialog();
		String[] parts = {"127", "0", "0", "1"};
		int[] ids = {R.id.custom_ip_a, R.id.custom_ip_b, R.id.custom_ip_c, R.id.custom_ip_d};
		for (int i = 0; i < 4; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(parts[i]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the address is typed, Back is simulated: the error screen is destroyed by hand and
		// the connecting screen restarted, which should then connect and open main.
		error.onBackPressed();
		current.pause().stop().destroy();
		current = connecting;
		connecting.restart().resume();
		Intent main = nextStarted(30);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	/** Also the README's view of the first start: prints the guide's texts and writes target/phone-start.png. */
	@Test
	public void firstStartShowsTheGuideWhichLeadsToConnecting() throws Exception {
		servers(true, true, true);
		showGuide(true);
		launch();
		follow(StartConnectActivity.class, 20);
		ConnectionGuideActivity guide = follow(ConnectionGuideActivity.class, 20);
		System.out.println("Phone app, first screen: " + Screens.visibleTexts(guide.getWindow().getDecorView()));
		// The class's NATIVE graphics mode gives draw real pixels for the PNG.
		Screens.png(guide.getWindow().getDecorView(), "target/phone-start.png");
		androidx.viewpager.widget.ViewPager pager = guide.findViewById(R.id.guide_pager);
		// Jumps to the last guide page, where the autoconnect button is shown.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(guide.getString(R.string.guide_button_text), text(guide, R.id.guide_autoconnect_button));
		guide.findViewById(R.id.guide_autoconnect_button).performClick();
		// The button finishes the guide, and connecting starts again.
		assertTrue(guide.isFinishing());
		follow(StartConnectActivity.class, 1);
		Intent main = nextStarted(30);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

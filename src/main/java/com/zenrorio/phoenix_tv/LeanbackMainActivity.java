/*
 * Runs the TV main screen: a tab bar, a background video fragment, a fragment container for tab
 * content and an overlay frame for content cards. Stacking is controlled by translationZ: raising
 * the video or card frame to 1 puts it on top, and back handling reads that depth to decide what
 * to close, in the order card, player, container, tab reset, exit dialog. Views focused before an
 * overlay opens are pushed onto a list and popped to restore focus when it closes. The fragment
 * container is created only by the setTvFragmentContainer view callback, and until then several
 * handlers skip it. Signal-status updates, key events relayed to subscribers, a hidden key
 * sequence that toggles debug mode and notification toasts are also handled here.
 */
package com.zenrorio.phoenix_tv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.MvpActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.zenrorio.helpers.ExceptionHelper;
import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.helpers.SignalStatusHelper;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.tv_streaming.VideoFragment;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.providers.channels.ChannelsProvider;
import com.zenrorio.phoenix.stb.StbEpgEvent;
import com.zenrorio.phoenix_tv.presenter.LeanbackMainActivityPresenterImpl;
import com.zenrorio.phoenix_tv.utils.IntervalUpdateUtils;
import com.zenrorio.phoenix_tv.view.FragmentContainer;
import com.zenrorio.phoenix_tv.view.TabLayout;
import com.zenrorio.phoenix_tv.view.TabLayout_Ver2;
import com.zenrorio.phoenix_tv.view.autorization_page.AuthorisationActivity;
import com.zenrorio.phoenix_tv.view.content_card_page.FragmentContentCard;
import com.zenrorio.smotritv.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.observables.ConnectableObservable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LeanbackMainActivity extends MvpActivity implements TabLayout.OnTabSelectedListener, LeanbackMainActivityView {
    /**
     * Outcomes reported to onNotification: only ADD and ERROR show a toast, and every value
     * refreshes the container's notification status.
     */
    public enum notificationType
    {
        NOTIFICATION_ADD,
        NOTIFICATION_ERROR,
        NOTIFICATION_EMPTY,
        NOTIFICATION_REMOVE
    }
    private final static String TAG = LeanbackMainActivity.class.getSimpleName();
    /**
     * Static, so one mode is shared by the whole process; it is flipped between RELEASE and DEBUG
     * by the key sequence matched in updateDebugKeycodeSequence.
     */
    public  static Mode.type currentMode = Mode.type.RELEASE;
    /**
     * True between onStart and onStop.
     */
    public static boolean isActive = false;
    private ProgressDialog pd;
    private FragmentContainer fragmentContainer;
    private VideoFragment videoFragment;
    private Dialog errorDialog;
    /**
     * Depths for the overlay frames; isPlayerViewInTop treats any depth other than 0 as on top.
     */
    private final int  topTranslationZ = 1;
    private final int defaultTranslationZ = 0;
    /**
     * Stored when the first subscriber connects to connectableObservable and null before that, so
     * dispatchKeyEvent checks it before emitting.
     */
    private ObservableEmitter<KeyEvent> observableEmitter;
    @InjectPresenter
    LeanbackMainActivityPresenterImpl leanbackMainActivityPresenter;
    /**
     * publish().autoConnect() subscribes to the source once, on the first subscriber, and shares
     * every later key event with all subscribers; the create lambda only captures the emitter.
     */
    private final Observable connectableObservable = ConnectableObservable.<KeyEvent>create(e -> observableEmitter = e)
            .publish().autoConnect();
    /**
     * Keys matched so far against defaultKeycodes; its size is the index of the next expected key.
     */
    private final ArrayList<Integer> keycodes = new ArrayList<>();
    private final  ArrayList<Integer> defaultKeycodes = new ArrayList<>();
    /**
     * Set in onStart so that only the first onResume after a start moves focus to the selected
     * tab.
     */
    private boolean restoreTabFocus = false;
    private TabLayout_Ver2 tabLayout;
    /**
     * Stack of views to refocus when an overlay closes, pushed on pause, on playback start and on
     * card open, and popped by getLastFocusedAndFree. Entries can be null, because getCurrentFocus
     * may return null.
     */
    private List<View> lastFocusedArrayList = new ArrayList<>();
    public static boolean OPEN_CONTENT_CARD_WHEN_SIGNAL_LOST = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leanback_all);
        // The presenter field is filled during super.onCreate by MvpActivity, so it may only be
        // used after that call.
        leanbackMainActivityPresenter.setOnChannelsUpdateListener();
        initTabLayout();
        addSignalStatusListeners();
        initDebugModeSequence();
        // videoFragment is created here, before setTvFragmentContainer or any playback method
        // reads it.
        addPlayerFragment();
        startNotificationService();
    }

    private void startNotificationService() {
        startService(new Intent(this, MyService.class));
    }

    private void addPlayerFragment() {
        videoFragment = new VideoFragment();
        getFragmentManager().beginTransaction().replace(R.id.background_video_frame,  videoFragment).commit();
    }

    private void initTabLayout() {
        tabLayout = findViewById(R.id.ll_banner_categories);
    }

    private void initDebugModeSequence() {
        // Sequence 1, 2, 1, 4, 5, 6, 1; entering all seven keys in order on key-up toggles
        // currentMode.
        defaultKeycodes.add(KeyEvent.KEYCODE_1);
        defaultKeycodes.add(KeyEvent.KEYCODE_2);
        defaultKeycodes.add(KeyEvent.KEYCODE_1);
        defaultKeycodes.add(KeyEvent.KEYCODE_4);
        defaultKeycodes.add(KeyEvent.KEYCODE_5);
        defaultKeycodes.add(KeyEvent.KEYCODE_6);
        defaultKeycodes.add(KeyEvent.KEYCODE_1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: ");
        super.onNewIntent(intent);
        restorePlayerFromIntent(intent);
        // EMPTY shows no toast and only refreshes the container's notification status.
        onNotification(notificationType.NOTIFICATION_EMPTY);
    }

    private void restorePlayerFromIntent (Intent intent) {
        Log.d(TAG, "restorePlayerFromIntent: ");
        Bundle bundle;
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                // EPGEVENT takes precedence over CHANNEL. Each extra is removed from the
                // activity's own intent after use, because onResume calls this again with
                // getIntent() and would otherwise start the same playback a second time.
                if (bundle.containsKey("EPGEVENT")) {
                    EpgEvent epgEvent = bundle.getParcelable("EPGEVENT");
                    startVideoPlaybackFragment(epgEvent);
                    removeExtraFromBundle("EPGEVENT");
                }
                else if (bundle.containsKey("CHANNEL")) {
                    Channel channel = bundle.getParcelable("CHANNEL");
                    startVideoPlaybackFragment(channel);
                    removeExtraFromBundle("CHANNEL");
                }
            }
        }
    }

    private void removeExtraFromBundle (String extraName)
    {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(extraName)) {
            getIntent().removeExtra(extraName);
        }
    }


    private void addSignalStatusListeners() {
        // Each emission is a (receiverOnline, mdsOnline) pair, which the overload below unpacks.
        SignalStatusHelper.getInstance().subScribeToStatusObservable(this::updateSignalState);
    }

    private void updateSignalState(Pair<Boolean, Boolean> signalStatePair) {
        updateSignalState(signalStatePair.first, signalStatePair.second);
    }

    private void updateSignalState(Boolean isReceiverOnline, boolean isMdsOnline) {
        Log.d(TAG, "updateSignalState: ");
        // Updates are ignored until the fragment container exists and once the activity is
        // finishing.
        if (!isFinishing()  && fragmentContainer != null) {
            // With both links down, a blocking dialog replaces all other handling. Otherwise the
            // container and any open card get the status, an earlier error dialog is closed, and a
            // toast names the link that is down, MDS first. For example, (true, false) shows
            // msg_err_nogsop, (false, true) shows err_stb_connection_lost, and (true, true) shows
            // no toast.
            if (!isReceiverOnline && !isMdsOnline) {
                buildErrorDialogWhenLostAllSignals();
            } else {
                fragmentContainer.updateConnectionStatus(isReceiverOnline, isMdsOnline);
                FragmentContentCard fragment = (FragmentContentCard) getFragmentManager().findFragmentById(R.id.content_card_frame);
                if (fragment != null) {
                    fragment.updateConnectionStatus(isReceiverOnline, isMdsOnline);
                }
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.dismiss();
                }
                if (!isReceiverOnline || !isMdsOnline ) {
                    String errorText;
                    if (!isMdsOnline) {
                        errorText = ResourceHelper.getString(R.string.msg_err_nogsop);
                    }
                    else {
                        errorText = ResourceHelper.getString(R.string.err_stb_connection_lost);
                    }
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void buildErrorDialogWhenLostAllSignals() {
        // Cancelling closes the activity. The button opens authorisation and also closes this
        // activity.
        errorDialog = new Dialog(this);
        errorDialog.setContentView(R.layout.error_dialog_one_action);
        errorDialog.setOnCancelListener(dialog -> {
            dialog.dismiss();
            finish();
        });
        errorDialog.findViewById(R.id.btn_action_1).setOnClickListener(v -> {
            startActivity(new Intent(this, AuthorisationActivity.class));
            errorDialog.dismiss();
            finish();
        });
        errorDialog.show();
    }

    @Override
    public void onBackPressed() {
        executeBackPressedBehaviour();
    }

    private void executeBackPressedBehaviour() {
        // Captured before any handler runs, while the final exit check re-reads the live index.
        // Each step runs only if the earlier ones declined. For example, on tab 2 with no card or
        // player open and a container that declines, the press selects tab 0, and only a further
        // press on tab 0 opens the exit dialog.
        int currentSelected = tabLayout.getCurrentSelectedIndex();
        boolean hookedByChild = tryContentCardClose();
        if (!hookedByChild) {
            hookedByChild = tryClosePlayer();

        }
        if (!hookedByChild && fragmentContainer != null) {
            hookedByChild = fragmentContainer.onBackPressed();
        }
        if (!hookedByChild && currentSelected != 0) {
            hookedByChild = true;
            tabLayout.setCurrentSelected(0);
        }
        if (!hookedByChild && tabLayout.getCurrentSelectedIndex() == 0 && !isFinishing()) {
            createExitDialog();
        }
    }

    private void createExitDialog() {
        Dialog exitDialog = new Dialog(this);
        exitDialog.setContentView(R.layout.exit_dialog);
        exitDialog.show();
        // Cancelling only dismisses; OK finishes the activity.
        exitDialog.setOnCancelListener(DialogInterface::dismiss);
        exitDialog.findViewById(R.id.ok).setOnClickListener(v -> {
            exitDialog.dismiss();
            finish();
        });
        exitDialog.findViewById(R.id.cancel).setOnClickListener(v -> {
            exitDialog.dismiss();
        });
    }

    /**
     * Used on tab selection. If the player is on top, it pops the video fragment's child back
     * stack, shows the pager, lowers the frame and returns true, so onTabSelected skips opening
     * the tab.
     */
    private Boolean closePlayer() {
        Boolean isHooked = false;
        View view = findViewById(R.id.background_video_frame);
        if (isPlayerViewInTop(view)) {
            videoFragment.getChildFragmentManager().popBackStack();
            updateViewPagerVisibility(View.VISIBLE);
            setTranslationZToView(view, defaultTranslationZ);
            isHooked = true;
        }
        return isHooked;
    }

    private void updateViewPagerVisibility(int visible) {
        fragmentContainer.updateViewPagerVisibility(visible);
    }

    private boolean isPlayerViewInTop(View view) {
        // Only 0 and 1 are ever set on the video frame by this class, so nonzero means raised by
        // startVideoPlaybackFragment.
        return view.getTranslationZ() != defaultTranslationZ;
    }

    @SuppressLint("RestrictedApi")
    private boolean tryClosePlayer() {
        Boolean isHooked = false;
        View view = findViewById(R.id.background_video_frame);
        if (isPlayerViewInTop(view)) {
                // The video fragment gets the back press first. Only when it declines is the frame
                // lowered, the pager shown and the saved focus restored.
                isHooked = videoFragment.onBackPressed();
                if (!isHooked) {
                    updateViewPagerVisibility(View.VISIBLE);
                    setTranslationZToView(view,defaultTranslationZ);
                    getLastFocusedAndFree().requestFocus();
                    // Re-darkens the category bar when the start rows list has been scrolled past
                    // its first row.
                    if (fragmentContainer.getStartFragment().getRowsFragment().getVerticalGridView().getSelectedPosition() > 0) {
                        fadeCategory(true);
                    }
                    isHooked = true;
                }
        }
        Log.d(TAG, "tryClosePlayer: ");
        return isHooked;
    }

    private void setTranslationZToView(View view, int depth)
    {
        view.setTranslationZ(depth);
    }

    private boolean tryContentCardClose() {
        Boolean isHooked = false;
        // The card was added on the fragment back stack by showContentCard, so popping it also
        // undoes the hide of the fragment it covered.
        if (getFragmentManager().findFragmentById(R.id.content_card_frame) != null) {
            setTranslationZToView(findViewById(R.id.content_card_frame), defaultTranslationZ);
            getLastFocusedAndFree().requestFocus();
            getFragmentManager().popBackStack();
            isHooked = true;
        }
        return isHooked;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the focused view so that onResume can pop it and focus it again.
        lastFocusedArrayList.add(getCurrentFocus());
    }

    public void moveToInitialPosition() {
        tabLayout.setCurrentSelected(0);
    }

    @Override
    public void setTvFragmentContainer() {
        fragmentContainer = new FragmentContainer();
        fragmentContainer.setTabLayout(tabLayout);
        getFragmentManager().beginTransaction().add(R.id.content_frame, fragmentContainer, FragmentContainer.TAG).commit();
        // If the video fragment already has child back-stack entries, as a running player leaves,
        // the pager stays hidden under it.
        if (videoFragment.getChildFragmentManager().getBackStackEntryCount() != 0) {
            updateViewPagerVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressDialog() {
      pd = new ProgressDialog(this);
      pd.setMessage("Пожалуйста подождите");
      pd.show();
      pd.setOnCancelListener(dialog -> {
          dialog.dismiss();
          finish();
      });

    }

    @Override
    public void stopProgressDialog()
    {
        pd.hide();
        pd.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntervalUpdateUtils.getInstance().startIntervals();
        restoreTabFocus = true;
        isActive = true;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        View view = getLastFocusedAndFree();
        // Tab focus is restored only on the first resume after onStart. The popped view, if any,
        // then requests focus after it and wins.
        if (tabLayout != null && tabLayout.getCurrentSelected() != null && restoreTabFocus) {
            tabLayout.getCurrentSelected().requestFocus();
            restoreTabFocus = false;
        }
        if (view != null) {
            view.requestFocus();
        }
        // Re-reads the activity's intent so that launch extras start playback;
        // restorePlayerFromIntent removes them after use.
        restorePlayerFromIntent(getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        pd.dismiss();
        isActive = false;
        IntervalUpdateUtils.getInstance().stopIntervals();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ( event.getAction() == KeyEvent.ACTION_UP)
        {
            Log.d(TAG, "dispatchKeyEvent: " + getCurrentFocus());
        }
        // Every key event, down and up, goes to the debug matcher and to key-listener subscribers
        // before normal dispatch. The return value is the default dispatch result, so subscribers
        // cannot consume events.
        updateDebugKeycodeSequence(event);
        if (observableEmitter!= null) {
            observableEmitter.onNext(event);
        }
        return super.dispatchKeyEvent(event);
    }

    private void updateDebugKeycodeSequence(KeyEvent event) {
        // Only key-up events count. A key that matches at index keycodes.size() extends the
        // progress, and the seventh match clears it, so the index stays within 0 to 6. Any other
        // key-up resets the progress without testing whether that key starts a new sequence. For
        // example, 1,2,1,1 resets at the fourth key and does not count it as a fresh 1.
        if (event.getAction() == KeyEvent.ACTION_UP  && defaultKeycodes.get(keycodes.size()).equals(event.getKeyCode())) {
            keycodes.add(event.getKeyCode());
            if (keycodes.size() ==  defaultKeycodes.size()) {
                keycodes.clear();
                currentMode = currentMode == Mode.type.DEBUG ? Mode.type.RELEASE : Mode.type.DEBUG;
            }
        }
        else if (event.getAction() == KeyEvent.ACTION_UP ){
            keycodes.clear();
        }
    }

    @Override
    public void onTabSelected(View view) {
        // While the player is on top, a tab selection only closes the player, and the tab's
        // content opens on a later selection.
        if (!closePlayer()) {
            fragmentContainer.openTab(tabLayout.getCurrentSelectedIndex());
        }

    }

    @Override
    public void startVideoPlaybackFragment(Channel channel) {
        // A channel started this way plays with the recommendation category's key.
        startVideoPlaybackFragment(channel, App.getInstance().getChannelsProvider().getCategoryKey(ChannelsProvider.CATEGORIES.RECOMMENDATION.getName()));
    }

    public void startVideoPlaybackFragment(Channel channel, String recommendCategoryKey) {
        // A non-null exception means the channel is not played and an error dialog is shown
        // instead. In both cases fadeCategory(false) restores the category bar.
        ExceptionHelper.ChannelException channelException = ExceptionHelper.getInstance().checkChannelForException(channel);
        if (channelException == null) {
            // Pushes the current focus before the player takes over; tryClosePlayer pops it.
            lastFocusedArrayList.add(getCurrentFocus());
            if (fragmentContainer != null) {
                fragmentContainer.getViewPager().setVisibility(View.GONE);
            }
            updateChannelInPopular(channel);
            videoFragment.updatePlayerFragment(channel, recommendCategoryKey);
            // Depth 1 is what later marks the player as open for back and tab handling.
            setTranslationZToView(findViewById(R.id.background_video_frame), topTranslationZ);
        } else {
            createErrorDialog(channelException, channel);
        }
        fadeCategory(false);
    }

    @Override
    public void startVideoPlaybackFragment(EpgEvent epgEvent) {
        tryContentCardClose();
        // STB events already carry a service id; other events carry an MDS id that is first mapped
        // to a service id.
        String seviceId = epgEvent.getChannelID();
        if (!(epgEvent instanceof StbEpgEvent)) {
            seviceId = App.getInstance().getChannelsProvider().getChannelServiceIdByMdsId(seviceId);
        }
        Channel channel = App.getInstance().getChannelsProvider().getChannel(seviceId);
         // Popularity is also updated inside startVideoPlaybackFragment(Channel, String), so this
         // path records two updates per call.
         updateChannelInPopular(channel);
        startVideoPlaybackFragment(channel, App.getInstance().getChannelsProvider().getCategoryKey("Все"));
    }

    @Override
    public void startVideoPlaybackFragment(EpgEvent epgEvent, String recomendCategoryKey) {
        tryContentCardClose();
        String seviceId = epgEvent.getChannelID();
        if (!(epgEvent instanceof StbEpgEvent)) {
            seviceId = App.getInstance().getChannelsProvider().getChannelServiceIdByMdsId(seviceId);
        }
        Channel channel = App.getInstance().getChannelsProvider().getChannel(seviceId);
        updateChannelInPopular(channel);
        startVideoPlaybackFragment(channel, recomendCategoryKey);
    }

    private void createErrorDialog(ExceptionHelper.ChannelException channelException, Channel channel) {
        // STB-not-available shows no dialog, and EXCEPTION_4 gets a one-button dialog that only
        // dismisses. Any other type gets two buttons: the first opens authorisation carrying the
        // current EPG event, or the channel when there is none, and finishes this activity; the
        // second only dismisses.
        EpgEvent currentEvent = App.getContext().getEpgProvider().getCurrentEvent(channel);
        if (channelException.getExceptionType() != ExceptionHelper.OTTERROREXCEPTION.EXCEPTION_STB_IS_NOT_AVAILABLE) {
            if (channelException.getExceptionType() == ExceptionHelper.OTTERROREXCEPTION.EXCEPTION_4) {
                showErrorDialog(channelException.getMessage(), v -> {
                    switch (v.getId()) {
                        case R.id.btn_action_1:
                            errorDialog.dismiss();
                            break;
                    }
                }, R.layout.error_dialog_one_action);
            } else {
                showErrorDialog(channelException.getMessage(),
                        v -> {
                            switch (v.getId()) {
                                case R.id.btn_action_1:
                                    // Uses the same extra keys that restorePlayerFromIntent reads.
                                    Intent intent = new Intent();
                                    if (currentEvent != null) {
                                        Log.d(TAG, "createErrorDialog: put epg");
                                        intent.putExtra("EPGEVENT", currentEvent);
                                    }
                                    else
                                    {
                                        Log.d(TAG, "createErrorDialog: put channel");
                                        intent.putExtra("CHANNEL", channel);
                                    }
                                    intent.setClass(this, AuthorisationActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    errorDialog.dismiss();
                                    finish();
                                    break;
                                case R.id.btn_action_2:
                                    errorDialog.dismiss();
                                    break;

                            }
                        }, R.layout.error_dialog_two_action);
            }
        }

    }

    private void showErrorDialog(String exceptionMessage, View.OnClickListener onClickListener, int viewId) {
        Log.d(TAG, "showErrorDialog: " + exceptionMessage);
        // Replaces errorDialog so that the click listeners, which dismiss errorDialog, act on this
        // instance. Buttons missing from the layout are skipped, which lets the one- and
        // two-button layouts share this method; cancelling only dismisses.
        errorDialog = new Dialog(this);
        errorDialog.setContentView(viewId);
        errorDialog.show();
        errorDialog.setOnCancelListener(DialogInterface::dismiss);
        ((TextView) errorDialog.findViewById(R.id.textView_error_message)).setText(exceptionMessage);
        if (errorDialog.findViewById(R.id.btn_action_1) != null) {
            errorDialog.findViewById(R.id.btn_action_1).setOnClickListener(onClickListener);
        }
        if (errorDialog.findViewById(R.id.btn_action_2) != null) {
            errorDialog.findViewById(R.id.btn_action_2).setOnClickListener(onClickListener);
        }

    }

    private void updateChannelInPopular(Channel channel)
    {
        // Popularity is keyed by MDS id, so a channel without an MDS mapping is not counted and
        // the popular row is not refreshed.
        String id = App.getContext().getChannelsProvider().getChannelMdsIdByServiceId(channel.getServiceID());
        if (id != null) {
            AppDatabase.Companion.getInstance(App.getContext()).updateChannelPopular(id);
            if (fragmentContainer != null) {
                fragmentContainer.updatePopularRow();
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void fadeCategory(boolean isFade)
    {
        // Faded paints the top bar black and shows the shadow; unfaded restores the drawable
        // background and hides the shadow.
        if (isFade) {
            findViewById(R.id.top_clock_categories).setBackgroundColor(Color.BLACK);
            findViewById(R.id.category_bottom_shadow).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.top_clock_categories).setBackground(getDrawable(R.drawable.top_clock_categories_background));
            findViewById(R.id.category_bottom_shadow).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showContentCard(Fragment hide,EpgEvent epgEvent) {
        // A null event does nothing. The card gets the channel when the event's MDS id resolves to
        // one, and the event alone otherwise. The transaction raises the card frame and hides the
        // given fragment, or the container when that is null. It is added to the back stack so
        // that tryContentCardClose can undo it with popBackStack.
        if (epgEvent != null) {
            Channel channel = App.getInstance().getChannelsProvider().getChannel(App.getInstance().getChannelsProvider().getChannelServiceIdByMdsId(epgEvent.getChannelID()));
            FragmentContentCard fragment;
            if (channel != null) {
                fragment = FragmentContentCard.newInstance(epgEvent, channel);
            }
            else {
                fragment = FragmentContentCard.newInstance(epgEvent);
            }
            setTranslationZToView(findViewById(R.id.content_card_frame), topTranslationZ);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_card_frame, fragment, FragmentContentCard.class.getSimpleName())
                    .hide(hide == null ? fragmentContainer : hide)
                    .addToBackStack(FragmentContentCard.class.getSimpleName())
                    .commit();
        }
    }

    public void setCurrentTab(int currentTab) {
        tabLayout.setCurrentSelected(currentTab);
    }

    public void setCategoriesDepth(int defaultTranslationZ) {
         // The parameter shadows the field of the same name, and the value passed is applied
         // unchanged to the categories root.
         setTranslationZToView(findViewById(R.id.root_categories), defaultTranslationZ);
    }

    public Observable getKeyListener() {
        // Hot stream of every KeyEvent from dispatchKeyEvent; nothing is emitted until a first
        // subscriber has stored the emitter.
        return connectableObservable;
    }

    public boolean isContentCardOpen() {
        return getFragmentManager().findFragmentById(R.id.content_card_frame) != null;
    }

    public void addNotification(EpgEvent epgEvent) {
        leanbackMainActivityPresenter.addNotification(epgEvent);
    }

    @Override
    public void onNotification(notificationType type) {
        switch (type) {
            case NOTIFICATION_ADD:
                String result = ResourceHelper.getString(R.string.tv_reminder_set);
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                break;
            case NOTIFICATION_ERROR:
                result = ResourceHelper.getString(R.string.tv_err_cant_remind);
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                break;
        }
        fragmentContainer.updateNotificationsStatus();
    }

    @Override
    public void showContentCard(Fragment tvFragment, EpgEvent epgEvent, View itemContainer) {
        // Saves the item so that focus returns to it when the card closes.
        lastFocusedArrayList.add(itemContainer);
        showContentCard(tvFragment, epgEvent);
    }

    /**
     * Pops the most recently saved view, or returns null when none is saved. remove(Object)
     * deletes the first equal element, so with [A, B, A] it returns A and leaves [B, A].
     */
    public View getLastFocusedAndFree()
    {
        Log.d(TAG, "getLastFocusedAndFree: " + lastFocusedArrayList);
        View result = null;
        if (!lastFocusedArrayList.isEmpty()) {
            result = lastFocusedArrayList.get(lastFocusedArrayList.size() - 1);
            lastFocusedArrayList.remove(result);
        }
        return result;
    }

    public void removeNotification(EpgEvent epgEvent) {
        leanbackMainActivityPresenter.removeNotification(epgEvent);
    }


    /**
     * Holds the build-mode enum that currentMode uses.
     */
    public static class Mode {
        public enum type {
            DEBUG,
            RELEASE
        }
    }
}

/*
 * Builds the settings screen and links its controls to a SettingsActivityPresenter, which also
 * receives this fragment as its view. onCreateView inflates a themed layout, binds two switches,
 * the receiver list, the auto-connect checkbox and the add-by-IP button, and fills the about text.
 * The presenter calls back through the ISettingsView methods, and these post their widget changes
 * to the UI thread. onResume and onPause forward to the presenter's resume and pause and lock
 * portrait orientation on small screens. Between onStart and onStop the fragment watches the
 * receiver connection state and hands off to MainRouter when neither the MDS link nor the receiver
 * is online.
 */
package com.zenrorio.phoenix.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.IPAddressDialog;
import com.zenrorio.phoenix.MainRouter;
import com.zenrorio.phoenix.MenuItemFragment;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.presenters.ISettingsActivityPresenter;
import com.zenrorio.phoenix.presenters.SettingsActivityPresenter;
import com.zenrorio.phoenix.stb.TimeUtil;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class SettingsViewFragment extends MenuItemFragment implements ISettingsView {
    private final static int IP_DIALOG_REQUEST_CODE = 10;
    /**
     * Created with the fragment; it has no view until onCreateView calls setSettingsView.
     */
    ISettingsActivityPresenter settingsActivityPresenter = new SettingsActivityPresenter();
    ListView receiversListView;
    ReceiversListAdapter adapter;
    CheckBox connectAutomaticallyCheckBox;
    /**
     * Replaced in every onStart because a disposed CompositeDisposable disposes anything added to
     * it afterwards, so the one disposed in onStop cannot be reused.
     */
    private CompositeDisposable mConnectionDisposables;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating through this wrapper applies SettingsTheme; the same localInflater is passed
        // to the adapter so list rows get the theme too.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.SettingsTheme);

        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        View rootView = super.setUpToolbarAndDrawer(localInflater, R.layout.settings_view_layout, R.id.toolbar, R.string.navigation_settings);

        // Done before any state is read so that presenter callbacks have a view to reach.
        settingsActivityPresenter.setSettingsView(this);


        SwitchCompat doNotShowGuideSC = (SwitchCompat) rootView.findViewById(R.id.doNotShowGuideSwitchCompat);
        Boolean isChecked = settingsActivityPresenter.isShowGuideOnStartEnabled();
        // The initial state is set before the listener is attached, so loading the stored value
        // does not call doNotShowGuideClicked.
        doNotShowGuideSC.setChecked(isChecked);
        // The tag holds the checked state as text and is rewritten in the listener so it follows
        // every change.
        doNotShowGuideSC.setTag("DoNotShowGuide is " + isChecked);
        doNotShowGuideSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doNotShowGuideClicked(isChecked);
                buttonView.setTag("DoNotShowGuide is " + isChecked);
            }
        });

        SwitchCompat enableSwitchingSC = (SwitchCompat) rootView.findViewById(R.id.enableSwitchingSwitchCompat);
        isChecked = settingsActivityPresenter.isCnannelSwitchingInMirrorModeEnabled();
        enableSwitchingSC.setChecked(isChecked);
        enableSwitchingSC.setTag("channelSwitchingInMirrorModeEnabled is " + isChecked);
        // The switch can be used only when independent streaming is unavailable; its stored value
        // is still shown either way.
        enableSwitchingSC.setEnabled(!MasterController.getInstance().isIndependentStreamingAvailable());

        enableSwitchingSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                channelSwitchginInMirrorModeEnableClicked(isChecked);
                buttonView.setTag("channelSwitchingInMirrorModeEnabled is " + isChecked);
            }
        });

        receiversListView = (ListView) rootView.findViewById(R.id.receiversList);
        List<Receiver> receivers = settingsActivityPresenter.getReceiverList();
        // The adapter keeps the receivers in its own list, which updateReceiverList clears and
        // refills.
        adapter = new ReceiversListAdapter(getActivity(), R.layout.receiver_item_layout, receivers, localInflater);
        receiversListView.setAdapter(adapter);
        receiversListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is mapped to its Receiver, and the choice goes to the
                // presenter, which stores the selection.
                selectReceiver(adapter.getItem(position));
            }
        });

        // Must come after setAdapter, because the highlight is stored in the adapter.
        showSelectedReceiver(settingsActivityPresenter.getSelectedReceiver());

        connectAutomaticallyCheckBox = (CheckBox) rootView.findViewById(R.id.connect_automatically_cb);
        // The checkbox starts unchanged here; its checked state arrives later through
        // showAutomaticConnectionChecked.
        setConnectAutomaticallyCheckListener();

        rootView.findViewById(R.id.add_receiver_by_ip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showIpDialog();
            }
        });

        TextView vkLinkTV = (TextView) rootView.findViewById(R.id.vkLink);
        vkLinkTV.setMovementMethod(LinkMovementMethod.getInstance());
        // The about text is the description, version name and last update date, separated by
        // spaces; if the package lookup fails, a part is empty and its spaces remain.
        String aboutText = getResources().getString(R.string.about_description) + " " + getVersionNumber() + " " + getLastUpdate();
        ((TextView) rootView.findViewById(androidx.core.R.id.text)).setText(aboutText);

        return rootView;
    }

    private void showIpDialog() {
        IPAddressDialog.showDialog(getFragmentManager(), "IPAddressDialog");
    }

    @Override
    public void doNotShowGuideClicked(boolean value) {
        settingsActivityPresenter.setDoNotShowGuide(value);
    }

    @Override
    public void channelSwitchginInMirrorModeEnableClicked(boolean value){
        settingsActivityPresenter.setChannelSwitchginInMirrorModeEnable(value);
    }

    @Override
    public void connectAutomaticallyClicked(boolean value) {
        settingsActivityPresenter.setAutomaticallyConnectChecked(value);
    }

    @Override
    public void selectReceiver(Receiver receiver) {
        settingsActivityPresenter.setSelectedReceiver(receiver);
    }

    @Override
    public void updateReceiverList() {
        // The presenter may call from a background thread, so the adapter is changed only on the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                List<Receiver> receivers = settingsActivityPresenter.getReceiverList();
                adapter.addAll(receivers);
                adapter.notifyDataSetChanged();
                // Clearing the adapter does not keep the highlight, so the selection is reapplied
                // after the refill.
                showSelectedReceiver(settingsActivityPresenter.getSelectedReceiver());
            }
        });
    }

    @Override
    public void showEnabledManualReceiverChecking(final boolean enabled) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiversListView.setEnabled(enabled);
                // The adapter is disabled as well as the list, so rows are drawn as disabled and
                // not just ignored on tap.
                adapter.setEnabled(enabled);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showEnabledAutomaticConnection(final boolean enable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectAutomaticallyCheckBox.setEnabled(enable);
            }
        });
    }

    private void setConnectAutomaticallyCheckListener() {
        connectAutomaticallyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                connectAutomaticallyClicked(isChecked);
            }
        });
    }

    @Override
    public void showAutomaticConnectionChecked(final boolean checked) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is detached while the value is set in code so the presenter is not
                // told of a change it made itself; it is then attached again.
                connectAutomaticallyCheckBox.setOnCheckedChangeListener(null);
                connectAutomaticallyCheckBox.setChecked(checked);
                setConnectAutomaticallyCheckListener();
            }
        });
    }

    private void showSelectedReceiver(Receiver receiver) {
        adapter.setSelectedItem(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        mConnectionDisposables = new CompositeDisposable();
        mConnectionDisposables.add(
                MasterController.getInstance().getStbConnectionStateObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onStbConnectionStateChanged)
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is set in the field initializer; the null check only guards a later
        // reassignment.
        if (settingsActivityPresenter != null)
            settingsActivityPresenter.resume();
        Tracker tracker = App.getInstance().getDefaultTracker();
        if (tracker != null) {
            tracker.setScreenName("Nastroiky");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Below 600dp smallest width the screen is locked to sensor portrait while visible, so 360
        // locks and 600 does not; onPause uses the same test to release it.
        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (settingsActivityPresenter != null)
            settingsActivityPresenter.pause();

        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops connection-state callbacks while the fragment is not visible; onStart subscribes
        // again.
        mConnectionDisposables.dispose();
    }

    private String getVersionNumber() {
        // Stays empty if the package lookup fails, so the about text still builds.
        String version = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            //do nothing
        }
        return version;
    }

    private String getLastUpdate() {
        String updateTime = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The install or update time in milliseconds is formatted as day.month.year; on
            // failure an empty string is returned.
            updateTime = TimeUtil.convertTimeToFormat(pInfo.lastUpdateTime, "dd.MM.yyyy");
        } catch (Exception e) {
            //do nothing
        }
        return updateTime;
    }

    private void onStbConnectionStateChanged(@NonNull ReceiverState receiverState) {
        MdsConnectionState mdsState = MDSInteractor.getInstance().getConnectionState();
        // Acts only when both are not ONLINE; if either link is online, nothing happens.
        if (mdsState != MdsConnectionState.ONLINE && receiverState != ReceiverState.ONLINE) {
            Toast.makeText(getActivity(), R.string.err_nothing_connected_note, Toast.LENGTH_LONG).show();
            MainRouter.getInstance().start(getActivity());
        }
    }

}

/*
 * Lets the user pick the channel for a new quick channel switch widget. A channels fragment in
 * grid mode over the TV list reports each pick into _currentChannel. The activity result starts as
 * canceled, and only the OK button, with a channel chosen, saves that channel, redraws the widget
 * and returns success.
 */
package com.zenrorio.smotritv.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.channel_catalogue.FragmentChannelsCategory;
import com.zenrorio.smotritv.channel_catalogue.OnChannelChangedListener;
import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.ChannelsRepository;
import com.zenrorio.smotritv.receiver.MasterController;

public class QuickChannelSwitchConfig extends FragmentActivity {
  protected Channel _currentChannel = new Channel();
  protected int _appWidgetId;

  @Override
  public void onAttachFragment(Fragment frg) {
    super.onAttachFragment(frg);

    if (frg instanceof FragmentChannelsCategory) {
      FragmentChannelsCategory cat = (FragmentChannelsCategory) frg;
      cat.initCategory(null, FragmentChannelsCategory.ViewMode.GRID, ChannelsRepository.getTVListName());
      // Each pick replaces the selection, so OK saves the last channel chosen.
      cat.setChannelChangedListener(new OnChannelChangedListener() {
        @Override
        public void channelChanged(Channel newChannel) {
          _currentChannel = new Channel(newChannel);
        }
      });
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.qcw_config);

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // Falls back to INVALID_APPWIDGET_ID when the launching intent carries no widget id.
    _appWidgetId = extras.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    // Canceled by default, so backing out does not add the widget
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _appWidgetId);
    setResult(RESULT_CANCELED, resultValue);

    // When the controller is neither configured nor validates, the screen stays open with a toast,
    // and the canceled result set above still stands.
    if (!MasterController.getInstance().isConfigured()) {
      if (!RemoteControlApplication.getInstance().validateMasterController()) {
        Toast.makeText(this, R.string.connection_configure, Toast.LENGTH_SHORT).show();
        return;
      }
    }
  }

  public void onOkClick(View v) {
    // With no channel named, the result stays canceled and the screen stays open.
    if (_currentChannel.GetName().isEmpty()) {
      Toast.makeText(this, R.string.qcw_channel_not_selected, Toast.LENGTH_SHORT).show();
      return;
    }

    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _appWidgetId);
    setResult(RESULT_OK, resultValue);

    // It is the responsibility of the configuration activity to update the app widget
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
    // Saves before redrawing, because updateAppWidget reads the channel back from preferences.
    QuickChannelSwitch.saveToSettings(this, _appWidgetId, _currentChannel);
    QuickChannelSwitch.updateAppWidget(this, appWidgetManager, _appWidgetId);

    finish();
  }
}

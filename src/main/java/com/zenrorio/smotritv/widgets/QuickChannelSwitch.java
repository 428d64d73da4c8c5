/*
 * Drives an app widget that asks the controller to switch to one stored channel per widget. Each
 * widget's channel is saved as JSON in private preferences under a per-widget key. refreshWidget
 * reads it back on every redraw, shows its name and icon, and binds a click broadcast that carries
 * the channel. onReceive handles that broadcast by checking the controller, switching the channel
 * and starting a short highlight: a Clicked redraw that schedules a Released redraw 300 ms later.
 * A widget with no stored channel opens QuickChannelSwitchConfig on click instead.
 */
package com.zenrorio.smotritv.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenrorio.smotritv.ChannelIconProvider;
import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.SNT;

import org.json.JSONObject;

public class QuickChannelSwitch extends AppWidgetProvider {
  public static class QCW_configuration {
    public int _appWidgetId;
    public Channel _channel;

    public QCW_configuration(int appWidgetId, Channel ch) {
      _appWidgetId = appWidgetId;
      _channel = new Channel(ch);
    }

    /**
     * A widget counts as configured only when its channel has a non-empty name; this decides
     * between the config screen and the switch broadcast on click.
     */
    public boolean isSet() {
      return !_channel.GetName().isEmpty();
    }
  }

  protected static final String OptWidget = "opt_switch_widget";
  protected static final String OptChannel = "opt_channel_";
  protected static final String ARG_SWITCH_CHANNEL = "arg_switch_channel";
  protected static final String ARG_APPWIDGET_ID = "arg_appwidget_id";
  protected static final String ACTION_SWITCH_CHANNEL = "ACTION_SWITCH_CHANNEL";
  /**
   * Redraw states: None draws normally, Clicked paints the highlight, Released clears it.
   */
  protected static final int WidgetClickState_None = 0;
  protected static final int WidgetClickState_Clicked = 1;
  protected static final int WidgetClickState_Released = 2;
  protected static final String TAG = "QCW_widget";

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    // Each id is redrawn on its own, since every widget may hold a different channel.
    for (int appWidgetId : appWidgetIds) {
      updateAppWidget(context, appWidgetManager, appWidgetId);
    }
  }

  @Override
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    Log.d(TAG, "Configure widget " + appWidgetId);
    updateAppWidget(context, appWidgetManager, appWidgetId);
  }

  /**
   * Redraws run on a new thread so the Released state can wait 300 ms without blocking the caller;
   * an interrupt during that wait skips the redraw.
   */
  private static void changeWidgetState(final Context context, final int appWidgetId, final int newState) {
    new Thread() {
      @Override
      public void run() {
        try {
          if (newState == WidgetClickState_Released)
            Thread.sleep(300);
          AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
          updateAppWidget(context, appWidgetManager, appWidgetId, newState);
        } catch (InterruptedException e) {
        }
        super.run();
      }
    }.start();
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    // All removals go into one editor and are written by a single apply.
    SharedPreferences.Editor editor = getSettings(context).edit();
    for (int appWidgetId : appWidgetIds) {
      Log.d(TAG, "Remove widget " + appWidgetId);
      editor.remove(getChannelKey(appWidgetId));
    }
    editor.apply();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (ACTION_SWITCH_CHANNEL.equals(action)) {
      // The id defaults to 0 when the extra is missing; the channel is the parcel put in by
      // refreshWidget.
      int appWidgetId = intent.getIntExtra(ARG_APPWIDGET_ID, 0);
      Channel ch = (Channel) intent.getParcelableExtra(ARG_SWITCH_CHANNEL);
      Log.d(TAG, "Clicked to channel " + ch + " widget id " + appWidgetId);

      MasterController.getInstance().resumeControlThread(true);
      if (!MasterController.getInstance().isConfigured()) {
        // An unconfigured controller gets one chance to validate; if that fails, the user is told
        // to configure the connection and nothing is sent.
        if (!RemoteControlApplication.getInstance().validateMasterController()) {
          Log.d(TAG,"Not configured");
          Toast.makeText(context, R.string.connection_configure, Toast.LENGTH_SHORT).show();
          return;
        }
        Log.d(TAG, "Not configured, but validated");
      }

      // A single 1-second sleep on the receiving thread, after which the check below decides with
      // no further retries.
      if (!MasterController.getInstance().isConnected()) {
        try {
          Thread.currentThread();
          Thread.sleep(1000);
        } catch (Exception ex) {
        }
      }

      if (!MasterController.getInstance().isConnected()) {
        Log.d(TAG, "Not connected");
        Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
      } else {
        // The clicked channel is replaced by the repository's result, and that result is what gets
        // switched to and named in the toast.
        ch = MasterController.getInstance().getChannelsRepository().validateChannel(ch);
        changeWidgetState(context, appWidgetId, WidgetClickState_Clicked);

        MasterController.getInstance().doSwitchChannel(ch);
        Toast.makeText(context, String.format(context.getString(R.string.channel_switch_to), ch.GetName()), Toast.LENGTH_SHORT).show();
      }
    } else {
      // Other actions, including the standard widget broadcasts, go to the base provider, which
      // dispatches them to onUpdate, onDeleted and the rest.
      super.onReceive(context, intent);
    }
  }

  public static void updateAppWidget(final Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId) {
    updateAppWidget(context, appWidgetManager, appWidgetId, WidgetClickState_None);
  }

  public static void updateAppWidget(final Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, int widgetState) {
    Log.d(TAG, "Update widget " + appWidgetId);
    RemoteViews views = refreshWidget(context, appWidgetId, widgetState);

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  private static RemoteViews refreshWidget(Context context, int appWidgetId, int widgetState) {
    // A fresh RemoteViews each time, so every redraw sets text, icon, click action and background
    // from scratch.
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.qcw_layout);

    QCW_configuration settings = loadFromSettings(context, appWidgetId);
    if (!settings.isSet()) {
      Log.d(TAG, "Not configured");
      views.setTextViewText(R.id.qcw_name, context.getString(R.string.qcw_channel_error));
      views.setViewVisibility(R.id.qcw_name, View.VISIBLE);

      // Open the configuration screen on click
      Intent intent = new Intent(context, QuickChannelSwitchConfig.class);
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

      views.setOnClickPendingIntent(R.id.qcw_root, pendingIntent);
    } else {
      Log.d(TAG, "Channel name " + settings._channel);
      views.setTextViewText(R.id.qcw_name, settings._channel.GetName());

      ChannelIconProvider.IconProperty icon = ChannelIconProvider.getInstance().getImageIcon(settings._channel);

      views.setImageViewBitmap(R.id.qcw_icon, icon._bitmap);
      views.setInt(R.id.qcw_icon, "setBackgroundColor", icon._color);

      // Switch on click action
      Intent intent = new Intent(context.getApplicationContext(),  QuickChannelSwitch.class);
      intent.setAction(ACTION_SWITCH_CHANNEL);
      intent.putExtra(ARG_APPWIDGET_ID, appWidgetId);
      intent.putExtra(ARG_SWITCH_CHANNEL, settings._channel);
      // Unique data per widget keeps the pending intents of different widgets apart
      intent.setData(Uri.parse(appWidgetId + ":2131558667"));
      // FLAG_CANCEL_CURRENT replaces any older matching pending intent, so a click carries the
      // channel just loaded rather than older extras.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

      views.setOnClickPendingIntent(R.id.qcw_root, pendingIntent);
    }

    switch (widgetState) {
      case WidgetClickState_Clicked:
        Log.d(TAG, "Widget " + appWidgetId + " is clicked");
        views.setInt(R.id.qcw_root, "setBackgroundColor",
                context.getResources().getColor(R.color.onair_button_bg));
        // Passes 2, the Released state, so each Clicked redraw schedules exactly one Released
        // redraw; Released schedules nothing, which ends the chain.
        changeWidgetState(context, appWidgetId, 2);
        break;

      case WidgetClickState_Released:
        Log.d(TAG, "Widget " + appWidgetId + " is undo clicked");
        // Colour 0 is fully transparent, which clears the highlight.
        views.setInt(R.id.qcw_root, "setBackgroundColor", 0);
        break;
    }

    return views;
  }

  protected static SharedPreferences getSettings(Context context) {
    return context.getSharedPreferences(OptWidget, Context.MODE_PRIVATE);
  }

  /**
   * For example, widget 7 maps to the key "opt_channel_7".
   */
  public static String getChannelKey(int appWidgetId) {
    return OptChannel + appWidgetId;
  }

  public static void saveToSettings(Context context, int appWidgetId, Channel ch) {
    SharedPreferences.Editor editor = getSettings(context).edit();
    Log.d(TAG, "Save settings for " + appWidgetId);

    try {
      // Stores list id, number, name, list and the snt text; loadFromSettings reads back exactly
      // these keys.
      JSONObject obj = new JSONObject();
      obj.put("listId", ch.GetListId());
      obj.put("number", ch.GetNumber());
      obj.put("name", ch.GetName());
      obj.put("list", ch.GetList());
      obj.put("snt", ch.getSNT().toString());

      // If any step above throws, nothing is put, and the apply below leaves the stored value as
      // it was.
      editor.putString(getChannelKey(appWidgetId), obj.toString());
    } catch (Exception ex) {
    }
    editor.apply();
  }

  public static QCW_configuration loadFromSettings(Context context, int appWidgetId) {
    // An absent key yields an empty string, which skips parsing and keeps the default Channel.
    String channelJson = getSettings(context).getString(getChannelKey(appWidgetId), "");
    Log.d(TAG, "Loading settings for " + appWidgetId);

    Channel ch = new Channel();
    if (!channelJson.isEmpty()) {
      try {
        JSONObject obj = new JSONObject(channelJson);

        // The snt text written by saveToSettings is parsed back, and its parts feed the Channel
        // constructor below.
        SNT snt = SNT.parse(obj.getString("snt"));

        ch = new Channel(obj.getString("list"),
                obj.getString("listId"),
                obj.getString("name"),
                obj.getInt("number"),
                snt._s, snt._n, snt._t, false, false);
      } catch (Exception ex) {
        // A malformed or partial entry is logged and the default Channel is used in its place.
        Log.d(TAG, "Failed to load widget configuration", ex);
      }
    }

    return new QCW_configuration(appWidgetId, ch);
  }
}

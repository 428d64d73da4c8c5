/*
 * Runs an app widget with nine remote control buttons, each sending one key through the
 * controller. onUpdate binds every button to a broadcast back to this provider whose action is a
 * KeyAction name. onReceive checks that the action is one of those names and that the controller
 * is configured and connected, then maps the action to a RemoteButton and sends it. The same views
 * go to every widget instance, and no state is kept per widget.
 */
package com.zenrorio.smotritv.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.RemoteButton;

public class RemoteWidget extends AppWidgetProvider {
  private static final String TAG = "RemoteWidget";

  /**
   * Constant names double as the broadcast action strings, so renaming one changes the action that
   * the buttons send and onReceive accepts.
   */
  enum KeyAction {
    ACTION_REMOTE_KEY_LEFT,
    ACTION_REMOTE_KEY_RIGHT,
    ACTION_REMOTE_KEY_UP,
    ACTION_REMOTE_KEY_DOWN,
    ACTION_REMOTE_KEY_OK,
    ACTION_REMOTE_KEY_MENU,
    ACTION_REMOTE_KEY_MUTE,
    ACTION_REMOTE_KEY_STANDBY,
    ACTION_REMOTE_KEY_EXIT
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.remote_widget_layout);

    // All nine use request code 0, but the intents differ in action, so each button gets its own
    // pending intent.
    Intent intent = new Intent(context, RemoteWidget.class);
    intent.setAction(KeyAction.ACTION_REMOTE_KEY_LEFT.name());
    PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.remote_button_left, actionPendingIntent);

    intent = new Intent(context, RemoteWidget.class);
    intent.setAction(KeyAction.ACTION_REMOTE_KEY_RIGHT.name());
    actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.remote_button_right, actionPendingIntent);

    intent = new Intent(context, RemoteWidget.class);
    intent.setAction(KeyAction.ACTION_REMOTE_KEY_DOWN.name());
    actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.remote_button_down, actionPendingIntent);

    intent = new Intent(context, RemoteWidget.class);
    intent.setAction(KeyAction.ACTION_REMOTE_KEY_UP.name());
    actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.remote_button_up, actionPendingIntent);

    intent = new Intent(context, RemoteWidget.class);
    intent.setAction(KeyAction.ACTION_REMOTE_KEY_OK.name());
    actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.remote_button_ok, actionPendingIntent);

    intent = new Intent(context, RemoteWidget.class);
    intent.setAction(KeyAction.ACTION_REMOTE_KEY_MENU.name());
    actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.remote_button_menu, actionPendingIntent);

    intent = new Intent(context, RemoteWidget.class);
    intent.setAction(KeyAction.ACTION_REMOTE_KEY_MUTE.name());
    actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.remote_button_mute, actionPendingIntent);

    intent = new Intent(context, RemoteWidget.class);
    intent.setAction(KeyAction.ACTION_REMOTE_KEY_STANDBY.name());
    actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.remote_button_standby, actionPendingIntent);

    intent = new Intent(context, RemoteWidget.class);
    intent.setAction(KeyAction.ACTION_REMOTE_KEY_EXIT.name());
    actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.remote_button_exit, actionPendingIntent);

    // One RemoteViews is pushed to all ids at once, since every remote widget looks and acts the
    // same.
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetIds, views);
  }

  @Override
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    // Only logs; no redraw follows an options change.
    Log.d(TAG, "Configure widget " + appWidgetId);
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    // Only logs, since nothing is stored per widget id.
    for (int appWidgetId : appWidgetIds) {
      Log.d(TAG, "Remove widget " + appWidgetId);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Base handling runs first for every action, so standard update and delete broadcasts still
    // reach onUpdate and onDeleted.
    super.onReceive(context, intent);

    String action = intent.getAction();
    Log.d(TAG, "onReceive " + action);

    // Lets through only KeyAction names, which keeps valueOf below from throwing on other actions.
    if (checkAction(action)) {
      // Same configure-or-validate step as the channel widget: on failure the user is told to
      // configure and no key is sent.
      if (!MasterController.getInstance().isConfigured()) {
        if (!RemoteControlApplication.getInstance().validateMasterController()) {
          Log.d(TAG,"Not configured");
          Toast.makeText(context, R.string.connection_configure, Toast.LENGTH_SHORT).show();
          return;
        }
        Log.d(TAG, "Not configured, but validated");
      }

      // Unlike the channel switch widget, nothing waits before this check; a disconnected
      // controller only gets a toast.
      if (!MasterController.getInstance().isConnected()) {
        Log.d(TAG, "Not connected");
        Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
      } else {
        KeyAction keyAction = KeyAction.valueOf(action);

        RemoteButton btn = null;
        // Each of the nine constants has a case, so btn is set for every action that passed
        // checkAction; for example, EXIT sends Back and STANDBY sends Power.
        switch (keyAction) {
          case ACTION_REMOTE_KEY_LEFT:
            btn = RemoteButton.NavLeft;
            break;
          case ACTION_REMOTE_KEY_RIGHT:
            btn = RemoteButton.NavRight;
            break;
          case ACTION_REMOTE_KEY_DOWN:
            btn = RemoteButton.NavDown;
            break;
          case ACTION_REMOTE_KEY_UP:
            btn = RemoteButton.NavUp;
            break;
          case ACTION_REMOTE_KEY_MENU:
            btn = RemoteButton.Menu;
            break;
          case ACTION_REMOTE_KEY_OK:
            btn = RemoteButton.NavSelect;
            break;
          case ACTION_REMOTE_KEY_EXIT:
            btn = RemoteButton.Back;
            break;
          case ACTION_REMOTE_KEY_MUTE:
            btn = RemoteButton.VolMute;
            break;
          case ACTION_REMOTE_KEY_STANDBY:
            btn = RemoteButton.Power;
            break;
        }

        MasterController.getInstance().doSendKey(btn);
      }
    }
  }

  private boolean checkAction(String action) {
    // Linear scan over the nine names; a null action matches none and returns false.
    for ( KeyAction keyAction: KeyAction.values() ) {
      if ( keyAction.name().equals(action) ) {
        return true;
      }
    }
    return false;
  }
}

/*
 * Runs as a started Android service that polls stored programme reminders every ten seconds. When
 * a reminder's first programme starts within ten minutes, it deletes the reminder and opens
 * ServiceDialog with that programme. onStartCommand starts the timer on the main thread, each tick
 * runs getNotification, and matches go to showDialog. showToast, a separate path, shows a custom
 * toast with the current programme's name and a poster loaded through setImage. onDestroy disposes
 * the timer and toast subscriptions.
 */
package com.zenrorio.phoenix_tv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.room.NotificationWithProgramm;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix_tv.dialog.ServiceDialog;
import com.zenrorio.smotritv.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MyService extends Service {

    public static final String TAG = MyService.class.getSimpleName();

    /**
     * Subscription created by showToast; stays null until that method runs.
     */
    Disposable database;
    /**
     * Ten-second polling subscription, reassigned on each onStartCommand call.
     */
    Disposable interval;

    public MyService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // interval first emits after ten seconds, not at once, and each tick is moved to the main
        // thread before getNotification runs.
        interval = Observable.interval(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> getNotification());

        // Restart behaviour is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only the first programme of each reminder is checked. At 9 minutes ahead the difference is
     * 540000 ms, within 600000, so it passes. At 11 minutes, 660000, it is dropped. A programme
     * that has already started gives a negative difference and also passes.
     */
    private void getNotification() {

        // Notifications whose program starts within the next ten minutes
        AppDatabase.Companion.getInstance(getApplicationContext()).getNotification()
                .filter(notificationWithProgramm -> ((notificationWithProgramm.getMdsProgram() != null) && (notificationWithProgramm.getMdsProgram().get(0).getStartTime() - System.currentTimeMillis()) <= 10 * 60 * 1000))
                .map(notificationWithProgramm -> {
                    // The reminder is deleted inside map, before observeOn switches to the main
                    // thread and before the dialog opens, removing it from the stored reminders.
                    AppDatabase.Companion.getInstance(App.getContext()).notificationDao().deleteAll(notificationWithProgramm.getNotification());
                    return notificationWithProgramm;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDialog);

    }

    /**
     * The layout is inflated once and the same View is reused for every emission; the query runs
     * on a new thread and the toast is built on the main thread.
     */
    private void showToast() {

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.android_tv_notification, null);

        database = AppDatabase.Companion.getInstance(getApplicationContext()).getCurrentPrograms()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(test -> {

                    Toast toast = new Toast(getApplicationContext());

                    TextView text = (TextView) layout.findViewById(R.id.name);
                    // Only the first current programme is shown; an empty list would make get(0)
                    // throw.
                    text.setText(test.get(0).getName());

                    ImageView icon = (ImageView) layout.findViewById(R.id.icon);
                    setImage(test.get(0), icon);

                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();

                });
    }

    void showDialog(NotificationWithProgramm test) {
        Intent dialogIntent = new Intent(Intent.ACTION_MAIN);
        // The first programme of the reminder travels as a Parcelable extra under the key
        // EPGEVENT.
        dialogIntent.putExtra("EPGEVENT", (Parcelable) test.getMdsProgram().get(0));
        dialogIntent.setClass(this, ServiceDialog.class);
        // NEW_TASK is needed because a Service has no activity task to launch the dialog into.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
    }

    void setImage(EpgEvent program, ImageView imageView) {

        // The poster is requested at 320x180, and the default banner of the same size is shown if
        // loading fails.
        Glide.with(App.getContext())
                .load(program.getPosterUrl())
                .override(320, 180)
                .error(R.drawable.default_banner_320x180)
                .into(imageView);

    }

    @Override
    public void onDestroy() {

        // Null checks cover a service destroyed before onStartCommand or showToast assigned these;
        // disposing interval stops further ticks from calling getNotification.
        if (interval != null) {
            interval.dispose();
        }
        if (database != null) {
            database.dispose();
        }
        super.onDestroy();
    }

    /**
     * Only started use is supported; any bind request gets UnsupportedOperationException.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}

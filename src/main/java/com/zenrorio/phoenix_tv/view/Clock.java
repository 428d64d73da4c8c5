/*
 * A font-styled text view that shows the time and rewrites it each minute. Construction reads the
 * timezone ID and date pattern from the clock attributes, keeping the field defaults for any that
 * are absent. It then shows the time at once and starts an RxJava interval whose updates are
 * delivered on the main thread. Only stopClock disposes that subscription, so the owner calls it
 * to end the updates.
 */
package com.zenrorio.phoenix_tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import com.zenrorio.smotritv.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/*
 * Simple timer in format (HH:mm). Supports two custom options(timezone, time format)
 * */

public class Clock extends FontTextView {

    private Disposable disposableClock;
    /**
     * Default timezone ID and pattern, overwritten by the XML attributes when they are present.
     */
    private String ID = "GMT+3:00";
    private String PATTERN = "HH:mm";
    private int ONE_MINUTE_IN_SECONDS = 60;

    public Clock(Context context) {
        this(context, null);
    }

    public Clock(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Clock(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClock(context, attrs);
    }

    /*
     * Grabs values from custom attributes(timezone, format).
     * Start clock
     * */
    private void setupClock(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.clock, 0, 0);
        try {
            // Index 1 of the clock styleable is the timezone and index 0 the pattern; a null
            // result keeps the default.
            ID = a.getString(1) == null ? ID : a.getString(1);
            PATTERN = a.getString(0) == null ? PATTERN : a.getString(0);
        } finally {
            a.recycle();
        }
        startClock();
    }


    /* Shows the current time and refreshes it every minute. */
    private void startClock() {
        // first refresh is delayed by the seconds left until the next full minute;
        // the timer runs on a background thread
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(ID));
        final SimpleDateFormat simpleDateFormat = new
                SimpleDateFormat(PATTERN, Locale.getDefault());
        setText(simpleDateFormat.format(calendar.getTime()));
        // Example: starting at 45 seconds past the minute gives a 15 second delay, which shifts
        // every tick onto a whole minute.
        disposableClock = Observable.interval(1, TimeUnit.MINUTES)
                .delay(ONE_MINUTE_IN_SECONDS - calendar.get(Calendar.SECOND), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong ->
                        setText(simpleDateFormat.format(new Date())), Throwable::printStackTrace);
    }

    /* Clear resources*/
    public void stopClock() {
        // The check makes a second call do nothing.
        if (disposableClock != null && !disposableClock.isDisposed()) {
            disposableClock.dispose();
        }
    }
}

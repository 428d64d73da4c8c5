/*
 * A dialog that shows one EPG event's name and description, with a button to schedule a reminder
 * timer for it through TimerManager. It is created by showDialog, which packs the event and
 * channel as parcelable arguments. While resumed it listens for timer list changes and disables
 * the button once the event has a timer. It sends analytics hits for the screen view and for each
 * reminder created.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.timers.TimerManager;
import com.zenrorio.smotritv.R;

public class EventDetailDialogFragment extends DialogFragment implements TimerManager
        .OnTimersListChangedListener {
    /**
     * Argument keys shared by showDialog, which writes them, and onCreateView and
     * onTimersListChanged, which read them.
     */
    public static final String ARG_EVENT = "EventDetailDialogFragment.ARG_EVENT";
    public static final String ARG_CHANNEL = "EventDetailDialogFragment.ARG_CHANNEL";
    Tracker tracker = App.getInstance().getDefaultTracker();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
                             Bundle savedInstanceState) {
        final EpgEvent event = getArguments().getParcelable(ARG_EVENT);
        final Channel channel = getArguments().getParcelable(ARG_CHANNEL);

        // Must be requested before the content is set; it removes the dialog's title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.event_detail_dialog, container, false);

        Button b = rootView.findViewById(R.id.timer_button);
        // An event that already has a timer opens with the button disabled.
        if (TimerManager.getInstance().isTimerScheduled(event)) {
            b.setEnabled(false);
        }
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An event that has already ended gets a toast and no timer.
                if (event.getEndTime() < System.currentTimeMillis()) {
                    Toast.makeText(getActivity(), R.string.event_already_end, Toast
                            .LENGTH_SHORT).show();
                } else {
                    TimerManager.getInstance().scheduleNewTimer(event, channel);
                    // Disabled right away so a second tap cannot schedule a duplicate before the
                    // timer list callback arrives.
                    v.setEnabled(false);

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Sozdanie napominaniya")
                            .build());
                }
            }
        });

        TextView title = rootView.findViewById(R.id.error_title);
        title.setText(event.getName());
        // This id comes from the AndroidX core library's resources, not the app's.
        TextView dialogText = rootView.findViewById(androidx.core.R.id.text);
        dialogText.setText(event.getDescription());


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with removal in onPause, so the callback only touches the dialog while it is
        // resumed.
        TimerManager.getInstance().addOnTimersListChangedListener(this);

        if (tracker != null) {
            tracker.setScreenName("Opisanie peredachi EPG");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        TimerManager.getInstance().removeOnTimersListChangedListener(this);
    }

    /**
     * The tag is passed straight to show, so a caller can find the dialog in the fragment manager
     * later.
     */
    public static void showDialog(FragmentManager fm, String tag, EpgEvent event, Channel ch) {

        Bundle args = new Bundle();
        args.putParcelable(EventDetailDialogFragment.ARG_EVENT, event);
        args.putParcelable(EventDetailDialogFragment.ARG_CHANNEL, ch);
        EventDetailDialogFragment nFrag = new EventDetailDialogFragment();
        nFrag.setArguments(args);
        nFrag.show(fm, tag);
    }

    @Override
    public void onTimersListChanged() {
        EpgEvent event = getArguments().getParcelable(ARG_EVENT);

        // Looks up the button through the dialog's window; this path only disables it.
        Button b = getDialog().findViewById(R.id.timer_button);
        if (TimerManager.getInstance().isTimerScheduled(event)) {
            b.setEnabled(false);
        }
    }
}

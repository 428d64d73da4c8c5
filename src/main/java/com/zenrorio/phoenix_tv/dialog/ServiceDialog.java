package com.zenrorio.phoenix_tv.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix_tv.LeanbackMainActivity;
import com.zenrorio.phoenix_tv.utils.TimeUtils;
import com.zenrorio.smotritv.R;

/**
 * The reminder MyService raises when a programme the user asked for is about to start:
 * watch it (the TV app plays it from "EPGEVENT") or close.
 */
public class ServiceDialog extends Activity {

    public static final String EPGEVENT = "EPGEVENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_dialog);
        EpgEvent epgEvent = getIntent().getParcelableExtra(EPGEVENT);
        ((TextView) findViewById(R.id.name)).setText(String.format("%s %s",
                TimeUtils.formatDateMilis(null, epgEvent.getStartTime()), epgEvent.getName()));
        findViewById(R.id.ok).setOnClickListener(v -> {
            Intent intent = new Intent(this, LeanbackMainActivity.class);
            intent.putExtra(EPGEVENT, epgEvent);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
        findViewById(R.id.cancel).setOnClickListener(v -> finish());
    }
}

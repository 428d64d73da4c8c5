/*
 * Reads the Error to show from the intent extra keyed by the Error enum's simple name, "Error",
 * and shows its message. The first button returns RESULT_OK with ACTION_TYPE set to
 * GO_WITHOUT_AUTH. The second returns RESULT_EXIT and hands the same Error back under that key.
 * Both buttons finish the activity, so the caller reads the outcome in its result callback.
 */
package com.zenrorio.phoenix_tv.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

/**
 * Shows an authorisation error; the user goes on without authorisation or leaves.
 * The choice goes back to the caller: "action_type" with the Action, or RESULT_EXIT.
 */
public class ErrorsActivity extends Activity {

    public static final String ACTION_TYPE = "action_type";
    /**
     * A custom code apart from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell an
     * exit from a back press, which gives RESULT_CANCELED.
     */
    public static final int RESULT_EXIT = -7733;

    public enum Error {
        UNAUTHORIZED(R.string.recomm_err_unauthorized),
        /**
         * Each constant carries the string resource that is shown as its message.
         */
        NO_CONNECTION(R.string.msg_err_nogsop);

        private final int messageId;

        Error(int messageId) {
            this.messageId = messageId;
        }

        public int getMessageId() {
            return messageId;
        }
    }

    public enum Action {
        GO_WITHOUT_AUTH
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errors);
        // This extra is required: without it error is null and reading its message fails.
        Error error = (Error) getIntent().getSerializableExtra(Error.class.getSimpleName());
        ((TextView) findViewById(R.id.textView_error_message)).setText(error.getMessageId());
        findViewById(R.id.btn_action_1).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(ACTION_TYPE, Action.GO_WITHOUT_AUTH));
            finish();
        });
        findViewById(R.id.btn_action_2).setOnClickListener(v -> {
            setResult(RESULT_EXIT, new Intent().putExtra(Error.class.getSimpleName(), error));
            finish();
        });
    }
}

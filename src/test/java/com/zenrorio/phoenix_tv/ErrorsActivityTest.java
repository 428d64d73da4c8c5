/*
 * Opens ErrorsActivity for the UNAUTHORIZED error and presses each of its two buttons, checking
 * the result code, the result extra and that the screen finishes. The first button returns
 * RESULT_OK with Action.GO_WITHOUT_AUTH under ACTION_TYPE. The second returns the activity's own
 * RESULT_EXIT.
 */
package com.zenrorio.phoenix_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenrorio.phoenix_tv.helpers.ErrorsActivity;
import com.zenrorio.smotritv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The authorisation error screen: going on without authorisation, or leaving. */
@RunWith(RobolectricTestRunner.class)
public class ErrorsActivityTest {

    private ActivityController<ErrorsActivity> open() {
        // The error is passed under the simple name of the Error enum class as its extra key.
        Intent intent = new Intent().putExtra(ErrorsActivity.Error.class.getSimpleName(),
                ErrorsActivity.Error.UNAUTHORIZED);
        return Robolectric.buildActivity(ErrorsActivity.class, intent).setup();
    }

    @Test
    public void goesOnWithoutAuthorisation() {
        ErrorsActivity activity = open().get();
        // The message shown for UNAUTHORIZED when the error is reached this way.
        assertEquals("Канал недоступен без авторизации",
                ((TextView) activity.findViewById(R.id.textView_error_message)).getText().toString());
        activity.findViewById(R.id.btn_action_1).performClick();
        // The result is read only after the click, because the click is what sets it and finishes
        // the activity.
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(ErrorsActivity.Action.GO_WITHOUT_AUTH,
                shadow.getResultIntent().getSerializableExtra(ErrorsActivity.ACTION_TYPE));
    }

    @Test
    public void leavingTellsTheCallerToFinish() {
        ErrorsActivity activity = open().get();
        activity.findViewById(R.id.btn_action_2).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(ErrorsActivity.RESULT_EXIT, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }
}

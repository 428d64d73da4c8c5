/*
 * Shows one of two error screens, chosen by the KEY_TYPE_ERROR extra, each with its own image,
 * text and button action. Finishing this activity after either button keeps it out of the back
 * stack.
 */
package com.zenrorio.phoenix;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

/**
 * The error screen of the start: Wi-Fi off ("ERROR_NO_WIFI") or a receiver whose software is too old
 * ("ERROR_NEED_UPDATE"), named by the extra "KEY_TYPE_ERROR".
 */
public class ErrorActivityLoad extends AppCompatActivity {
	public static final String KEY_TYPE_ERROR = "KEY_TYPE_ERROR";
	public static final String ERROR_NO_WIFI = "ERROR_NO_WIFI";
	public static final String ERROR_NEED_UPDATE = "ERROR_NEED_UPDATE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conn_error_layout);
		ImageView image = (ImageView) findViewById(R.id.conn_err_image);
		TextView text = (TextView) findViewById(R.id.conn_err_textview);
		Button button = (Button) findViewById(R.id.conn_err_button);

		// The constant is the receiver of equals, so a missing extra simply gives false. Any value
		// other than ERROR_NO_WIFI, including none, shows the update screen.
		if (ERROR_NO_WIFI.equals(getIntent().getStringExtra(KEY_TYPE_ERROR))) {
			image.setImageResource(R.drawable.err_wifi_disabled);
			text.setText(R.string.guide_err_wifi_disabled);
			button.setText(R.string.guide_btn_to_settings);
			button.setOnClickListener(v -> {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				// The new-task flag lets the system settings screen start as its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			});
		} else {
			image.setImageResource(R.drawable.err_update_receiver);
			text.setText(R.string.guide_err_firmware_incompatible);
			button.setText(R.string.err_btn_search_again);
			button.setOnClickListener(v -> {
				// Hands over to MainRouter's start using the application context, since this
				// activity finishes right after.
				MainRouter.getInstance().start(getApplicationContext());
				finish();
			});
		}
	}
}

/*
 * Shows a connection error screen chosen by the ConnectionErrorCode passed in the starting intent.
 * onCreate binds the views and then calls showErrorInfo, which sets the image, message and button
 * label for that code and reports a screen view to the analytics tracker. It then calls
 * setButtonListener, which gives the main button an action for the same code and makes the IP
 * button open a manual address dialog. Pressing back closes the whole task when Wi-Fi is off.
 */
package com.zenrorio.phoenix.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.IPAddressDialog;
import com.zenrorio.phoenix.presenters.ConnectionErrorCode;
import com.zenrorio.phoenix.stb.ConnectionGuideActivity;
import com.zenrorio.phoenix.stb.mdns.SystemHelper;
import com.zenrorio.smotritv.R;

public class ConnErrorViewActivity extends AppCompatActivity {

    /**
     * Intent extra key for the serialized ConnectionErrorCode. Senders must use this constant,
     * because the key string differs from the field name. The extra is required, since both
     * switches read the code it carries.
     */
    public static String CONNECTION_ERROR_CODE = "CONNECTION_ERRORO_CODE";
    /**
     * Optional intent extra key for the receiver name. It is read only for CANT_CONNECT, where it
     * is inserted into the message.
     */
    public static String CONNECTION_RECEIVER_NAME = "CONNECTION_RECEIVER_NAME";
    private final static int IP_DIALOG_REQUEST_CODE = 10;


    ImageView mImageView;
    TextView mTextView;
    Button mButton;
    /**
     * Typed as a plain View because only visibility and clicks are used. showErrorInfo makes it
     * visible for NO_RECEIVERS and CANT_CONNECT; for other codes it keeps the visibility set in
     * the layout.
     */
    View mIpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conn_error_layout);
        mImageView = (ImageView) findViewById(R.id.conn_err_image);
        mTextView = (TextView) findViewById(R.id.conn_err_textview);
        mButton = (Button) findViewById(R.id.conn_err_button);
        mIpButton = findViewById(R.id.ip_dialog_button);

        ConnectionErrorCode errorCode = (ConnectionErrorCode) getIntent().getSerializableExtra(CONNECTION_ERROR_CODE);
        showErrorInfo(errorCode);
        setButtonListener(errorCode);
    }

    void setButtonListener(final ConnectionErrorCode errCode){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The actions match the labels set in showErrorInfo. NO_RECEIVERS opens the guide
                // and closes this screen. WIFI_DISABLED opens settings and leaves this screen in
                // place to return to. Every other code, including CANT_CONNECT, only finishes,
                // which goes back to the previous screen.
                switch (errCode){
                    case NO_RECEIVERS: // go to installation guide
                        startActivity(new Intent(ConnErrorViewActivity.this, ConnectionGuideActivity.class));
                        ConnErrorViewActivity.this.finish();
                        break;
                    case WIFI_DISABLED:  // go to wifi settings
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // NEW_TASK starts the system Wi-Fi settings in their own task rather than
                        // on top of this activity's stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    default:  // finish current activity
                        ConnErrorViewActivity.this.finish();
                }
            }
        };
        mButton.setOnClickListener(listener);
        mIpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIpDialog();
            }
        });
    }

    private void showIpDialog() {
        // The tag names the fragment in the support fragment manager.
        IPAddressDialog.showDialog(getSupportFragmentManager(), "IPAddressDialog");
    }


    void showErrorInfo(ConnectionErrorCode errorCode) {
        Log.d("FIX","errorCode "+ errorCode);
        // Stays empty for any code the switch does not handle, so the analytics screen name then
        // ends after the colon and space.
        String errorNameForAnalytics = "";
        switch (errorCode){
            case NO_RECEIVERS:
                mImageView.setImageResource(R.drawable.err_receivers_notfound);
                mTextView.setText(R.string.guide_err_no_receivers);
                mButton.setText(R.string.guide_err_btn_help);
                mIpButton.setVisibility(View.VISIBLE);
                errorNameForAnalytics = "receivers not found";
                break;
            case WIFI_DISABLED:
                mImageView.setImageResource(R.drawable.err_wifi_disabled);
                mTextView.setText(R.string.guide_err_wifi_disabled);
                mButton.setText(R.string.guide_btn_to_settings);
                errorNameForAnalytics = "disabled WIFI";
                break;
            case CANT_CONNECT:
                String receiverName = "";
                if(getIntent().hasExtra(CONNECTION_RECEIVER_NAME))
                    receiverName = getIntent().getStringExtra(CONNECTION_RECEIVER_NAME);
                mImageView.setImageResource(R.drawable.err_cant_connect);
                // Builds "<cant connect text> NAME. <reload text>". For example, receiver "stb-1"
                // gives "... STB-1. ...". With no name extra, receiverName is empty, so two spaces
                // come before the period.
                String errtext = getString(R.string.guide_err_cant_connect) + " " + receiverName.toUpperCase() +
                        ". " + getString(R.string.guide_err_cant_connect_reloadstb);
                mTextView.setText(errtext);
                mButton.setText(R.string.guide_err_btn_connect_again);
                mIpButton.setVisibility(View.VISIBLE);
                errorNameForAnalytics = "can't connect to receiver";
                break;
            case UPDATE_RECEIVER_VERSION:
                mImageView.setImageResource(R.drawable.err_update_receiver);
                mTextView.setText(R.string.guide_err_firmware_incompatible);
                mButton.setText(R.string.err_btn_search_again);
                errorNameForAnalytics = "deprecated STB software version";
                break;
            default:
                break;
        }
        // The tracker may be null, in which case no hit is sent. The screen name is set before
        // send so the hit carries it.
        Tracker tracker = App.getInstance().getDefaultTracker();
        if(tracker != null)
        {
            tracker.setScreenName("Oshibka podklyucheniya: " + errorNameForAnalytics);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    @Override
    public void onBackPressed() {
        // With Wi-Fi on, back works normally. With Wi-Fi off, finishAffinity closes this activity
        // and every activity below it in the task that shares its affinity.
        if(SystemHelper.isWifiEnabled())
            super.onBackPressed();
        else
            finishAffinity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

package com.zenrorio.phoenix_tv.view.autorization_page;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.arellomobile.mvp.MvpActivity;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.zenrorio.phoenix_tv.LeanbackMainActivity;
import com.zenrorio.phoenix_tv.helpers.ErrorsActivity;
import com.zenrorio.phoenix_tv.presenter.AuthorisationPresenterImpl;
import com.zenrorio.phoenix_tv.view.autorization_page.interfaces.AutorizationView;
import com.zenrorio.smotritv.R;

/**
 * Authorisation screen. Errors are shown in ErrorsActivity, and its result decides whether to
 * continue without login or close this screen.
 */
public class AuthorisationActivity extends MvpActivity implements AutorizationView {
    public final static String TAG = AuthorisationActivity.class.getSimpleName();
    private ErrorsActivity errorsActivity;
    @InjectPresenter
    AuthorisationPresenterImpl authorisationPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autorization);
    }

    @Override
    public void showError(ErrorsActivity.Error error) {
        // The error travels under the simple name of the Error class. Request code 1 is not
        // checked when the result comes back.
        Intent intent = new Intent(this,ErrorsActivity.class);
        intent.putExtra(ErrorsActivity.Error.class.getSimpleName(),error);
        this.startActivityForResult(intent,1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: "+resultCode);
        if (data!=null && data.getExtras()!=null)
        {
            Bundle bundle = data.getExtras();
            if (bundle.containsKey("action_type"))
            {
                // The extra must be a non-null Action, because switching on null throws. Actions
                // other than GO_WITHOUT_AUTH are ignored.
                ErrorsActivity.Action action = (ErrorsActivity.Action) bundle.get("action_type");
                switch (action)
                {
                    case GO_WITHOUT_AUTH:
                        // These extras are dropped so that a later startRecomendationWindow on
                        // this activity does not forward them.
                        getIntent().removeExtra("EPGEVENT");
                        getIntent().removeExtra("CHANNEL");
                        authorisationPresenter.goWithoutAuthorisation();
                        break;
                    default:
                        break;
                }

            }else {
                // Without an action, only this result code closes the screen. Any other code
                // leaves it open.
                if (resultCode==-7733)
                    finish();
            }
        }

    }

    @Override
    public void showAuthorizedMessage(String message) {
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }

    @Override
    public void startRecomendationWindow() {

        Intent intent = new Intent(this,LeanbackMainActivity.class);

        // All extras are forwarded, but only when EPGEVENT or CHANNEL is among them. finish keeps
        // Back from returning here.
        if (getIntent()!=null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle!=null)
                if  ( (bundle.containsKey("EPGEVENT"))||(bundle.containsKey("CHANNEL"))) {
                    intent.putExtras(bundle);
                }
        }
        startActivity(intent);
        finish();
    }


}

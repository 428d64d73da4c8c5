/*
 * Shows a swipeable connection guide with four dot indicators and one button. Page selections from
 * the ViewPager reach pageChanged, which highlights the current dot and sets the button label: the
 * final label on the last page and a pass label elsewhere. A click records that the guide was
 * shown and closes the guide. If the user leaves before the last page, it also asks the presenter
 * to change the show-on-start setting. It then opens StartConnectActivity in a new task. The
 * presenter is static, so it survives configuration changes.
 */
package com.zenrorio.phoenix.stb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.GuidePagerAdapter;
import com.zenrorio.phoenix.presenters.ConnGuidePresenter;
import com.zenrorio.phoenix.presenters.IConnGuidePresenter;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.views.IConnectionGuideView;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectionGuideActivity extends Activity implements IConnectionGuideView {
    Button mButton;

    List<ImageView> mDots;
    ViewPager mPager;

    /**
     * Static, so the presenter outlives recreation on rotation; onDestroy drops it on any other
     * destroy.
     */
    private static IConnGuidePresenter guidePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_guide);
        // setDotIndicator indexes this list directly, so the adapter must have no more than four
        // pages.
        mDots = new ArrayList<>();
        mDots.add((ImageView) findViewById(R.id.dot0));
        mDots.add((ImageView) findViewById(R.id.dot1));
        mDots.add((ImageView) findViewById(R.id.dot2));
        mDots.add((ImageView) findViewById(R.id.dot3));


        mPager = (ViewPager) findViewById(R.id.guide_pager);
        mPager.setAdapter(new GuidePagerAdapter(this));
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                pageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mPager.addOnPageChangeListener(pageChangeListener);

        mButton = (Button) findViewById(R.id.guide_autoconnect_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked();
                // Runs after buttonClicked has already called finish(); the rest of this handler
                // still executes.
                new SettingsProvider().getSettingsPresenter().saveBoolean("GUIDE_HAVE_BEING_CALLED", true);
                // These flags clear the task, so only StartConnectActivity remains in it.
                Intent intent = new Intent(getApplication(), StartConnectActivity.class);
                // start in a fresh task
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        if(guidePresenter == null) {
            guidePresenter = new ConnGuidePresenter();
        }
        guidePresenter.setConnGuideView(this);

    }

    /**
     * Grays every dot, then marks the one at pos red; pos must be 0 to 3.
     */
    private void setDotIndicator(int pos) {
        for (ImageView view : mDots) {
            view.setImageResource(R.drawable.gray_dot);
        }
        mDots.get(pos).setImageResource(R.drawable.red_dot);
    }

    @Override
    public void pageChanged(int pos) {
        setDotIndicator(pos);

        // The last page index is count minus one, so with four pages only index 3 shows
        // guide_button_text.
        if (pos == mPager.getAdapter().getCount() - 1)
            mButton.setText(R.string.guide_button_text);
        else
            mButton.setText(R.string.action_pass);
    }

    @Override
    public int getPageNum() {
        return mPager.getCurrentItem();
    }

    @Override
    public void setButtonText(String text) {

    }


    @Override
    public void buttonClicked() {
        // Only leaving before the last page asks the presenter to change the do-not-show-on-start
        // setting.
        if(getPageNum() != mPager.getAdapter().getCount() -1) {
            guidePresenter.changeSetDoNotShowOnStart();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
       if(guidePresenter != null){
            guidePresenter.setConnGuideView(null);
        }

        // On a configuration change the presenter is kept for the recreated activity.
        if (!isChangingConfigurations()) {
            guidePresenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes this activity and those below it in the task that share its affinity, instead of
        // returning to a previous screen.
        finishAffinity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics reporting is skipped when no tracker is available.
        Tracker t = App.getInstance().getDefaultTracker();
        if (t != null) {
            // Set screen name.
            t.setScreenName("Gaid podklyucheniya");

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }


    }
}

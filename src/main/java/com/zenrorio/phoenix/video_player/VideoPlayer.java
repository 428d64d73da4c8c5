/*
 * Contract for the app's video players: init with a holder view or null, receive events through a
 * Handler, and play from a plain, OTT or recording path. It also covers control, seeking, loading
 * UI, curtain styling, screenshots, aspect ratio and rate. BaseVideoPlayer implements the view and
 * event parts.
 */
package com.zenrorio.phoenix.video_player;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.widget.FrameLayout;

public interface VideoPlayer {
	void init(FrameLayout playerHolder);
	void release();
	void setPlayerHandler(Handler handler);
	
	void setFilePathAndPlay(String filePath);
	void setOTTPathAndPlay(String ottPath);
	void setMediaRecordPathAndPlay(String filePath,
								   float start,
								   int duration);
	
	void pausePlaying();
	void resumePlaying();
	void stopPlaying();
	void restartPlaying();
	boolean isPlaying();
	
	float getPlayingProgress();
	long getPlayingTime();
	float getPlayingLength();
	void seekTo(float progress);
	
	void showLoading();
	void hideLoading();
	void loadWithoutDialogue();
	
	void setCurtainBackgroundRes(int backgroundResId);
	void setCurtainBackgroundDrawable(Drawable drawable);
	Drawable getCurtainBackgroundDrawable();

	Uri saveScreenShot();
	
	void setVideoRatio(String ratio);
	String getCurrentVideoRatio();

	void setRate(float rate);
	float getRate();
}

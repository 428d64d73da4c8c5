package com.zenrorio.smotritv.video_player;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

public interface VideoPlayer {

    /**
     * Возвразает позицию воспроизведения в милисекундах
     */
    public long getPlayingTime();

    /**
     * Возвразает длину файла в милисекундах
     */
    public float getPlayingLength();

    /**
     * Возвразает позицию воспроизведения в процентах от длины файла
     */
    public float getPlayingProgress();

    /**
     * Перейти к определенной позиции в воспроизведении.
     *
     * @param position позиция воспроизведения в процентах от длины файла.
     * Варьируется от 0 до 1
     */
    public void seekTo(float position);

    /**
     * Запускает воспроизвдение файла
     */
    public void restartPlaying();

    /**
     * Если поток воспроизводится, то вызов останавливает поток и освооджает ресурсы.
     */
    public void stopPlaying();

    /**
     * Приостановка проигрывания
     */
    public void pausePlaying();

    /**
     * Возобновление проигрывания
     */
    public void resumePlaying();

    /**
     * По этому флагу можно определить есть ли какой-филм проигрывается на данныый момент.
     */
    public boolean isPlaying();

    /**
     * Первоначальная инициализация плеера.
     */
    public void init(FrameLayout dlg);

    /**
     * вызывается при освобождении ресурсов
     */
    public void release();

    /**
     * Сообщает какой виджт проигрывателю нужно скрывать и показывать.
     */
    public void setHideableUI(View v);

    /**
     * Takes one of the RATIO_SURFACE_* constants of BaseVideoPlayer, 0 to 6.
     */
    public void setVideoRatio(int value);

    public int getCurrentVideoRatio();

    /**
     * BaseVideoPlayer only stores the path here; playback is started by subclasses.
     */
    public void setFilePathAndPlay(String path);

    /**
     * BaseVideoPlayer shows the controls with no auto-hide timeout.
     */
    public void showHideableUI();

    /**
     * In BaseVideoPlayer the hide is always animated, and true also hides the system bars.
     */
    public void hideHideableUI(boolean onTimeoutAction);

    /**
     * Receives the VideoPlayerEventHandler codes as Message.what.
     */
    public void setPlayerHandler(Handler clientHendler);

    public Uri saveScreenShot();
}

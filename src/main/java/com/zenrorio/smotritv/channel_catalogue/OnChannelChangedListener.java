package com.zenrorio.smotritv.channel_catalogue;

import com.zenrorio.smotritv.receiver.Channel;

/**
 * Интерфейс для передачи объекта канала из фрагмента с каналами, которые пользователь выбрал.
 */
public interface OnChannelChangedListener {
    /**
     * Receives the channel the user tapped. The fragment never passes null.
     */
    void channelChanged(Channel ch);
}

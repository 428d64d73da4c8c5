package com.zenrorio.phoenix.presenters;

import com.zenrorio.phoenix.views.IConnectionGuideView;

public interface IConnGuidePresenter {

    /**
     * Используется с чекбоксом "Не показывать при старте"
     * Устанавливает для настроечного параметра "Показывать на старте"(SHOW_ON_START) значение false
     */
    void changeSetDoNotShowOnStart();

    /**
     * ConnGuidePresenter stores this view but never calls it.
     */
    void setConnGuideView(IConnectionGuideView view);
}

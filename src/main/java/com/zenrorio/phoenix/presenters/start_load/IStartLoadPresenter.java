/*
 * Contract for the start-up loading presenter: lifecycle calls and skipping authorisation.
 */
package com.zenrorio.phoenix.presenters.start_load;

public interface IStartLoadPresenter {

    void loadWithouAuthorisationClick( );

    void resume();

    void pause();
}

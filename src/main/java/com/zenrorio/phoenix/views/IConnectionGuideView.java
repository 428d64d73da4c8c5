/*
 * Contract for a paged connection guide: it reports button clicks and page changes, sets the
 * button label and exposes the current page.
 */
package com.zenrorio.phoenix.views;

public interface IConnectionGuideView {

    void buttonClicked();
    void pageChanged(int pageNum);
    void setButtonText(String text);
    int getPageNum();
}

// Stands for Moxy's MvpView (com.arellomobile.mvp, not served): the mark of a view a presenter drives.
package com.arellomobile.mvp;

public interface MvpView {
}

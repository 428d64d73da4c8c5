// Stands for Moxy's @ProvidePresenter (not served): marks the view's method making its presenter, which the
// project's <View>$$PresentersBinder calls.
package com.arellomobile.mvp.presenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface ProvidePresenter {
}

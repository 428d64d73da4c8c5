// Stands for Moxy's @InjectPresenter (not served): marks a view's presenter field; the project's
// <View>$$PresentersBinder is what binds it.
package com.arellomobile.mvp.presenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface InjectPresenter {
}

// Stands for Moxy's @InjectViewState (not served): marks a presenter whose <Presenter>$$ViewStateProvider,
// held in the project, gives its view state.
package com.arellomobile.mvp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface InjectViewState {
}

// Stands for Moxy's @StateStrategyType (not served): names the strategy of a view method; the project's
// <View>$$State passes it to each command.
package com.arellomobile.mvp.viewstate.strategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
public @interface StateStrategyType {
	Class<? extends StateStrategy> value();
}

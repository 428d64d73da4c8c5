// Stands for Moxy's ViewCommand (not served): one call of a view method, kept by a view state to be replayed;
// the project's <View>$$State makes one per call, with the method's name and strategy.
package com.arellomobile.mvp.viewstate;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.StateStrategy;

public abstract class ViewCommand<View extends MvpView> {
	private final Class<? extends StateStrategy> mStateStrategyType;

	// the tag (the method's name) is read by no strategy the project names
	protected ViewCommand(String tag, Class<? extends StateStrategy> stateStrategyType) {
		mStateStrategyType = stateStrategyType;
	}

	Class<? extends StateStrategy> getStrategyType() {
		return mStateStrategyType;
	}

	public abstract void apply(View view);
}

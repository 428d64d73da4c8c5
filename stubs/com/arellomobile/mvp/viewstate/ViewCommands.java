// Stands for Moxy's ViewCommands (not served): the commands a view state keeps, by their strategies, and their
// replay to a view that attaches.
package com.arellomobile.mvp.viewstate;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.StateStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewCommands<View extends MvpView> {
	private final List<ViewCommand<View>> mState = new ArrayList<>();
	private final Map<Class<? extends StateStrategy>, StateStrategy> mStrategies = new HashMap<>();

	public void beforeApply(ViewCommand<View> viewCommand) {
		strategy(viewCommand).beforeApply(mState, viewCommand);
	}

	public void afterApply(ViewCommand<View> viewCommand) {
		strategy(viewCommand).afterApply(mState, viewCommand);
	}

	List<ViewCommand<View>> getCurrentState() {
		return new ArrayList<>(mState);
	}

	// applies the kept commands but those the view had already received
	void reapply(View view, Set<ViewCommand<View>> applied) {
		for (ViewCommand<View> command : getCurrentState()) {
			if (!applied.contains(command)) {
				command.apply(view);
				afterApply(command);
			}
		}
	}

	private StateStrategy strategy(ViewCommand<View> viewCommand) {
		StateStrategy strategy = mStrategies.get(viewCommand.getStrategyType());
		if (strategy == null) {
			try {
				strategy = viewCommand.getStrategyType().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot make strategy " + viewCommand.getStrategyType(), e);
			}
			mStrategies.put(viewCommand.getStrategyType(), strategy);
		}
		return strategy;
	}
}

/*
 * Hands its own Context to the MainRouter singleton's start and does nothing else when it is
 * created.
 */
package com.zenrorio.phoenix;

import android.app.Activity;
import android.os.Bundle;

public class LauncherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainRouter.getInstance().start(this);
	}
}

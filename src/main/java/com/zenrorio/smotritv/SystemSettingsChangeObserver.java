package com.zenrorio.smotritv;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

// Calls back when a system setting (such as the screen rotation lock) changes.
public abstract class SystemSettingsChangeObserver extends ContentObserver {

	protected final Context _context;

	public SystemSettingsChangeObserver(Context context, Handler handler) {
		super(handler);
		_context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		callback();
	}

	public abstract void callback();
}

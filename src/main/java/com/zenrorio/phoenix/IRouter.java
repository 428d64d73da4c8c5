/*
 * Starts a flow of screens from the non-null Context given to start.
 */
package com.zenrorio.phoenix;

import android.content.Context;
import androidx.annotation.NonNull;

public interface IRouter {
	void start(@NonNull Context context);
}

// Stand-in for the engine's Debug logger.
package org.anddev.andengine.util;

import android.util.Log;

public class Debug {
	public static void e(final Throwable pThrowable) {
		Log.e("Engine", "", pThrowable);
	}
}

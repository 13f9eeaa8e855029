package com.CYVITIX.BBVP;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Registry of the game's live activities, so that leaving the game can finish them all. */
public class ActivityStackControlUtil {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		activities.add(activity);
	}

	public static synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every registered activity and empties the registry. */
	public static synchronized void finishProgram() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}

// Stand-in for Google Play games services (not rebuilt): the unlocked achievements' ids.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AchievementBuffer {
	private final List<String> mIds;

	public AchievementBuffer(Collection<String> ids) {
		mIds = new ArrayList<>(ids);
	}

	public int getCount() {
		return mIds.size();
	}

	public void release() {
		mIds.clear();
	}
}

// Stand-in for Google Play games services (not rebuilt): unlocked achievements are kept in the
// app's SharedPreferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
	private final SharedPreferences mStore;

	AchievementsClient(Context context) {
		mStore = context.getSharedPreferences("play-games-stand-in", Context.MODE_PRIVATE);
	}

	private Set<String> unlocked() {
		return new HashSet<>(mStore.getStringSet("unlocked", Collections.<String>emptySet()));
	}

	public void unlock(String id) {
		Set<String> unlocked = unlocked();
		unlocked.add(id);
		mStore.edit().putStringSet("unlocked", unlocked).apply();
	}

	/**
	 * forceReload is ignored and only unlocked ids are returned, unlike Play Games, which loads
	 * every achievement with its state.
	 */
	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
		return new Task<>(new AnnotatedData<>(new AchievementBuffer(unlocked())));
	}

	public Task<Intent> getAchievementsIntent() {
		return new Task<>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
	}
}

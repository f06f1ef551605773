/*
 * Robolectric tests of the game activity: result routing through registered processors, their
 * rebuild from saved state, immersive flags after resume, and the application class. The shadowed
 * base onActivityResult and both processors append to one static list, so each assertion reads the
 * whole handling order as text.
 */
package com.jalnorix.tech.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import com.zalrivik.braveland.platform.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreActivityTest.BaseHandlerShadow.class)
public class CoreActivityTest {
	/**
	 * Static because processors are made by reflection with no arguments and cannot be handed a
	 * list; it is cleared before each test.
	 */
	static final List<String> calls = new ArrayList<>();

	/** Records what reaches Activity.onActivityResult, the base handler. */
	@Implements(Activity.class)
	public static class BaseHandlerShadow extends ShadowActivity {
		@Implementation
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			calls.add("base " + requestCode);
		}
	}

	/** Consumes request code 1 only. */
	public static class First implements PluginActivityResultProcessor {
		@Override
		public boolean processActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
			calls.add("first " + aRequestCode);
			return aRequestCode == 1;
		}
	}

	public static class Second implements PluginActivityResultProcessor {
		@Override
		public boolean processActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
			calls.add("second " + aRequestCode);
			// Never consumes, so a result it sees reaches the base handler next.
			return false;
		}
	}

	@Before
	public void clear() {
		calls.clear();
	}

	@Test
	public void resultsGoToProcessorsInOrderAndToTheBaseHandlerOnlyWhenNoneConsumed() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// No processors are registered yet, so this goes straight to the base handler and is
		// recorded as base 5.
		activity.onActivityResult(5, Activity.RESULT_OK, null);
		First first = activity.registerActivityResultProcessor(First.class);
		activity.registerActivityResultProcessor(Second.class);
		// Registering a class again returns the same instance.
		assertEquals(first, activity.registerActivityResultProcessor(First.class));

		activity.onActivityResult(1, Activity.RESULT_OK, null);
		activity.onActivityResult(2, Activity.RESULT_OK, null);
		// Trace: 1 is consumed by First, so Second and base never see it; 2 is declined by First
		// and Second and so reaches base.
		assertEquals("[base 5, first 1, first 2, second 2, base 2]", calls.toString());
	}

	@Test
	public void processorsSurviveRecreation() {
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		controller.get().registerActivityResultProcessor(First.class);
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// A real Parcel round trip forces the facade through writeToParcel and CREATOR instead of
		// keeping the same object in memory.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(getClass().getClassLoader());

		UnityPlayerActivity recreated = Robolectric.buildActivity(UnityPlayerActivity.class).setup(restored).get();
		recreated.onActivityResult(1, Activity.RESULT_OK, null);
		// First was rebuilt from its name and consumes 1, so base records nothing.
		assertEquals("[first 1]", calls.toString());
	}

	@Test
	public void resumeSetsImmersiveMode() {
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// The mask ignores any other visibility bits the activity sets.
		assertEquals(flags, activity.findViewById(android.R.id.content).getSystemUiVisibility() & flags);
	}

	@Test
	public void theApplicationIsCoreMultiDexApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CoreMultiDexApplication);
	}
}

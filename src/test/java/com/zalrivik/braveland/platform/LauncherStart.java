package com.zalrivik.braveland.platform;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (not a test): builds the launcher activity as Android does and prints what
 * came of it. Run with mvn -B test -Dtest=LauncherStart.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
	@Test
	public void start() {
		ObbActivity activity = Robolectric.buildActivity(ObbActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Button button = activity.findViewById(R.id.obb_button);
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("text: " + ((TextView) activity.findViewById(R.id.obb_output)).getText());
		System.out.println("button: " + (button.getVisibility() == android.view.View.VISIBLE ? button.getText() : "(hidden)"));
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
			System.out.println("started: " + started.toUri(0));
		System.out.println("finishing: " + activity.isFinishing());
	}
}

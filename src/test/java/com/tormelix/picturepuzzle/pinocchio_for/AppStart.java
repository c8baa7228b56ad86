/*
 * Runs the splash through MainTest.splash against whatever answers at HostUrl and prints where it
 * ended. If no activity was started, an alert dialog means the app asked to update. A started
 * activity is set up as a Level to show that it comes up.
 */
package com.tormelix.picturepuzzle.pinocchio_for;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as its launcher would, against a host stand-in already running on HostUrl (see
 * README), and says where the splash led. Not part of the test run: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws InterruptedException {
		Main main = MainTest.splash();
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next == null) {
			System.out.println(ShadowAlertDialog.getLatestAlertDialog() != null ? "The app asks to update." : "The app stays on the splash.");
		} else {
			// The intent is built as a Level whatever its target, so a splash leading elsewhere is
			// still set up as Level.
			Robolectric.buildActivity(Level.class, next).setup();
			System.out.println("The splash led to " + next.getComponent().getShortClassName() + ".");
		}
	}
}

package com.tormelix.picturepuzzle.pinocchio_for;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import host.HostStub;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private HostStub host;

	@After
	public void stopHost() {
		if (host != null) {
			host.stop();
		}
	}

	private void startHost(int version) throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		host = new HostStub(URI.create(app.getString(R.string.HostUrl)).getPort(), version);
	}

	/** Opens Main and lets its one-second splash run out. */
	private Main splash() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return main;
	}

	@Test
	public void sameVersionLogsTheVisitAndOpensLevels() throws IOException {
		startHost(1);
		Main main = splash();

		assertEquals(1, host.visits.size());
		Map<String, String> visit = host.visits.get(0);
		String country = main.getResources().getConfiguration().locale.getCountry();
		assertEquals("PicturepuzzlePinocchinoMain_" + country, visit.get("log_page"));
		assertEquals("android", visit.get("log_type"));
		assertEquals(main.getString(R.string.Language), visit.get("log_language"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Level.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionAsksToUpdate() throws IOException {
		startHost(2);
		Main main = splash();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.tormelix.picturepuzzle.pinocchio_for"), market.getData());
		assertTrue(main.isFinishing());

		main = splash();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
		assertTrue(host.visits.isEmpty());
	}

	@Test
	public void offlineStaysOnTheSplash() throws IOException {
		startHost(1);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Main main = splash();

		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(main.isFinishing());
		assertTrue(host.visits.isEmpty());
	}
}

/*
 * Robolectric tests of the splash in Main. Each test may start a HostStub on the port in HostUrl,
 * serving a chosen version. splash() drives Main until it finishes or shows a dialog, and AppStart
 * uses it too. With version 1, the app logs one visit and opens Level. With version 2, it asks to
 * update and logs nothing. With no host or no network, Level still opens.
 */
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
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import host.HostStub;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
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
		// The port comes from the same HostUrl resource the app connects to, so the app reaches
		// this server.
		host = new HostStub(URI.create(app.getString(R.string.HostUrl)).getPort(), version);
	}

	/** Opens Main, lets its one-second splash run out and waits for the check to finish it or ask. */
	static Main splash() throws InterruptedException {
		// The latest alert dialog can be one left from an earlier splash in the same test, so only
		// a different one counts as new.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Advances the main looper's clock by one second so the delayed splash step runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Polls for up to 500 × 10 ms, about five seconds, and idles the main looper each round so
		// results posted from background threads run. It stops early once Main finishes or a new
		// dialog appears.
		for (int i = 0; i < 500 && !main.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return main;
	}

	@Test
	public void sameVersionLogsTheVisitAndOpensLevels() throws IOException, InterruptedException {
		startHost(1);
		// Synchronized because the selector is called from whichever threads open the connections.
		List<Thread> callers = Collections.synchronizedList(new ArrayList<Thread>());
		ProxySelector system = ProxySelector.getDefault();
		// The test relies on each connection asking the default ProxySelector for a proxy, so this
		// wrapper records one calling thread per request and then defers to the old selector.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				callers.add(Thread.currentThread());
				return system.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		Main main;
		try {
			main = splash();
		} finally {
			// Restored in finally so a failure does not leave the wrapper in place for later
			// tests.
			ProxySelector.setDefault(system);
		}

		// Exactly two requests: one version check and one visit log.
		assertEquals("the version check and the log", 2, callers.size());
		assertFalse("network on the main thread", callers.contains(Looper.getMainLooper().getThread()));

		assertEquals(1, host.visits.size());
		Map<String, String> visit = host.visits.get(0);
		// The logged page name ends with the locale's country code.
		String country = main.getResources().getConfiguration().locale.getCountry();
		assertEquals("PicturepuzzlePinocchinoMain_" + country, visit.get("log_page"));
		assertEquals("android", visit.get("log_type"));
		assertEquals(main.getString(R.string.Language), visit.get("log_language"));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Level.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionAsksToUpdateOnAWifiOnlyDevice() throws IOException, InterruptedException {
		// The host reports 2, above the 1 that counts as the same version in the test before, so
		// the app sees a newer version.
		startHost(2);
		Context app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// With mobile removed and Wi-Fi as the only active network, the update prompt is still
		// expected.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		connectivity.setActiveNetworkInfo(wifi);
		Main main = splash();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Positive opens the store page for the app's package and finishes Main.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.tormelix.picturepuzzle.pinocchio_for"), market.getData());
		assertTrue(main.isFinishing());

		// A second splash in the same test; splash() waits for a dialog other than the first one.
		main = splash();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Negative starts nothing but still finishes Main.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
		// No visit was logged in either run once an update was offered.
		assertTrue(host.visits.isEmpty());
	}

	@Test
	public void withoutTheHostOrOfflineTheLevelsStillOpen() throws InterruptedException {
		// No host is started here, so the version check cannot connect, and Level still opens.
		Main main = splash();
		assertEquals(Level.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		Context app = RuntimeEnvironment.getApplication();
		// No active network means the device is offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main = splash();
		assertEquals(Level.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Neither case shows an alert dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

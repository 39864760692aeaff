/*
 * Base class for Robolectric tests. Before each test it starts MainActivity fresh and then finds
 * plugins through the static web view's plugin manager. Actions run with a Callback that records
 * every result instead of sending it to a page. waitFor drives the main looper, so results posted
 * by handlers or background threads can arrive.
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does and calls its plugins as the page does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() {
		// setup runs create, start and resume, so onCreate has already set mainCordovaWebView
		// before plugin() reads it.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	protected CordovaPlugin plugin(String feature) {
		return MainActivity.mainCordovaWebView.getPluginManager().getPlugin(feature);
	}

	/** Runs an action and returns the callback that keeps what the plugin answers. */
	protected Callback exec(String feature, String action, Object... args) throws Exception {
		Callback callback = new Callback();
		// The varargs become the JSON argument array; exec("X", "open", "u") passes ["u"].
		plugin(feature).execute(action, new JSONArray(args), callback);
		return callback;
	}

	/** Lets the main looper run until condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass runs the queued main-thread work; the 10 ms sleep lets background threads
			// make progress between passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once the deadline has passed without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected static class Callback extends CallbackContext {
		/**
		 * Copy-on-write because plugins may answer from worker threads while the test thread reads
		 * the list.
		 */
		final List<PluginResult> results = new CopyOnWriteArrayList<PluginResult>();

		Callback() {
			super("test", MainActivity.mainCordovaWebView);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			results.add(pluginResult);
		}

		/** The first answer that is not NO_RESULT, waiting for it. */
		PluginResult answer() throws InterruptedException {
			waitFor(this::answered);
			// The NO_RESULT keep-callback placeholders are skipped. getStatus returns an int, so
			// it is compared with the ordinal.
			return results.stream().filter(r -> r.getStatus() != PluginResult.Status.NO_RESULT.ordinal())
					.findFirst().get();
		}

		/**
		 * Does not wait, so a test can assert that no answer has arrived yet.
		 */
		boolean answered() {
			return results.stream().anyMatch(r -> r.getStatus() != PluginResult.Status.NO_RESULT.ordinal());
		}
	}
}

/*
 * Tests two ToolsPlugin actions: check-update against a local HTTP server serving a fake APK, and
 * wifi against Robolectric's Wi-Fi shadows. A newer version prompts, and accepting downloads the
 * file and starts the package installer on it; the wifi action reports the SSID or, with Wi-Fi
 * off, an error.
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ToolsTest extends AppTestCase {

	@Test
	public void downloadsANewerVersionAndStartsTheInstaller() throws Exception {
		final byte[] apk = new byte[20000];
		// A counting byte pattern, wrapping every 256, lets the final comparison catch a truncated
		// or reordered download.
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wysq.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/wysq.apk";
			// With version 1 the plugin neither answers nor shows a dialog; version 2 below does
			// prompt.
			assertFalse(exec("ToolsPlugin", "check-update", new JSONObject().put("version", 1).put("url", url)).answered());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			exec("ToolsPlugin", "check-update", new JSONObject().put("version", 2).put("url", url));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The installer starts only after the download ends, so the test waits until some
			// activity has been started.
			waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent installer = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void wifiName() throws Exception {
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setNetworkId(3);
		shadowOf(wifiManager).setConnectionInfo(info);
		// Robolectric reports the SSID in quotes; the plugin's answer below has them stripped.
		assertEquals("\"Home\"", info.getSSID());
		PluginResult result = exec("ToolsPlugin", "wifi").answer();
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		assertEquals("{\"success\":true,\"wifi\":\"Home\"}", result.getMessage());

		wifiManager.setWifiEnabled(false);
		result = exec("ToolsPlugin", "wifi").answer();
		assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
		assertEquals("{\"success\":false,\"msg\":\"Wifi is not enable!\"}", result.getMessage());
	}
}

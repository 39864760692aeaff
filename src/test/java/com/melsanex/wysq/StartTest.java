/*
 * Checks that startup loads the local index page into Cordova's WebView and that every plugin
 * config.xml declares, apart from Cordova's own, resolves to an instance of its declared class;
 * the app declares 11 such features and the activity keeps running.
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;

public class StartTest extends AppTestCase {

	@Test
	public void loadsItsPageAndEveryPlugin() {
		WebView webView = (WebView) MainActivity.mainCordovaWebView.getEngine().getView();
		assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());

		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(activity);
		int features = 0;
		for (PluginEntry entry : parser.getPluginEntries()) {
			if (entry.pluginClass.startsWith("org.apache.cordova")) {
				continue;
			}
			assertEquals(entry.pluginClass, plugin(entry.service).getClass().getName());
			features++;
		}
		assertEquals(11, features);
		assertFalse(activity.isFinishing());
	}
}

/*
 * Checks that UmengPlugin's device token stays the same across calls and after MainActivity is
 * recreated, and that disable stores enabled=false in the umeng_push preferences. For CachePlugin
 * it checks what see counts and that remove empties the cache folders while keeping saved files,
 * databases and libraries.
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;

public class PushAndCacheTest extends AppTestCase {

	private String deviceToken() throws Exception {
		PluginResult result = exec("UmengPlugin", "deviceToken").answer();
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		return result.getStrMessage();
	}

	@Test
	public void deviceTokenStaysAndPushTurnsOff() throws Exception {
		String token = deviceToken();
		// The expected form is the prefix followed by at least 16 word characters.
		assertTrue(token, token.matches("ANDROID---\\w{16,}"));
		assertEquals(token, deviceToken());
		// Rebuilding the activity replaces the static push agent, so an equal token shows it
		// outlives one activity instance.
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(token, deviceToken());

		exec("UmengPlugin", "disable");
		assertFalse(activity.getSharedPreferences("umeng_push", Context.MODE_PRIVATE).getBoolean("enabled", true));
	}

	private static File file(File dir, String name, int megabytes) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// setLength sizes the file without writing it; 4 gives 4,194,304 bytes.
		raf.setLength(megabytes * 1024L * 1024L);
		raf.close();
		return file;
	}

	/** The size CachePlugin reports, in MB. */
	private double cacheSize(String action) throws Exception {
		String cache = new JSONObject(exec("CachePlugin", action).answer().getMessage()).getString("cache");
		double value = Double.parseDouble(cache.split(" ")[0]);
		// A value not ending in " MB" is taken as KB and divided by 1024, so "512 KB" gives 0.5.
		return cache.endsWith(" MB") ? value : value / 1024;
	}

	@Test
	public void seeCountsCacheAndRemoveKeepsDataAndDatabases() throws Exception {
		File data = activity.getFilesDir().getParentFile();
		File external = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName());
		File saved = file(activity.getFilesDir(), "saved.json", 1);
		File downloaded = file(new File(external, "cache"), "clip.jpg", 1);
		File cached = file(new File(data, "cache"), "page", 1);
		File thumbnail = file(new File(data, "cache/uil-images"), "thumb", 4);
		File database = file(new File(data, "databases"), "wuye.db", 4);
		File library = file(new File(data, "lib"), "libx.so", 4);

		double seen = cacheSize("see");
		// The 2 MB come from the 1 MB page and the 1 MB download; the 4 MB files, the thumbnail
		// included, fall outside the count.
		assertTrue("seen " + seen, seen >= 2 && seen < 2.5);

		// remove answers the size left after deleting.
		double left = cacheSize("remove");
		assertTrue("left " + left, left < 0.5);
		assertFalse(cached.exists() || downloaded.exists() || thumbnail.exists());
		assertTrue(saved.exists() && database.exists() && library.exists());
		// The folders themselves remain; only their contents go.
		assertTrue(activity.getFilesDir().isDirectory() && thumbnail.getParentFile().isDirectory()
				&& downloaded.getParentFile().isDirectory());
	}
}

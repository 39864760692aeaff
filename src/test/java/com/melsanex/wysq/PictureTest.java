/*
 * Runs the plugins' pick flows end to end. A fake media provider lists the files the test wrote.
 * run() builds each screen from the intent the previous one started and feeds its result back, and
 * then the plugin's answer is checked. NATIVE graphics mode makes BitmapFactory and compress work
 * on real pixels, which the clip-size check needs.
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.GridView;

import com.melsanex.wysq.camera.ClipPictureActivity;
import com.melsanex.wysq.camera.SelectPictureActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Picking and clipping pictures through the screens the plugins start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends AppTestCase {

	/** The host's media store: lists the files a test made, in the order made. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the provider instance Robolectric creates and the test share one list; it is
		 * cleared before each test.
		 */
		static final List<String> files = new ArrayList<String>();

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Selection and sort order are ignored, so rows come out in creation order and grid
			// position 0 is the first file made.
			MatrixCursor cursor = new MatrixCursor(projection);
			files.forEach(file -> cursor.addRow(new Object[] { file }));
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void media() {
		Media.files.clear();
		// Registered under the authority "media", which the MediaStore image URI uses.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	private String picture(String name) throws IOException {
		File file = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 80x80 JPEG; a 40x20 target on it gives an 80x40 centred crop scaled down to
			// half.
			Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Media.files.add(file.getPath());
		return file.getPath();
	}

	/** Opens the screen that `from` started, lets `act` work on it and hands its result back. */
	private <T extends Activity> T run(Activity from, Class<T> type, Consumer<T> act) {
		// Takes the next intent started for a result, so screens must be run in the order they
		// were started.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		act.accept(screen);
		// Passes the screen's result code and intent to from's onActivityResult, as the system
		// does after the screen finishes.
		shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/** Taps the pictures at the given places, then confirms. */
	private static void pick(Activity screen, int... positions) {
		GridView grid = screen.findViewById(R.id.gridview);
		for (int position : positions) {
			// Fires the grid's item-click listener for that position, as a tap would.
			grid.performItemClick(null, position, position);
		}
		screen.findViewById(R.id.btn_ok).performClick();
	}

	private static void ok(Activity screen) {
		screen.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void picksUpToMaxNumPictures() throws Exception {
		String first = picture("a.jpg"), second = picture("b.jpg");
		picture("c.jpg");
		Callback callback = exec("CameraPlugin", "pick", new JSONObject().put("max_num", 2));
		// With max 2, the third tap hits the limit, so only the first two pictures are returned.
		run(activity, SelectPictureActivity.class, screen -> pick(screen, 0, 1, 2));

		PluginResult answer = callback.answer();
		assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
		// The replace undoes the JSON escaping of '/' in the paths.
		assertEquals("[{\"file\":\"file://" + first + "\"},{\"file\":\"file://" + second + "\"}]",
				answer.getMessage().replace("\\/", "/"));
	}

	@Test
	public void backingOutOfThePickerAnswersAnError() throws Exception {
		picture("a.jpg");
		Callback camera = exec("CameraPlugin", "pick", new JSONObject());
		// Finishing without a setResult gives a cancelled result.
		run(activity, SelectPictureActivity.class, Activity::finish);
		assertEquals(PluginResult.Status.ERROR.ordinal(), camera.answer().getStatus());

		Callback ice = exec("IcePlugis", "pick", new JSONObject().put("allowEdit", true));
		run(activity, SelectPictureActivity.class, screen -> pick(screen, 0));
		// Here the clip screen is started from activity, so it is run after the picker's step;
		// cancelling it leads to ERROR.
		run(activity, ClipPictureActivity.class, Activity::finish);
		assertEquals(PluginResult.Status.ERROR.ordinal(), ice.answer().getStatus());
	}

	@Test
	public void clipsThePickedPictureToTheTargetSize() throws Exception {
		picture("a.jpg");
		Callback callback = exec("IcePlugis", "pick",
				new JSONObject().put("allowEdit", true).put("targetWidth", 40).put("targetHeight", 20));
		run(activity, SelectPictureActivity.class, screen -> pick(screen, 0));
		run(activity, ClipPictureActivity.class, PictureTest::ok);

		PluginResult answer = callback.answer();
		assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
		JSONArray files = new JSONArray(answer.getMessage());
		assertEquals(1, files.length());
		Bitmap clipped = BitmapFactory.decodeFile(files.getJSONObject(0).getString("file").substring("file://".length()));
		assertEquals("40x20", clipped.getWidth() + "x" + clipped.getHeight());
	}

	@Test
	public void clippingAFileThatIsNoPictureAnswersAnError() throws Exception {
		File text = folder.newFile("x.jpg");
		// Text bytes do not decode, so the clip screen returns its error code.
		Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));
		Media.files.add(text.getPath());
		Callback callback = exec("CameraPlugin", "pick", new JSONObject().put("allowEdit", true));
		run(activity, SelectPictureActivity.class, screen -> {
			pick(screen, 0);
			// With CameraPlugin the picker starts the clip screen itself, so it is run from screen
			// inside the picker's step. The picker then receives the clip result before its own
			// result goes back to activity.
			run(screen, ClipPictureActivity.class, PictureTest::ok);
		});

		assertEquals(PluginResult.Status.ERROR.ordinal(), callback.answer().getStatus());
	}
}

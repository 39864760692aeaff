/*
 * The picture is displayed through the image loader, but the clip step decodes the full file
 * itself once the button is pressed. The outcome goes back to the caller as RESULT_CLIP_PIC_OK
 * with a pic_path extra, or as RESULT_CLIP_PIC_ERR when decoding or writing fails.
 */
package com.melsanex.wysq.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melsanex.wysq.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture at "path" and, on confirm, cuts its largest centred clipWidth:clipHeight region
 * (a square when either is -1), scaled to clipWidth x clipHeight when both are given, into a JPEG
 * in tempDirectoryPath.
 */
public class ClipPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_picture);
		ImageLoader.getInstance().displayImage("file://" + getIntent().getStringExtra("path"),
				(ImageView) findViewById(R.id.clip_image));
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clip();
			}
		});
	}

	private void clip() {
		Intent intent = getIntent();
		// With the -1 defaults there is no target size; the crop is then a centred square of the
		// shorter side and is not scaled.
		int clipWidth = intent.getIntExtra("clipWidth", -1);
		int clipHeight = intent.getIntExtra("clipHeight", -1);
		Bitmap source = BitmapFactory.decodeFile(intent.getStringExtra("path"));
		// decodeFile gives null for a file that is not a picture, which is answered with the error
		// code.
		if (source == null) {
			setResult(CameraConstants.RESULT_CLIP_PIC_ERR);
			finish();
			return;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		int cropWidth = Math.min(width, height);
		int cropHeight = cropWidth;
		if (clipWidth > 0 && clipHeight > 0) {
			// Aspect ratios are compared by cross-multiplying in long, which avoids division
			// rounding and int overflow. For an 80x80 source and a 40x20 target, 80*20=1600 is not
			// greater than 80*40=3200, so the else branch keeps the width 80 and takes the height
			// 80*20/40=40.
			if ((long) width * clipHeight > (long) height * clipWidth) {
				cropHeight = height;
				cropWidth = (int) ((long) height * clipWidth / clipHeight);
			} else {
				cropWidth = width;
				cropHeight = (int) ((long) width * clipHeight / clipWidth);
			}
		}
		// The halved leftovers centre the crop; for the 80x40 crop above the offset is x 0, y
		// (80-40)/2=20.
		Bitmap clipped = Bitmap.createBitmap(source, (width - cropWidth) / 2,
				(height - cropHeight) / 2, cropWidth, cropHeight);
		if (clipWidth > 0 && clipHeight > 0) {
			clipped = Bitmap.createScaledBitmap(clipped, clipWidth, clipHeight, true);
		}
		// The timestamp gives each clip its own name. The directory comes only from the caller's
		// tempDirectoryPath extra.
		File file = new File(intent.getStringExtra("tempDirectoryPath"), "clip_"
				+ System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(CameraConstants.RESULT_CLIP_PIC_OK, new Intent().putExtra("pic_path",
					file.getAbsolutePath()));
		} catch (IOException e) {
			e.printStackTrace();
			setResult(CameraConstants.RESULT_CLIP_PIC_ERR);
		}
		// The activity finishes on every path once a result is set.
		finish();
	}
}

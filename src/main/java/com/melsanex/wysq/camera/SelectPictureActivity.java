/*
 * Reads every image path from the media store once in onCreate and shows them in a grid. The
 * chosen paths are kept in tap order. The ok button either returns them with RESULT_SELECT_PIC_OK
 * or, with allowEdit, forwards the starting intent's extras to the clip screen. Whatever the clip
 * screen returns is then passed up unchanged.
 */
package com.melsanex.wysq.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.melsanex.wysq.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the device's pictures, newest first, and returns up to intent_max_num of them. With
 * allowEdit the first one chosen is clipped by ClipPictureActivity, whose result is returned.
 */
public class SelectPictureActivity extends Activity {

	/**
	 * The only request this screen starts, which is why onActivityResult doesn't check it.
	 */
	private static final int REQUEST_CLIP = 0;

	private int maxNum;
	/**
	 * Its order matches grid positions, so a click position indexes straight into it.
	 */
	private final ArrayList<String> allPicture = new ArrayList<String>();
	/**
	 * Kept in tap order, so index 0 is the first picture tapped.
	 */
	private final ArrayList<String> selectedPicture = new ArrayList<String>();
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_picture);
		// An absent extra allows a single picture.
		maxNum = getIntent().getIntExtra(CameraConstants.INTENT_MAX_NUM, 1);

		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		// A null cursor leaves the grid empty instead of failing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				allPicture.add(cursor.getString(0));
			}
			cursor.close();
		}

		adapter = new PictureAdapter();
		GridView gridview = findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(allPicture.get(position));
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void toggle(String path) {
		// remove returns true when the path was already chosen, so a second tap deselects it. Only
		// a new choice is checked against maxNum: with maxNum 2 and a and b chosen, tapping c
		// shows the toast and c is not added.
		if (!selectedPicture.remove(path)) {
			if (selectedPicture.size() >= maxNum) {
				Toast.makeText(this, getString(R.string.picture_max_num, maxNum),
						Toast.LENGTH_SHORT).show();
				return;
			}
			selectedPicture.add(path);
		}
		// Redraws so the green frames follow the selection.
		adapter.notifyDataSetChanged();
	}

	private void confirm() {
		// With nothing chosen, the button does nothing and the screen stays open.
		if (selectedPicture.isEmpty()) {
			return;
		}
		if (getIntent().getBooleanExtra("allowEdit", false)) {
			// The clip screen reads path, tempDirectoryPath, clipHeight and clipWidth.
			Intent intent = new Intent(getIntent()).setClass(this, ClipPictureActivity.class);
			// Only the first chosen picture is clipped; any others are dropped.
			intent.putExtra("path", selectedPicture.get(0));
			startActivityForResult(intent, REQUEST_CLIP);
		} else {
			Intent data = new Intent();
			// The list travels as a Serializable ArrayList under INTENT_SELECTED_PICTURE.
			data.putExtra(CameraConstants.INTENT_SELECTED_PICTURE, selectedPicture);
			setResult(CameraConstants.RESULT_SELECT_PIC_OK, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The clip screen's result becomes this screen's result unchanged. That result is OK with
		// pic_path, the clip error, or a cancel with null data when the user backs out.
		setResult(resultCode, data);
		finish();
	}

	/** Thumbnails; a chosen picture is framed in green. */
	class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allPicture.size();
		}

		@Override
		public Object getItem(int position) {
			return allPicture.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// 110 dp converted to pixels; at density 2 this is 220 px.
				int size = (int) (110 * getResources().getDisplayMetrics().density);
				ImageView iv = new ImageView(SelectPictureActivity.this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				iv.setPadding(8, 8, 8, 8);
				convertView = iv;
			}
			String path = allPicture.get(position);
			// The frame is set on every bind because rows are recycled. Without the transparent
			// branch, a reused view would keep an earlier picture's frame.
			convertView.setBackgroundColor(selectedPicture.contains(path) ? Color.rgb(46, 125, 50)
					: Color.TRANSPARENT);
			ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView);
			return convertView;
		}
	}
}

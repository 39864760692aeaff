package com.ice.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.melsanex.wysq.camera.CameraConstants;
import com.melsanex.wysq.camera.ClipPictureActivity;
import com.melsanex.wysq.camera.SelectPictureActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IcePlugis extends CordovaPlugin {
	/**
	 * The picker and the clip screen are both started with this code, so onActivityResult tells
	 * their results apart by resultCode, not requestCode.
	 */
	private static final int REQUEST_PICK = 0;
	/**
	 * Replaced by the picker's returned list; GridAdapter reads its size and paths from here.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	private GridView gridview;
	private GridAdapter adapter;
	/**
	 * Set on each execute and used for every later success or error.
	 */
	private CallbackContext currentCallbackContext;

	/**
	 * -1 when targetHeight is absent; it is forwarded unchanged to the clip screen as
	 * "clipHeight".
	 */
	private int clipHeight = -1;

	private int clipWidth = -1;

	/**
	 * When true, execute forces max_num to 1 and the picked image is routed through the clip
	 * screen before returning.
	 */
	private boolean allowEdit = false;

	private int selectType = 1;

	private int max_num = 1;

	/**
	 * Computed once in initialize and handed to the clip screen as its output directory.
	 */
	private String tempDirectoryPath;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The picker's list, the clipped file path, a clip failure or a screen the user backed
			// out of.
			if (resultCode == CameraConstants.RESULT_SELECT_PIC_OK) {
				// The cast is unchecked. With a null or empty list no result is sent, and the
				// callback stays open from the kept NO_RESULT.
				selectedPicture = (ArrayList<String>) data
						.getSerializableExtra(CameraConstants.INTENT_SELECTED_PICTURE);
				if (selectedPicture != null && !selectedPicture.isEmpty()) {
					if (!allowEdit) {
						JSONArray jsonArray = new JSONArray();
						for (String path : selectedPicture) {
							JSONObject jo = new JSONObject();
							jo.put("file", "file://" + path);
							jsonArray.put(jo);
						}
						currentCallbackContext.success(jsonArray);
					} else {
						// Only index 0 is cropped; execute has already asked the picker for a
						// single image when editing.
						String path = selectedPicture.get(0);
						Activity activity = cordova.getActivity();
						Intent intent = new Intent(activity,
								ClipPictureActivity.class);
						intent.putExtra("path", path);
						intent.putExtra("tempDirectoryPath", tempDirectoryPath);
						intent.putExtra("clipHeight", clipHeight);
						intent.putExtra("clipWidth", clipWidth);
						// Reusing REQUEST_PICK brings the crop result back into this same method
						// under the clip result codes.
						cordova.startActivityForResult(this, intent, REQUEST_PICK);
					}
				}
			} else if (resultCode == CameraConstants.RESULT_CLIP_PIC_OK) {
				// The single cropped path is wrapped in the same one-object-per-file array shape
				// as the picker output.
				String modifiedPath = data.getStringExtra("pic_path");
				JSONArray jsonArray = new JSONArray();
				JSONObject jo = new JSONObject();
				jo.put("file", "file://" + modifiedPath);
				jsonArray.put(jo);
				currentCallbackContext.success(jsonArray);
			} else if (resultCode == CameraConstants.RESULT_CLIP_PIC_ERR) {
				currentCallbackContext.error("裁剪相片出错,请您稍后重试!");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				currentCallbackContext.error("已取消选取图片");
			}
		} catch (JSONException e) {
			// A JSON build failure is reported to the caller as an error rather than left without
			// a result.
			e.printStackTrace();
			currentCallbackContext.error("选取图片出错,请您稍后重试!");
		}
	}

	/**
	 * Prefers the app's folder on external storage when it is mounted, and otherwise uses the
	 * internal cache directory. mkdirs creates any missing parents.
	 */
	private String getTempDirectoryPath() {
		File cache = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cache = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Android/data/"
					+ cordova.getActivity().getPackageName() + "/cache/");
		} else {
			cache = cordova.getActivity().getCacheDir();
		}
		cache.mkdirs();
		return cache.getAbsolutePath();
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Configures the ImageLoader singleton with a disk cache of 100 * 1024 * 1024 =
		// 104,857,600 bytes and 300 files. LIFO ordering loads the most recently requested images
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				cordova.getActivity())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024).diskCacheFileCount(300)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		tempDirectoryPath = getTempDirectoryPath();
	}

	public void selectPicture(View view) {

	}

	/**
	 * Shows selectedPicture as 100 by 100 pixel, centre-cropped thumbnails loaded through
	 * ImageLoader.
	 */
	class GridAdapter extends BaseAdapter {

		ViewGroup.LayoutParams params = new AbsListView.LayoutParams(100, 100);

		@Override
		public int getCount() {
			return selectedPicture.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused; a new ImageView is built only when none is supplied.
			if (convertView == null) {
				ImageView iv = new ImageView(cordova.getActivity());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(params);
				convertView = iv;
			}
			ImageLoader.getInstance().displayImage(
					"file://" + selectedPicture.get(position),
					(ImageView) convertView);
			return convertView;
		}
	}

	/**
	 * The action name is not checked, so every call opens the picker.
	 */
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		this.currentCallbackContext = callbackContext;
		// Each option falls back to its default when absent or null, so values from an earlier
		// call do not carry over.
		JSONObject jsonObject = data.getJSONObject(0);
		if (!jsonObject.isNull("allowEdit")) {
			allowEdit = jsonObject.getBoolean("allowEdit");
		} else {
			allowEdit = false;
		}

		if (!jsonObject.isNull("targetHeight")) {
			clipHeight = jsonObject.getInt("targetHeight");
		} else {
			clipHeight = -1;
		}

		if (!jsonObject.isNull("targetWidth")) {
			clipWidth = jsonObject.getInt("targetWidth");
		} else {
			clipWidth = -1;
		}

		if (!jsonObject.isNull("selectType")) {
			selectType = jsonObject.getInt("selectType");
		} else {
			selectType = 1;
		}

		if (!jsonObject.isNull("max_num")) {
			max_num = jsonObject.getInt("max_num");
		} else {
			max_num = 1;
		}

		if (allowEdit) {
			max_num = 1;
		}
		Activity activity = cordova.getActivity();
		Intent intent = new Intent(activity, SelectPictureActivity.class);
		intent.putExtra(CameraConstants.INTENT_MAX_NUM, max_num);
		intent.putExtra("selectType", selectType);
		cordova.startActivityForResult(this, intent, REQUEST_PICK);
		// NO_RESULT with keepCallback leaves the JavaScript callback alive until onActivityResult
		// sends the real result.
		PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);
		callbackContext.sendPluginResult(mPlugin);
		return true;
	}
}

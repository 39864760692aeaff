/*
 * Cordova plugin that opens SelectPictureActivity to pick, and optionally crop, pictures, then
 * returns their paths to JavaScript. execute copies options from the first argument into fields
 * and passes them as intent extras. It keeps the callback open with a NO_RESULT reply, and
 * onActivityResult later completes that same stored callback. initialize must run first, because
 * it configures the shared ImageLoader and sets the temporary directory handed to the picker.
 */
package com.melsanex.wysq.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.melsanex.wysq.camera.CameraConstants;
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

public class CameraPlugin extends CordovaPlugin {

	// LOCAL VARIABLES
	//
	private static final int REQUEST_PICK = 0;
	/**
	 * Replaced by the list the picker returns on each successful selection.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	private CallbackContext currentCallbackContext;
	/**
	 * -1 means no crop size was requested.
	 */
	private int clipHeight = -1, clipWidth = -1;
	private boolean allowEdit = false;

	private String tempDirectoryPath;
	private int selectType = 1;
	private int max_num = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {

			// Result codes are matched against CameraConstants and RESULT_CANCELED. A code that
			// matches none of these branches sends nothing to the callback.
			if (CameraConstants.RESULT_SELECT_PIC_OK == resultCode) {
				selectedPicture = (ArrayList<String>) intent
						.getSerializableExtra(CameraConstants.INTENT_SELECTED_PICTURE);
				JSONArray data = new JSONArray();
				for (String file : selectedPicture) {
					JSONObject jo = new JSONObject();
					jo.put("file", "file://" + file);
					data.put(jo);
				}
				currentCallbackContext.success(data);

			} else if (CameraConstants.RESULT_CLIP_PIC_OK == resultCode) {
				// A crop returns one path under the pic_path extra, still wrapped in a one-item
				// array, so both success cases share the same shape.
				String filepath = intent.getStringExtra("pic_path");
				JSONArray data = new JSONArray();
				JSONObject jo = new JSONObject();
				jo.put("file", "file://" + filepath);
				data.put(jo);
				currentCallbackContext.success(data);

			} else if (CameraConstants.RESULT_CLIP_PIC_ERR == resultCode) {
				currentCallbackContext.error("裁剪相片出错,请您稍后重试!");
			} else if (Activity.RESULT_CANCELED == resultCode) {
				currentCallbackContext.error("已取消选取图片");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			currentCallbackContext.error("选取图片出错,请您稍后重试!");
		}
	}

	/**
	 * Uses the app folder under external storage when that storage is mounted, and the internal
	 * cache dir otherwise. mkdirs creates the folder before its path is returned.
	 */
	private String getTempDirectoryPath() {
		File cache = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cache = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/"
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
		// ImageLoader is a process-wide singleton, so this setup applies to all of its users: a
		// 100 MB, 300-file disk cache, with the newest tasks processed first.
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

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		// Stored so that onActivityResult can answer this call. A new execute before the picker
		// returns replaces it.
		currentCallbackContext = callbackContext;
		this.initRequestItems(data);
		final Activity mActivity = cordova.getActivity();
		PluginResult mPlugin = null;
		// The action name is never checked, so every call opens the picker.
		Intent mintent = new Intent(mActivity, SelectPictureActivity.class);
		mintent.putExtra(CameraConstants.INTENT_MAX_NUM, max_num);
		mintent.putExtra("selectType", selectType);
		mintent.putExtra("tempDirectoryPath", tempDirectoryPath);
		mintent.putExtra("clipHeight", clipHeight);
		mintent.putExtra("clipWidth", clipWidth);
		mintent.putExtra("allowEdit", allowEdit);

		cordova.startActivityForResult(this, mintent, REQUEST_PICK);
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		// Keeping the callback lets the later success or error reach JavaScript after this
		// NO_RESULT reply.
		mPlugin.setKeepCallback(true);
		callbackContext.sendPluginResult(mPlugin);
		return true;
	}

	/**
	 * 选取相机 初始化请求项
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void initRequestItems(JSONArray data) throws JSONException {
		// Requires a JSON object at index 0. A missing or non-object argument throws JSONException
		// out of execute.
		JSONObject jsonObject = data.getJSONObject(0);
		// Each option falls back to its default when absent or null, so no value carries over from
		// a previous call.
		if (!(jsonObject.isNull("allowEdit"))) {
			allowEdit = jsonObject.getBoolean("allowEdit");
		} else {
			allowEdit = false;
		}
		if (!(jsonObject.isNull("targetHeight"))) {
			clipHeight = jsonObject.getInt("targetHeight");
		} else {
			clipHeight = -1;
		}

		if (!(jsonObject.isNull("targetWidth"))) {
			clipWidth = jsonObject.getInt("targetWidth");
		} else {
			clipWidth = -1;
		}

		if (!(jsonObject.isNull("selectType"))) {
			selectType = jsonObject.getInt("selectType");
		} else {
			selectType = 1;
		}

		if (!(jsonObject.isNull("max_num"))) {
			max_num = jsonObject.getInt("max_num");
		} else {
			max_num = 1;
		}
		// Editing forces single selection, so for example {max_num: 9, allowEdit: true} still ends
		// with max_num 1.
		if (allowEdit) {
			max_num = 1;
		}
	}

}

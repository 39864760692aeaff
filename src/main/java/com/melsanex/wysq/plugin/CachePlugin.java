/*
 * Cordova plugin that reports and clears the app's cache size. Both actions walk two roots: the
 * app folder under external storage's Android/data, and the cache folder inside the app's private
 * data root. One path filter, isCachePath, decides which entries are counted or deleted, so
 * databases, lib and most of app_xwalkcore are left alone. The size count also skips
 * cache/uil-images. After a removal the plugin measures again and returns the new size together
 * with any error message.
 */
package com.melsanex.wysq.plugin;

import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CachePlugin extends CordovaPlugin {

	private List<String> list = new ArrayList<String>();

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {

		boolean flag = true;
		String basePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ cordova.getActivity().getPackageName();
		
		// The parent of the files dir is the app's private data root; only its cache folder is
		// counted and cleared.
		String basedataPath = cordova.getActivity().getApplicationContext()
				.getFilesDir().getParentFile().getAbsolutePath();

		list.clear();
		if (action.equals("see")) {
			JSONObject jo = showAppDataSize(basedataPath, basePath);
			callbackContext.success(jo);
		} else if (action.equals("remove")) {
			String errormsg = "";
			try {
				// On the external root the base path and the target are the same, so the whole app
				// folder is walked. On the private root only the cache subfolder is deleted, but
				// exclusions are still matched against the data root.
				deletefile(basePath, basePath);
				deletefile(basedataPath, basedataPath + "/cache");
			} catch (Exception e) {
				e.printStackTrace();
				errormsg = e.getMessage();
			}
			Toast.makeText(cordova.getActivity(), "缓存清除已完成！", Toast.LENGTH_SHORT)
					.show();
			JSONObject jo = showAppDataSize(basedataPath, basePath);
			jo.put("errormsg", errormsg);
			callbackContext.success(jo);
		} else {
			// Returning false tells Cordova the action is not handled.
			flag = false;
		}
		return flag;

	}

	private JSONObject showAppDataSize(String basedataPath, String basePath)
			throws JSONException {
		// The private cache is measured from its cache folder but filtered against the data root,
		// so prefixes such as basePath/cache/uil-images still match.
		long baseCacheNum = getDirSize(basedataPath, new File(basedataPath, "cache"));
		long exBaseCacheNum = getDirSizeByPath(basePath);
		JSONObject jo = new JSONObject();
		jo.put("cache", formatDirSize(baseCacheNum + exBaseCacheNum));
		return jo;
	}

	private long getDirSizeByPath(String path) {
		return getDirSize(path, new File(path));
	}

	/**
	 * Sums file lengths recursively and adds each subfolder's own length as well. Every entry goes
	 * through isShowCachePath before it is counted, so an excluded folder is skipped together with
	 * everything under it.
	 */
	public long getDirSize(String basePath, File dir) {
		long sizemax = 0;
		if (dir == null || !dir.isDirectory()) { // 当文件找不到或者不是文件夹时，返回0
			return 0;
		}

		File[] files = dir.listFiles(); // 获取当前文件夹下的文件列表，并保存到数组
		for (File file : files) {
			String path = file.getAbsolutePath();
			if (isShowCachePath(basePath, path)) {
				if (file.isFile()) {
					sizemax += file.length(); // 当不是文件夹时，累加文件长度
				} else if (file.isDirectory()) { // 当从文件中获得的文件列表是文件夹时，就开始递归调用进行获取
					sizemax += file.length(); // 当是文件夹时，获取文件长
					sizemax += getDirSize(basePath, file); // 递归获取子文件夹大小
				}
			}
		}

		return sizemax;
	}

	private boolean isCachePath(String basePath, String path) {
		boolean flag = true;
		// The test is a plain prefix match, so for example basePath/databases2 would also be
		// excluded.
		if (path.startsWith(basePath + "/databases")) {
			flag = false;
		} else if (path.startsWith(basePath +"/lib")) {
			flag = false;
		} else if (path.startsWith(basePath +"/app_xwalkcore")
				&& !path.startsWith(basePath +"/app_xwalkcore/Default/Cache")) {
			flag = false;
		}
		return flag;
	}

	private boolean isShowCachePath(String basePath, String path) {
		boolean flag = isCachePath(basePath, path);
		if (flag) {
			if (path.startsWith(basePath +"/cache/uil-images")) {
				flag = false;
			}

		}
		return flag;
	}

	/**
	 * Example: 1,572,864 bytes gives 1.50 MB. 512,000 bytes is below 1 MB, so it is shown as
	 * 500.00 KB.
	 */
	public String formatDirSize(long sizemax) {
		String fileSizeString = "";
		double size = (sizemax + 0.0) / (1024 * 1024);
		DecimalFormat df = new DecimalFormat("0.00");
		fileSizeString = df.format(size) + " MB";
		if (size < 1) {
			size = (sizemax + 0.0) / 1024;
			fileSizeString = df.format(size) + " KB";
		}
		return fileSizeString;
	}

	/**
	 * Deletes plain files directly and recurses into folders, checking each child against
	 * isCachePath first. Folders themselves are never deleted, only their contents. Returns true
	 * on every path that does not throw.
	 */
	public boolean deletefile(String basePath, String delpath) throws Exception {
		try {

			File file = new File(delpath);
			// 当文件是一个文件夹时，如果不是则删除，是则进行递归调用
			if (!file.isDirectory()) {
				file.delete();
			} else if (file.isDirectory()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					File delfile = new File(delpath + "/" + filelist[i]);
					String path = delfile.getAbsolutePath();
					if (isCachePath(basePath, path)) {
						if (!delfile.isDirectory()) {
							delfile.delete();
						} else if (delfile.isDirectory()) {
							deletefile(basePath, delpath + "/" + filelist[i]);
						}

					}
				}
			}

		} catch (FileNotFoundException e) {

		}
		return true;
	}

}

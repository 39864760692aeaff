/*
 * Result codes and intent extra keys shared by the picture screens and the camera plugins.
 */
package com.melsanex.wysq.camera;

/**
 * 相机相关常量
 *
 */
public class CameraConstants {

	/** 照片选取成功标识 */
	public static final int RESULT_SELECT_PIC_OK = 1;

	/**
	 * Result codes checked in CameraPlugin.onActivityResult for a clipped picture or a clipping
	 * error.
	 */
	public static final int RESULT_CLIP_PIC_OK = 20;
	public static final int RESULT_CLIP_PIC_ERR = 21;

	/**
	 * Holds the chosen paths as an ArrayList<String>.
	 */
	public static final String INTENT_SELECTED_PICTURE = "intent_selected_picture";

	/**
	 * The picker falls back to 1 when this extra is absent.
	 */
	public static final String INTENT_MAX_NUM = "intent_max_num";
}

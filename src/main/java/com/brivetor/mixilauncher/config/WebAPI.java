/*
 * Holds two request endpoints, a media endpoint and a thumbnail path prefix, plus short action
 * strings. The fields are public, static and not final, so any code can reassign them at runtime.
 */
package com.brivetor.mixilauncher.config;

public class WebAPI {
	public static String URL = "http://box.example/api_launcher/_m_api.php";
	public static String AUTHEN = "authen";
	public static String BANNER = "slide_load";
	public static String TV = "tv_channel";
	public static String SERIES_CAT = "series_category";
	public static String SERIES = "series_list";
	public static String SERIES_DETAIL = "series_detail_list";
	public static String SERIES_LOG = "save_log";
	public static String LAKON = "http://media.example/v01/api.php";
	public static String LAKON_IMAGE = "http://media.example/v01/images/thumbs/";
	public static String VIDEO = "clip_category";
	public static String VIDEO_EPISODE = "clip_list";
	public static String PRODUCT_CAT = "ProductCat";
	public static String PRODUCT_LIST = "Product";
	public static String POPUP_BANNER = "popup_banner";
	public static String URL2 = "http://box.example/api_seller/_m_api.php";
}

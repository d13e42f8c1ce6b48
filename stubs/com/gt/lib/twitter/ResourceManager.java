/*
 * Stand-in for the maker's Twitter library: the app's resource ids that TwitterDialog uses,
 * filled by YouthApplication.initResources.
 */
package com.gt.lib.twitter;

public class ResourceManager {

	public static int anim_progressLoading;
	public static int drawable_close;
	public static int drawable_dialogBackground;
	public static int id_dialogIcon;
	public static int id_dialogMessage;
	public static int layout_progressDialog;
}

/*
 * Stand-in for the maker's Facebook library: the app's resource ids that the library's wait
 * dialog uses, filled by YouthApplication.initResources.
 */
package com.gt.facebook;

public class ResourceManager {

	public static int anim_progressLoading;
	public static int drawable_close;
	public static int drawable_dialogBackground;
	public static int id_dialogIcon;
	public static int id_dialogMessage;
	public static int layout_progressDialog;
}

/*
 * Stand-in for the maker's Facebook sign-in and sharing library. It makes no network call: login
 * shows the wait dialog and completes, logout completes, each answered through the handler set
 * with setHandler (204 login done, 404 logout done, 203 login refused without network). The
 * session is kept in shared preferences; shared posts are kept in memory in POSTS.
 */
package com.gt.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FacebookManager {

	private static final int LOGIN_DONE = 204;
	private static final int LOGIN_NO_NETWORK = 203;
	private static final int LOGOUT_DONE = 404;
	private static final String KEY_USER_ID = "user_id";

	/** Every post shared through shareActionWithDialog, oldest first. */
	public static final List<Post> POSTS = new ArrayList<Post>();

	private static FacebookManager instance;
	private static int resIdTextLoading;

	private final SharedPreferences mSession;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private Handler mHandler;
	private boolean mCheckNetwork;
	private boolean mUseCustomProgressDialog;
	private Typeface mTypeface;

	private FacebookManager(Context context, String appId) {
		mSession = context.getSharedPreferences("facebook_" + appId, Context.MODE_PRIVATE);
	}

	public static void init(Context context, String appId) {
		instance = new FacebookManager(context.getApplicationContext(), appId);
	}

	public static FacebookManager getInstance() {
		return instance;
	}

	public static void setResIdTextLoading(int resId) {
		resIdTextLoading = resId;
	}

	/**
	 * True when a network is connected; otherwise a toast tells the user and false is answered.
	 */
	public static boolean checkNetworkAndPromptIfOffline(Context context) {
		if (isNetworkAvailable(context)) {
			return true;
		}
		Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
		return false;
	}

	public void setCheckNetwork(boolean checkNetwork) {
		mCheckNetwork = checkNetwork;
	}

	public void setUseCustomProgressDialog(boolean useCustomProgressDialog) {
		mUseCustomProgressDialog = useCustomProgressDialog;
	}

	public void setTypeface(Typeface typeface) {
		mTypeface = typeface;
	}

	/**
	 * Receives the login and logout results on its own looper; null drops them.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public boolean isLogin() {
		return mSession.contains(KEY_USER_ID);
	}

	public String getUserId() {
		return mSession.getString(KEY_USER_ID, null);
	}

	/**
	 * The stand-in has no profile to read a name from.
	 */
	public String getUserName() {
		return null;
	}

	public void login(Activity activity) {
		if (mCheckNetwork && !isNetworkAvailable(activity)) {
			send(LOGIN_NO_NETWORK);
			return;
		}
		final Dialog dialog = mUseCustomProgressDialog ? createWaitDialog(activity) : null;
		if (dialog != null) {
			dialog.show();
		}
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
				mSession.edit().putString(KEY_USER_ID, UUID.randomUUID().toString()).commit();
				send(LOGIN_DONE);
			}
		});
	}

	public void logout() {
		mSession.edit().remove(KEY_USER_ID).commit();
		send(LOGOUT_DONE);
	}

	/**
	 * Keeps the post in POSTS, as the user would confirm it in the feed dialog.
	 */
	public void shareActionWithDialog(Activity activity, String link, String picture, String name,
			String caption, String description) {
		POSTS.add(new Post(getUserId(), link, picture, name, caption, description));
	}

	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	private Dialog createWaitDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(ResourceManager.layout_progressDialog);
		dialog.getWindow().setBackgroundDrawableResource(ResourceManager.drawable_dialogBackground);
		TextView message = (TextView) dialog.findViewById(ResourceManager.id_dialogMessage);
		message.setText(resIdTextLoading);
		if (mTypeface != null) {
			message.setTypeface(mTypeface);
		}
		dialog.findViewById(ResourceManager.id_dialogIcon).startAnimation(
				AnimationUtils.loadAnimation(context, ResourceManager.anim_progressLoading));
		return dialog;
	}

	private static boolean isNetworkAvailable(Context context) {
		NetworkInfo network = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * One shared post: the poster's id and what was shared.
	 */
	public static class Post {
		public final String userId, link, picture, name, caption, description;

		Post(String userId, String link, String picture, String name, String caption,
				String description) {
			this.userId = userId;
			this.link = link;
			this.picture = picture;
			this.name = name;
			this.caption = caption;
			this.description = description;
		}
	}
}

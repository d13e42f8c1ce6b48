/*
 * Stand-in for the maker's Twitter sign-in and posting library. It makes no network call, so
 * nothing times out: authorize shows TwitterDialog and completes, keeping an access token in
 * shared preferences; tweet keeps the status in memory in TWEETS. Listeners are called on the
 * main thread.
 */
package com.gt.lib.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import twitter4j.Status;

public class TwitterApp {

	private static final String KEY_ACCESS_TOKEN = "access_token";

	/** Every status tweeted, oldest first. */
	public static final List<Status> TWEETS = new ArrayList<Status>();

	private final Context mContext;
	private final SharedPreferences mSession;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private Typeface mTypeface;
	private TwitterListener mTwitterListener;

	public TwitterApp(Context context, String consumerKey, String consumerSecret) {
		mContext = context;
		mSession = context.getSharedPreferences("twitter_" + consumerKey, Context.MODE_PRIVATE);
	}

	/**
	 * The stand-in shows no toasts, so it is always quiet.
	 */
	public void setQuietMode(boolean quietMode) {
	}

	/**
	 * No request is made, so none can run past the timeout.
	 */
	public void setTimeout(int seconds) {
	}

	public void setOnTimeoutListener(OnTimeoutListener listener) {
	}

	public void setTypeface(Typeface typeface) {
		mTypeface = typeface;
	}

	public void setTwitterListener(TwitterListener listener) {
		mTwitterListener = listener;
	}

	public boolean hasAccessToken() {
		return mSession.contains(KEY_ACCESS_TOKEN);
	}

	public void resetAccessToken() {
		mSession.edit().remove(KEY_ACCESS_TOKEN).commit();
	}

	public void authorize() {
		final TwitterDialog dialog = new TwitterDialog(mContext, mTypeface);
		dialog.show();
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
				mSession.edit().putString(KEY_ACCESS_TOKEN, UUID.randomUUID().toString()).commit();
				if (mTwitterListener != null) {
					mTwitterListener.onAuthorizeSuccess();
				}
			}
		});
	}

	/**
	 * Keeps the status when authorized and tells the listener, with the new status on success
	 * and null on failure.
	 */
	public void tweet(final String text, final OnTweetListener listener) {
		// Any text is kept and reported as a success, even one that repeats an earlier status,
		// whereas Twitter itself refuses a status that duplicates a recent one.
		final boolean success = hasAccessToken();
		final Status status = success ? createStatus(TWEETS.size() + 1, text) : null;
		if (success) {
			TWEETS.add(status);
		}
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (success) {
					listener.onTweetSuccess(status);
				} else {
					listener.onTweetFail(null);
				}
			}
		});
	}

	/**
	 * A status answering its id, text and time; its other members answer empty values.
	 */
	private static Status createStatus(final long id, final String text) {
		final Date createdAt = new Date();
		return (Status) Proxy.newProxyInstance(Status.class.getClassLoader(), new Class<?>[] { Status.class },
				new InvocationHandler() {

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						switch (method.getName()) {
						case "getId":
							return id;
						case "getText":
							return text;
						case "getCreatedAt":
							return createdAt;
						case "equals":
							// Two statuses are equal here only when they are the same proxy,
							// whereas twitter4j's own statuses compare equal when their ids match.
							return proxy == args[0];
						case "hashCode":
							return Long.hashCode(id);
						case "toString":
							return "Status{id=" + id + ", text=" + text + "}";
						case "compareTo":
							return Long.compare(id, ((Status) args[0]).getId());
						}
						Class<?> type = method.getReturnType();
						return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
					}
				});
	}
}

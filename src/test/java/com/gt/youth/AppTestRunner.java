/*
 * Resets the app's static state before each test by reflection through the sandbox class loader,
 * so it reaches the same classes the test will run against. beforeTest stops and nulls singletons
 * with end, resets plain statics with set, empties a static map reached through get, and only then
 * hands over to the base class.
 */
package com.gt.youth;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Host setup: every test starts as a new process would. Robolectric keeps one class loader for all
 * tests, so the app's process-wide state (its singletons, the selected tab and its crash handler) is cleared before
 * Robolectric creates the next Application.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		// Names must be resolved through the sandbox loader. The runner's own loader would give
		// different classes with separate statics.
		ClassLoader loader = sandbox.getRobolectricClassLoader();
		// VideoManager and ImageCache get their stop method called before the field is cleared;
		// the other singletons are only nulled.
		end(loader, "com.gt.youth.service.core.VideoManager", "instance", "destroyDownloader");
		end(loader, "com.gt.youth.util.ImageCache", "imageCache", "destroy");
		end(loader, "com.gt.youth.util.SQLiteUtil", "instance", null);
		end(loader, "com.gt.youth.ga.GaManager", "tracker", null);
		end(loader, "com.gt.youth.item.ItemShareDialog", "currentItemShareDialog", null);
		end(loader, "com.gt.youth.item.CommonPhoneCallDialog", "instance", null);
		set(loader, "com.gt.youth.activity.TabActivity", "CurrentTabItem", -1);
		set(loader, "com.gt.youth.item.ItemTabView", "CurrentTabItem", -1);
		set(loader, "com.gt.youth.util.ImageCache", "downloadCount", 0);
		((java.util.Map<?, ?>) get(loader, "com.gt.youth.util.ImageCache", "sSoftBitmapCache")).clear();
		// Without this, a handler left by the previous test's app would receive the next test's
		// uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler(null);
		// The base call comes last, so the new Application is created against the cleared statics.
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	/** Stops a singleton the way the app stops it, when it has one, and clears the field. */
	private static void end(ClassLoader loader, String className, String fieldName, String stopMethod) throws Exception {
		// Passing false looks the class up without running its static initialisers.
		Field field = Class.forName(className, false, loader).getDeclaredField(fieldName);
		field.setAccessible(true);
		Object instance = field.get(null);
		// getMethod finds only public methods, inherited ones included, so a stop method must be
		// public.
		if (instance != null && stopMethod != null) {
			instance.getClass().getMethod(stopMethod).invoke(instance);
		}
		// The field is cleared even when no stop method is named or the instance was already null.
		field.set(null, null);
	}

	private static Object get(ClassLoader loader, String className, String fieldName) throws Exception {
		Field field = Class.forName(className, false, loader).getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void set(ClassLoader loader, String className, String fieldName, Object value) throws Exception {
		Field field = Class.forName(className, false, loader).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, value);
	}
}

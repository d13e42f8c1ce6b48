/*
 * Base for serializable value objects. toString lists each declared field of the runtime class,
 * reading its value through a get, is or has accessor found by reflection. Protected helpers turn
 * text flags into booleans and choose among strings by the configured language, the screen
 * resolution, or phone versus pad. The language and device helpers dereference mApplication, so an
 * object made with the no-argument constructor needs that field set before they are called.
 */
package com.gt.youth.pojo;

import android.database.Cursor;

import com.gt.youth.Constants;
import com.gt.youth.YouthApplication;
import com.gt.youth.util.CommonUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class VO implements Serializable {
	private static final long serialVersionUID = 4078135182325528825L;

	protected YouthApplication mApplication;

	public VO() {
		super();
	}

	public VO(YouthApplication application) {
		super();
		this.mApplication = application;
	}

	@Override
	public String toString() {
		final StringBuffer toString = new StringBuffer();

		final Class<?> clazz = getClass();

		// getDeclaredFields returns only the runtime subclass's own fields, so inherited fields
		// such as mApplication are never listed.
		final Field[] fields = clazz.getDeclaredFields();
		if (fields != null) {
			for (Field f : fields) {
				final String fieldName = f.getName();

				// Example: field "title" gives suffix "Title", which is tried as getTitle,
				// isTitle, then hasTitle; a field without a matching no-argument accessor is left
				// out.
				final String methodNameSufix = new StringBuilder().append(
						String.valueOf(fieldName.charAt(0)).toUpperCase())
						.append(fieldName.substring(1)).toString();

				final Method method = getMethod(clazz, methodNameSufix);

				if (method != null) {
					Object value = null;
					// If the accessor throws, the field is still printed, with value null.
					try {
						value = method.invoke(this);
					} catch (Exception e) {

					}
					toString.append(new StringBuilder().append(f.getName())
							.append(" = ").append(value).append("\n")
							.toString());
				}
			}
		}

		return toString.toString();
	}

	private Method getMethod(Class<?> clazz, String methodNameSufix) {
		Method method;

		try {
			// getDeclaredMethod finds only accessors declared on that exact class, not inherited
			// ones.
			method = clazz.getDeclaredMethod("get" + methodNameSufix);
		} catch (Exception e) {
			try {
				method = clazz.getDeclaredMethod("is" + methodNameSufix);
			} catch (Exception e2) {
				try {
					method = clazz.getDeclaredMethod("has" + methodNameSufix);
				} catch (Exception e3) {
					method = null;
				}
			}
		}

		return method;
	}

	protected int getColumnIndex(Cursor cursor, String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	/**
	 * Example: " yes " trims to "yes" and gives true; "N", "1" and any string CommonUtil.isNull
	 * rejects give false.
	 */
	protected boolean booleanOfString(final String string) {
		boolean flag = false;

		if (!CommonUtil.isNull(string)) {
			final String trimmed = string.trim();

			if (trimmed.equalsIgnoreCase("Y")
					|| trimmed.equalsIgnoreCase("YES")
					|| trimmed.equalsIgnoreCase("TRUE")
					|| trimmed.equalsIgnoreCase("T")) {
				flag = true;
			} else {
				flag = false;
			}
		}

		return flag;
	}

	protected Constants.LANGUAGE getLanguage() {
		return mApplication.getSettingService().getLanguage();
	}

	/**
	 * The two-argument form reuses the Traditional Chinese text for every language other than
	 * English.
	 */
	protected String getStringInLanguage(final String en, final String tc) {
		return getStringInLanguage(en, tc, tc);
	}

	protected String getStringInLanguage(final String en, final String tc,
			final String sc) {
		String string;

		// Any language other than English and Traditional_Chinese falls through to sc.
		if (getLanguage() == Constants.LANGUAGE.English) {
			string = en;
		} else if (getLanguage() == Constants.LANGUAGE.Traditional_Chinese) {
			string = tc;
		} else {
			string = sc;
		}
		return string;
	}

	protected String getStringInResolution(String low, String high) {
		String string;

		// The low-resolution string is chosen unless CommonUtil reports a high-resolution device.
		if (!CommonUtil.isHighResolutionDevice(mApplication)) {
			string = low;
		} else {
			string = high;
		}
		return string;
	}

	protected String getStringInDevice(String phone, String pad) {
		String string;
		if (!mApplication.isPad()) {
			string = phone;
		} else {
			string = pad;
		}
		return string;
	}
}

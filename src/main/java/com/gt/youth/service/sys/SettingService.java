/*
 * Stores the chosen language in a private preferences file and reads it back, turning it into a
 * Locale. saveLanguage and getLanguage share the same file name and key, and getCurrentLocale
 * builds on getLanguage.
 */
package com.gt.youth.service.sys;

import android.content.Context;
import android.content.SharedPreferences;

import com.gt.youth.Constants.LANGUAGE;
import com.gt.youth.YouthApplication;

import java.util.Locale;

public class SettingService {

    private YouthApplication application;

    public SettingService(YouthApplication application) {
        this.application = application;
    }

    /**
     * 保存Language
     */
    public void saveLanguage(LANGUAGE language) {
        // 设置属性
        SharedPreferences settings = application.getSharedPreferences("sp_prefs_name",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sp_key_language", language.toString());
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * 获取当前的language
     */
    public LANGUAGE getLanguage() {
        SharedPreferences settings = application.getSharedPreferences("sp_prefs_name",
            Context.MODE_PRIVATE);
        // The value was stored with toString, so it must be parsed back by getByString; if nothing
        // was saved, English is used.
        String languageStr = settings.getString("sp_key_language", LANGUAGE.English.toString());
        LANGUAGE language = LANGUAGE.getByString(languageStr);
        return language;
    }

    /**
     * @return the current Locale. default return English.
     */
    public Locale getCurrentLocale() {
        LANGUAGE language = this.getLanguage();
        Locale locale;
        // Only Traditional_Chinese maps to a non-English locale. Calling equals on the constant
        // still works if language is null, giving English.
        if (LANGUAGE.Traditional_Chinese.equals(language)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            locale = Locale.ENGLISH;
        }
        return locale;
    }
}

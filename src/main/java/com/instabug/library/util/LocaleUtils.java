/*
 * Reads a string resource in a chosen locale without changing the app's own locale.
 */
package com.instabug.library.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.StringRes;

import java.util.Locale;

/** Strings in a given locale. */
public class LocaleUtils {

    /** The string resource as the given locale has it. */
    public static String getLocaleStringResource(Locale locale, @StringRes int resourceId, Context context) {
        // Works on a copy, so setting the locale below leaves the context's live configuration
        // untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resourceId);
    }
}

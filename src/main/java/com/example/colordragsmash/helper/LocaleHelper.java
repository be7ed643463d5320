package com.example.colordragsmash.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives each screen a context whose resources are in the language the player picked.
 */
public class LocaleHelper {

    public static Context wrap(Context context, String language) {
        Locale locale = new Locale(language);
        // This also changes the process-wide default locale, so formatting elsewhere in the app
        // follows the picked language too.
        Locale.setDefault(locale);
        // The configuration is copied, so the passed context's own configuration is left as it
        // was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}

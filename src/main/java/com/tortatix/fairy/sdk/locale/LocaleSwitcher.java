/*
 * Re-labels views in a chosen locale without touching the app's own configuration. After
 * setLocale, updateFragment walks a fragment's view tree. For each LanguageSwitchable leaf it
 * builds Resources for that locale, looks up the view's string resource id and hands the string to
 * the view, which passes it back to setViewText. One shared instance holds the locale and a weak
 * set of the views it has switched.
 */
package com.tortatix.fairy.sdk.locale;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

public class LocaleSwitcher {

    private Locale currentLocale;
    private Locale[] supportedLocales = new Locale[]{Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE};
    /**
     * Weak keys let views leave this set once nothing else holds them.
     */
    private Set<LanguageSwitchable> switchableViews = Collections
            .newSetFromMap(new WeakHashMap<LanguageSwitchable, Boolean>());
    private static LocaleSwitcher instance;

    /**
     * Builds a context from a copy of the configuration with only the locale changed, so the
     * returned Resources resolve strings in loc while the caller's context keeps its own locale.
     */
    private Resources createLocalizedResources(Context context, Locale loc) {
        Configuration configuration = context.getResources().getConfiguration();

        final Configuration newConfiguration = new Configuration(configuration);
        newConfiguration.setLocale(loc);

        final Context newContext = context.createConfigurationContext(newConfiguration);

        return newContext.getResources();
    }

    public static LocaleSwitcher getInstance() {
        if (instance == null) {
            synchronized (LocaleSwitcher.class) {
                if (instance == null) {
                    instance = new LocaleSwitcher();
                }
            }
        }

        return instance;
    }

    private void applyLanguage(Resources resouces, LanguageSwitchable languageSwitchable) {
        String resString = resouces.getString(languageSwitchable.getResId());
        languageSwitchable.languageSwitch(resString);
    }

    /**
     * ViewGroup is tested first, so a group that is also LanguageSwitchable is descended into, not
     * switched; leaves are resolved in whatever locale setLocale last stored.
     */
    private void updateViewGroup(ViewGroup vg) {
        int viewCount = vg.getChildCount();
        for (int j = 0; j < viewCount; j++) {
            View view = vg.getChildAt(j);
            if (view instanceof ViewGroup) {
                updateViewGroup((ViewGroup) view);
            } else if (view instanceof LanguageSwitchable) {
                switchableViews.add((LanguageSwitchable) view);
                applyLanguage(createLocalizedResources(vg.getContext(), currentLocale),
                    (LanguageSwitchable) view);
            }
        }
    }

    public void updateFragment(Fragment fragment) {
        updateViewGroup((ViewGroup) fragment.getView());
    }

    /**
     * EditText is tested first because it extends TextView: edit fields get the string as a hint,
     * other text views get it as text.
     */
    void setViewText(View view, String txt) {
        if (view instanceof EditText) {
            ((EditText) view).setHint(txt);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(txt);
        }
    }

    public void setLocale(Locale locale) {
        currentLocale = locale;
    }

    /**
     * Uses Locale.equals, so language, country and variant must all match; a locale with only the
     * language zh matches neither entry.
     */
    public boolean isSupportedLocale(Locale locale) {
        boolean supported = false;
        for (Locale supportedLocale : supportedLocales) {
            if (supportedLocale.equals(locale)) {
                supported = true;
                break;
            }
        }

        return supported;
    }
}

package com.tortatix.fairy.sdk.locale;

/**
 * A view whose text LocaleSwitcher sets from the string resource getResId() names.
 */
public interface LanguageSwitchable {

    int getResId();

    void languageSwitch(String resString);
}

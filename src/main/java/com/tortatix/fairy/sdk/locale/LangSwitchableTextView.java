/*
 * A TextView that takes part in language switching: it keeps a string resource id from setResId,
 * and LocaleSwitcher resolves that id in its current locale and sets the result as this view's
 * text.
 */
package com.tortatix.fairy.sdk.locale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LangSwitchableTextView extends TextView implements LanguageSwitchable {

    /**
     * Zero until setResId is called.
     */
    private int mResId;

    public LangSwitchableTextView(Context context) {
        this(context, null);
    }

    public LangSwitchableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LangSwitchableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getResId() {
        return mResId;
    }

    @Override
    public void languageSwitch(String resString) {
        LocaleSwitcher.getInstance().setViewText(this, resString);
    }

    public void setResId(int resId) {
        mResId = resId;
    }
}

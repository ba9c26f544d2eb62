/*
 * An EditText that takes part in language switching: it keeps a string resource id from setResId,
 * and when LocaleSwitcher resolves that id, the switcher writes the string as this field's hint,
 * not its text.
 */
package com.tortatix.fairy.sdk.locale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LangSwitchableEditText extends EditText implements LanguageSwitchable {

    /**
     * Zero until setResId runs; the switcher passes it straight to Resources.getString.
     */
    private int mResId;

    public LangSwitchableEditText(Context context) {
        super(context, null);
    }

    public LangSwitchableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LangSwitchableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

/*
 * Hosts the main page in a WebView dialog that has no frame and no dim and lets touches outside it
 * pass through to the windows behind. The page is chosen from the configuration locale, and page
 * scripts reach the manager through a "controller" JavaScript interface. show, showAt and hide
 * switch visibility with a FragmentTransaction plus Dialog.show or hide, and the shown flag
 * records the result. Each time the dialog is un-hidden, onHiddenChanged pushes the interact
 * content, the avatar and an optional clear into the page. setDialogManager must be called before
 * the view is created, because initWebView, getCurrentLanguageTag and the WebView clients all read
 * it.
 */
package com.tortatix.fairy.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tortatix.fairy.sdk.util.ResourceUtil;
import com.tortatix.fairy.sdk.locale.LocaleSwitcher;

import java.util.Locale;

/**
 * 使用webview加载主界面并提供js接口的对话框
 */
public class WebDialogFragment extends DialogFragment {

    /**
     * webview引用
     */
    private WebView webView;

    /**
     * 对话框的宽度
     */
    private int width;

    /**
     * 对话框的高度
     */
    private int height;

    /**
     * 页面关闭监听器
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * 对话框是否显示
     */
    private boolean shown = false;

    /**
     * 左上角X坐标
     */
    private int posX;

    /**
     * 左上角Y坐标
     */
    private int posY;

    /**
     * 对话框管理器
     */
    private FairyDialogManager dialogManager;

    /**
     * 创建实例
     *
     * @param width  对话框宽度
     * @param height 对话框高度
     * @return 对话框实例
     */
    public static WebDialogFragment newInstance(int width, int height) {
        // The size in pixels travels in the arguments and is applied to the WebView in
        // initWebView.
        WebDialogFragment webDialogFragment = new WebDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("width", width);
        arguments.putInt("height", height);
        webDialogFragment.setArguments(arguments);
        return webDialogFragment;
    }

    /**
     * 处理按键
     *
     * @param dialog 对话框
     * @param which  按键
     * @param event  事件
     * @return 是否被消费
     */
    private boolean handleKey(DialogInterface dialog, int which, KeyEvent event) {
        // Only the back key's up event while shown is consumed: a back-down returns false, and a
        // back-up while shown returns true, which keeps the dialog from its default cancel and
        // lets the manager decide.
        boolean result = false;
        if (which == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (isShown()) {
                    dialogManager.handleBackPressed(new FairyDialogManager.BackPressCallback() {
                        @Override
                        public void onResult(boolean prompt) {
                            // A true prompt from the manager closes the dialog for good; false
                            // only hides it so that it can be shown again.
                            if (prompt) {
                                dialogManager.close();
                            } else {
                                dialogManager.hide();
                            }
                        }
                    });
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 得到当前语言对应的页面url
     *
     * @param languageTag 语言tag
     * @return 页面url
     */
    private static String getPageUrl(String languageTag) {
        String url;
        // "zh-TW" and "zh-HK" share the traditional page, while "zh-CN" and any other tag get
        // index.html.
        switch (languageTag) {
            case "zh-CN":
                url = "file:///android_asset/index.html";
                break;
            case "zh-TW":
            case "zh-HK":
                url = "file:///android_asset/index_traditional.html";
                break;
            default:
                url = "file:///android_asset/index.html";
        }
        return url;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            width = arguments.getInt("width");
            height = arguments.getInt("height");
            // The size from newInstance becomes the WebView's layout size; without arguments
            // nothing is configured or loaded.
            webView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            webView.requestFocusFromTouch();
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // The interface is added before loadUrl because an added interface becomes visible to
            // pages loaded after the call; the Controller is an inner instance bound to this
            // dialogManager.
            webView.addJavascriptInterface(dialogManager.new Controller(), "controller");
            webView.loadUrl(getPageUrl(getCurrentLanguageTag()));
        }
    }

    /**
     * 在指定位置显示
     *
     * @param manager fragment管理器
     * @param x       左上角x坐标
     * @param y       左上角y坐标
     */
    private void showAtPosition(FragmentManager manager, int x, int y) {
        // Nothing happens while already shown, so a second showAt does not move the dialog. The
        // position is stored before showing so that onStart or applyPosition can read it.
        if (!isShown()) {
            shown = true;
            posX = x;
            posY = y;
            // A fragment that is still added was hidden earlier, so it is un-hidden in place;
            // otherwise it is added under the tag "webDialog", and onStart applies the position.
            if (isAdded()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.show(this);
                transaction.commit();
                if (getDialog() != null) {
                    // onStart does not run again on un-hiding, so a new position is applied here.
                    applyPosition(getDialog().getWindow());
                    getDialog().show();
                }
            } else {
                super.show(manager, "webDialog");
            }
        }
    }

    /**
     * 设置webviewClient
     */
    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The optional listener in the configuration is told after every page finish, not
                // only the first.
                FairySdk.OnFairyWindowLoadedListener windowLoadedListener = dialogManager.getConfiguration().windowLoadedListener;
                if (windowLoadedListener != null) {
                    windowLoadedListener.onFairyLoadCompleted();
                }
            }
        });
    }

    /**
     * 得到当前语言tag
     *
     * @return 当前语言tag
     */
    private String getCurrentLanguageTag() {
        Locale currentLocale = dialogManager.getConfiguration().locale;
        // A supported Locale such as zh_TW gives "zh-TW"; an unsupported locale falls back to
        // "zh-CN".
        return LocaleSwitcher.getInstance().isSupportedLocale(currentLocale) ? (currentLocale.getLanguage() + "-" + currentLocale.getCountry()) : "zh-CN";
    }

    /**
     * 显示dialog
     *
     * @param manager fragment管理器
     */
    public void show(FragmentManager manager) {
        // -1 for both coordinates tells applyPosition to change nothing, so the window keeps the
        // position it already has.
        showAtPosition(manager, -1, -1);
    }

    /**
     * 在指定位置显示
     *
     * @param manager fragment管理器
     * @param x       左上角x坐标
     * @param y       左上角y坐标
     */
    public void showAt(FragmentManager manager, int x, int y) {
        showAtPosition(manager, x, y);
    }

    /**
     * 对话框消失监听器
     *
     * @param listener 监听器对象
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * 设置对话框管理器
     *
     * @param manager 对话框管理器对象
     */
    public void setDialogManager(FairyDialogManager manager) {
        dialogManager = manager;
    }

    /**
     * 运行脚本
     *
     * @param script 脚本
     */
    void runScript(String script) {
        // The script's result is discarded.
        evaluateScript(script, null);
    }

    /**
     * 在js环境中执行脚本
     *
     * @param script     脚本
     * @param resultCall 脚本返回结果
     */
    void evaluateScript(final String script, final ValueCallback<String> resultCall) {
        // On KITKAT and later the script runs now and again after every later page finish. This
        // replaces whichever client was set before, including the one from setupWebViewClient, so
        // the new client tells the window-loaded listener too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (webView != null) {
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        webView.evaluateJavascript(script, resultCall);
                        FairySdk.OnFairyWindowLoadedListener windowLoadedListener = dialogManager.getConfiguration().windowLoadedListener;
                        if (windowLoadedListener != null) {
                            windowLoadedListener.onFairyLoadCompleted();
                        }
                    }
                });
                // Besides the re-run after every later page finish, the script also runs at once
                // on the page that is loaded now.
                webView.evaluateJavascript(script, resultCall);
            }
        } else {
            if (webView != null) {
                // Before KITKAT the script goes through a javascript: URL, which returns nothing,
                // so resultCall is never called and the script is not run again after a page
                // loads.
                webView.loadUrl("javascript:" + script);
                Log.e("test", "this android version do not support js callback");
            }
        }
    }

    /**
     * 对话框是否显示
     *
     * @return 是否显示
     */
    public boolean isShown() {
        // The flag follows calls to showAtPosition, hide and onDismiss, not the real state of the
        // dialog window.
        return shown;
    }

    /**
     * 隐藏dialog
     *
     * @param manager fragment管理器
     */
    public void hide(FragmentManager manager) {
        // Both the fragment and its dialog window are hidden, which fires onHiddenChanged(true); a
        // second hide does nothing.
        if (isShown()) {
            shown = false;
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(this);
            transaction.commit();
            if (getDialog() != null) {
                getDialog().hide();
            }
        }
    }

    @Override
    public void dismiss() {
        // While hidden, dismiss is ignored, so a hidden dialog stays added until it is shown
        // again.
        if (isShown()) {
            super.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must run before super.onCreateDialog, because the style is read when the dialog
        // is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // NOT_TOUCH_MODAL sends touches outside the dialog to the windows behind it, and
            // clearing DIM_BEHIND leaves those windows undimmed.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return handleKey(dialog, keyCode, event);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = ResourceUtil.getLayoutId(getActivity(), "fairy_lib_dialog_content");
        View rootView = inflater.inflate(layoutId, container, false);
        int webViewId = ResourceUtil.getViewId(getActivity(), "fairy_lib_webview");
        webView = (WebView) rootView.findViewById(webViewId);
        // The client from setupWebViewClient stays in place until evaluateScript installs its own
        // client on KITKAT and later.
        initWebView();
        setupWebViewClient();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // shown is cleared before the external listener runs, so the listener sees the dialog as
        // not shown.
        shown = false;
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Un-hiding pushes the interact content first, then the avatar. A pending clear runs once,
        // and the flag is reset so that the next un-hide does not clear again unless the manager
        // sets it.
        if (!hidden) {
            runScript("showInteract('" + escapeScriptString(dialogManager.getInteractContent()) + "');");
            runScript("changeAvatar('" + escapeScriptString(dialogManager.getAvatarUrl()) + "');");
            if (dialogManager.needClearMessages()) {
                runScript("clearMsg();");
                dialogManager.setNeedClearMessages(false);
            }
        }
    }

    /**
     * 转义为js字符串字面量内容
     *
     * @param value 原始文本
     * @return 转义后的文本
     */
    private static String escapeScriptString(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                case '\'':
                case '"':
                    builder.append('\\').append(c);
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>' || c == '%') {
                        builder.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The position is applied again on every start; negative coordinates leave the window
        // where it is.
        applyPosition(dialog.getWindow());
    }

    private void applyPosition(Window window) {
        // START|TOP gravity makes x and y offsets from the top-left corner, so showAt(manager,
        // 100, 200) places the dialog 100 pixels from the left and 200 pixels from the top.
        if (window != null && posX >= 0 && posY >= 0) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.START | Gravity.TOP;
            attributes.x = posX;
            attributes.y = posY;
            window.setAttributes(attributes);
        }
    }
}

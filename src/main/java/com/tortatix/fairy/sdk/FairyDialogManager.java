package com.tortatix.fairy.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the sprite window (WebDialogFragment), its question input (InputDialogFragment) and the
 * in-app browser (BrowserDialogFragment). It calls the page's functions through the window and
 * the configured listeners when the page reports back through Controller.
 */
public class FairyDialogManager {

    /** prompt true means the page wants the window closed, false only hidden. */
    public interface BackPressCallback {
        void onResult(boolean prompt);
    }

    private static FairyDialogManager instance;

    private final FairyConfiguration configuration;
    private final Handler handler;
    private WebDialogFragment webDialog;
    private InputDialogFragment inputDialog;
    private BrowserDialogFragment browserDialog;
    private Activity activity;
    private String interactContent = "";
    private String avatarUrl = "";
    private boolean needClearMessages = false;
    /** A question asked before the page exists; the page takes it once it has loaded. */
    private String pendingQuestion = "";
    /** Whether the page is to show the pending question in the conversation. */
    private boolean pendingQuestionShown = true;

    private FairyDialogManager(FairyConfiguration configuration) {
        this.configuration = configuration;
        handler = new Handler(configuration.context.getMainLooper());
    }

    public static synchronized FairyDialogManager getInstance(FairyConfiguration configuration) {
        if (instance == null || instance.configuration != configuration) {
            instance = new FairyDialogManager(configuration);
        }
        return instance;
    }

    public void init() {
        webDialog = WebDialogFragment.newInstance(configuration.width, configuration.height);
        webDialog.setDialogManager(this);
        webDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyInvisible(false);
            }
        });
    }

    public FairyConfiguration getConfiguration() {
        return configuration;
    }

    public void show(Activity activity, int x, int y, String text) {
        this.activity = activity;
        String content = text == null ? "" : text;
        // A new interaction starts a new conversation: a kept page drops its old messages.
        if (webDialog.isAdded() && !content.equals(interactContent)) {
            needClearMessages = true;
        }
        interactContent = content;
        webDialog.showAt(activity.getFragmentManager(), x, y);
    }

    public void show(Activity activity, String question) {
        this.activity = activity;
        webDialog.show(activity.getFragmentManager());
        sendQuestion(question);
    }

    public boolean isShowing() {
        return webDialog != null && webDialog.isShown();
    }

    public void hide() {
        if (activity != null && isShowing()) {
            webDialog.hide(activity.getFragmentManager());
            notifyInvisible(true);
        }
    }

    public void dismiss() {
        if (webDialog != null) {
            webDialog.dismiss();
        }
    }

    public void close() {
        dismiss();
    }

    public void destroy() {
        if (inputDialog != null && inputDialog.isAdded()) {
            inputDialog.dismiss();
        }
        if (browserDialog != null && browserDialog.isAdded()) {
            browserDialog.dismiss();
        }
        if (webDialog != null && webDialog.isAdded()) {
            webDialog.dismiss();
        }
        activity = null;
        instance = null;
    }

    /** A landscape turn while showing: the window is laid out again at the configured size. */
    public void onOrientationChanged() {
        Dialog dialog = webDialog.getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(configuration.width, configuration.height);
        }
    }

    /** Asks the page a question and shows it in the conversation. */
    public void sendQuestion(String question) {
        askPage(question, true);
    }

    /** Asks the page a question without showing the question itself. */
    public void sendQuestionSilently(String question) {
        askPage(question, false);
    }

    private void askPage(String question, boolean showQuestion) {
        if (webDialog.getView() == null) {
            pendingQuestion = question;
            pendingQuestionShown = showQuestion;
        } else {
            webDialog.runScript("askQuestion(" + JSONObject.quote(question) + "," + showQuestion + ");");
        }
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        if (isShowing()) {
            webDialog.runScript("changeAvatar(" + JSONObject.quote(avatarUrl) + ");");
        }
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getInteractContent() {
        return interactContent;
    }

    public boolean needClearMessages() {
        return needClearMessages;
    }

    public void setNeedClearMessages(boolean needClearMessages) {
        this.needClearMessages = needClearMessages;
    }

    /** The page answers whether Back closes the window (true) or hides it (false). */
    public void handleBackPressed(final BackPressCallback callback) {
        webDialog.evaluateScript("onBackPressed();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onResult("true".equals(value));
            }
        });
    }

    private void notifyInvisible(boolean hidden) {
        if (configuration.windowInvisibleListener != null) {
            configuration.windowInvisibleListener.onWindowInvisible(hidden);
        }
    }

    /**
     * The page's "controller" object. The page calls it on the WebView's own thread, so every
     * step that touches a view or a listener is posted to the main thread.
     */
    public class Controller {

        /** The values the page asks the answer server with. */
        @JavascriptInterface
        public String getConfig() {
            JSONObject config = new JSONObject();
            try {
                config.put("gameId", configuration.gameId);
                config.put("channelId", configuration.channelId);
                config.put("server", configuration.server);
                config.put("screenOrientation", configuration.screenOrientation);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return config.toString();
        }

        @JavascriptInterface
        public String getInteractContent() {
            return interactContent;
        }

        @JavascriptInterface
        public String getAvatarUrl() {
            return avatarUrl;
        }

        /** Whether the page is to show the pending question in the conversation. */
        @JavascriptInterface
        public boolean isPendingQuestionShown() {
            return pendingQuestionShown;
        }

        /** The question asked before the page loaded, once; "" when there is none. */
        @JavascriptInterface
        public String takePendingQuestion() {
            String question = pendingQuestion;
            pendingQuestion = "";
            return question;
        }

        @JavascriptInterface
        public void openInput(final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    inputDialog = InputDialogFragment.newInstance(text);
                    inputDialog.setDialogManager(FairyDialogManager.this);
                    inputDialog.show(activity.getFragmentManager());
                }
            });
        }

        @JavascriptInterface
        public void openBrowser(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    browserDialog = BrowserDialogFragment.newInstance(url);
                    browserDialog.show(activity.getFragmentManager());
                }
            });
        }

        @JavascriptInterface
        public void onQuestionMatched(final String question) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (configuration.questionMatchedListener != null) {
                        configuration.questionMatchedListener.onQuestionMatched(question);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onAction(final String action) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (configuration.actionListener != null) {
                        configuration.actionListener.onActionInvoke(action);
                    }
                }
            });
        }

        @JavascriptInterface
        public void hide() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FairyDialogManager.this.hide();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FairyDialogManager.this.close();
                }
            });
        }
    }
}

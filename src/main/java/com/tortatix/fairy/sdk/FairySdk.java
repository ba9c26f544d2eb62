package com.tortatix.fairy.sdk;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * The sprite SDK as the game sees it: init once with a FairyConfiguration, then show, hide and
 * feed the sprite window.
 */
public abstract class FairySdk {

    private static FairySdk instance;

    public static synchronized FairySdk getInstance() {
        if (instance == null) {
            instance = new FairySdkImpl();
        }
        return instance;
    }

    public interface OnFairyWindowLoadedListener {
        void onFairyLoadCompleted();
    }

    /** hidden is true when the window was only hidden, false when it was closed. */
    public interface OnFairyWindowInvisibleListener {
        void onWindowInvisible(boolean hidden);
    }

    public interface ActionListener {
        void onActionInvoke(String action);
    }

    public interface QuestionMatchedListener {
        void onQuestionMatched(String question);
    }

    public abstract void destroy();

    public abstract void dismiss();

    public abstract void hide();

    public abstract void init(FairyConfiguration configuration);

    public abstract boolean isShowing();

    public abstract FairyConfiguration listenerConfig();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void sendQuestionWithoutQuestionShow(String question);

    public abstract void setAvatarUrl(String avatarUrl);

    public abstract void show(Activity activity, int x, int y, String text);

    public abstract void show(Activity activity, String question);
}

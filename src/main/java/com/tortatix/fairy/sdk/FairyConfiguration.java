/*
 * Builder gathers the sprite window's settings, and build() copies them into a FairyConfiguration
 * whose final, package-private fields FairyDialogManager reads directly. gameId, channelId, server
 * and screenOrientation reach the page through Controller.getConfig, width and height size the
 * window, and the listeners are called back from the page. FairyDialogManager.getInstance keeps
 * its manager only for the identical configuration object, so passing a newly built configuration
 * replaces the manager.
 */
package com.tortatix.fairy.sdk;

import android.content.Context;

import java.util.Locale;

/**
 * What the sprite window needs: the game and channel the page asks for, the answer server, the
 * window's orientation, size and language, and the game's listeners. Built with Builder.
 */
public class FairyConfiguration {

    /**
     * Package-private so classes in this package read the values without getters; every field is
     * final, so a configuration never changes after build().
     */
    final Context context;
    final int gameId;
    final int channelId;
    final String server;
    final int screenOrientation;
    /**
     * width and height go to WebDialogFragment.newInstance and are applied again by
     * FairyDialogManager.onOrientationChanged; a size never set stays 0.
     */
    final int width;
    final int height;
    final Locale locale;
    final FairySdk.OnFairyWindowLoadedListener windowLoadedListener;
    final FairySdk.OnFairyWindowInvisibleListener windowInvisibleListener;
    /**
     * Any listener may be null; FairyDialogManager checks before each call it makes.
     */
    final FairySdk.ActionListener actionListener;
    final FairySdk.QuestionMatchedListener questionMatchedListener;

    private FairyConfiguration(Builder builder) {
        context = builder.context;
        gameId = builder.gameId;
        channelId = builder.channelId;
        server = builder.server;
        screenOrientation = builder.screenOrientation;
        width = builder.width;
        height = builder.height;
        locale = builder.locale;
        windowLoadedListener = builder.windowLoadedListener;
        windowInvisibleListener = builder.windowInvisibleListener;
        actionListener = builder.actionListener;
        questionMatchedListener = builder.questionMatchedListener;
    }

    public static class Builder {
        private final Context context;
        private int gameId;
        private int channelId;
        private String server;
        private int screenOrientation;
        private int width;
        private int height;
        /**
         * locale is the only field with a default; ints left unset stay 0, and server and the
         * listeners stay null.
         */
        private Locale locale = Locale.SIMPLIFIED_CHINESE;
        private FairySdk.OnFairyWindowLoadedListener windowLoadedListener;
        private FairySdk.OnFairyWindowInvisibleListener windowInvisibleListener;
        private FairySdk.ActionListener actionListener;
        private FairySdk.QuestionMatchedListener questionMatchedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setServer(String server) {
            this.server = server;
            return this;
        }

        public Builder setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder setOnFairyWindowLoadedListener(FairySdk.OnFairyWindowLoadedListener listener) {
            this.windowLoadedListener = listener;
            return this;
        }

        public Builder setOnFairyWindowInvisibleListener(FairySdk.OnFairyWindowInvisibleListener listener) {
            this.windowInvisibleListener = listener;
            return this;
        }

        public Builder setActionListener(FairySdk.ActionListener listener) {
            this.actionListener = listener;
            return this;
        }

        public Builder setQuestionMatchedListener(FairySdk.QuestionMatchedListener listener) {
            this.questionMatchedListener = listener;
            return this;
        }

        /**
         * The builder can be used again, but each call gives a new object, which
         * FairyDialogManager.getInstance treats as a different configuration.
         */
        public FairyConfiguration build() {
            return new FairyConfiguration(this);
        }
    }
}

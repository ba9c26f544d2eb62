/*
 * Drives the sprite SDK through a Robolectric UnityPlayerActivity and checks its window, page and
 * dialogs. Each test starts from launch, which sets the activity up and calls initSprite. Most
 * tests then show the window through the FairySdk instance and work the page's WebView through
 * Robolectric shadows. The JavaScript interface registered as "controller" stands in for the page
 * calling the SDK, and the last evaluated script shows what the SDK sent to the page. Fragments
 * are looked up by tag in the activity's fragment manager. idle drains the main looper so that
 * fragment changes from show, hide and dismiss have taken effect before the assertions run.
 */
package com.tortatix.fairy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotec.twwl.GameShellTest;
import com.pelnotec.twwl.R;
import com.pelnotec.twwl.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The sprite SDK as the game starts it, initSprite then FairySdk.getInstance(). */
@RunWith(RobolectricTestRunner.class)
public class SpriteSdkTest {

    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    /**
     * Fetched when the test instance is built, which is before launch runs initSprite.
     */
    private final FairySdk sprite = FairySdk.getInstance();
    /**
     * Holds, in order, what the listeners set by initWithListeners hear.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void launch() {
        // setup takes the activity through create, start and resume, so it is running before
        // initSprite.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        activity.initSprite();
    }

    /**
     * Runs every task queued on the main looper; fragment transactions are committed
     * asynchronously, so checks that follow show, hide or dismiss need this first.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Null when no fragment with this tag is attached, which is how the tests tell a dismissed
     * window from a hidden one.
     */
    private WebDialogFragment window() {
        return (WebDialogFragment) fragment("webDialog");
    }

    private WebView page() {
        // Throws a NullPointerException if the window fragment is gone, so call this only while
        // the window exists.
        return window().getView().findViewById(R.id.fairy_lib_webview);
    }

    private FairyDialogManager.Controller controller() {
        // The object the SDK exposed to the page; calling its methods here plays the part of the
        // page's JavaScript.
        return (FairyDialogManager.Controller) shadowOf(page()).getJavascriptInterface("controller");
    }

    private String lastScript() {
        // Only the most recent script, so a check sees just the last of the scripts that one step
        // sent.
        return shadowOf(page()).getLastEvaluatedJavascript();
    }

    private void showAtTheGamesPlace(String text) {
        // Uses the activity's own coordinates, as the game does, then idles so the window fragment
        // is attached before the caller looks it up.
        sprite.show(activity, activity.xCordinate, activity.yCordinate, text);
        idle();
    }

    /** The game's own listeners on a configuration like initSprite's, in the given language. */
    private void initWithListeners(Locale locale) {
        // Calls init again with values like initSprite's plus two listeners that append to events:
        // "loaded" when the page finishes, and "invisible" followed by the hidden flag.
        sprite.init(new FairyConfiguration.Builder(activity).setGameId(1).setChannelId(2).setServer("http://localhost:8089")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE).setSize(400, 300).setLocale(locale)
                .setOnFairyWindowLoadedListener(() -> events.add("loaded"))
                .setOnFairyWindowInvisibleListener(hidden -> events.add("invisible " + hidden))
                .build());
    }

    @Test
    public void showAtAPlaceWithTextThenHideShowAndDismiss() throws Exception {
        // The configuration initSprite built; its width and height are compared with the page's
        // layout size below.
        FairyConfiguration configuration = sprite.listenerConfig();
        assertEquals(Locale.SIMPLIFIED_CHINESE, configuration.locale);
        showAtTheGamesPlace("Welcome, hero");
        assertTrue(sprite.isShowing());
        WindowManager.LayoutParams place = window().getDialog().getWindow().getAttributes();
        assertEquals(Gravity.START | Gravity.TOP, place.gravity);
        assertEquals(activity.xCordinate, place.x);
        assertEquals(activity.yCordinate, place.y);
        assertEquals(configuration.width, page().getLayoutParams().width);
        assertEquals(configuration.height, page().getLayoutParams().height);
        assertEquals("file:///android_asset/index.html", shadowOf(page()).getLastLoadedUrl());
        assertEquals("Welcome, hero", controller().getInteractContent());
        JSONObject config = new JSONObject(controller().getConfig());
        assertEquals(1, config.getInt("gameId"));
        assertEquals(2, config.getInt("channelId"));
        assertEquals("http://fairy.example", config.getString("server"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, config.getInt("screenOrientation"));

        // hide keeps the fragment and only hides it and its dialog, unlike dismiss further down,
        // after which window() returns null.
        sprite.hide();
        idle();
        assertFalse(sprite.isShowing());
        assertTrue(window().isHidden());
        assertFalse(window().getDialog().isShowing());
        // Shown again: the kept page gets the interaction and avatar again.
        showAtTheGamesPlace("Welcome, hero");
        assertFalse(window().isHidden());
        assertTrue(window().getDialog().isShowing());
        assertEquals("changeAvatar('');", lastScript());
        // A new interaction on the kept page clears the old messages once.
        sprite.hide();
        idle();
        showAtTheGamesPlace("Off to the market?");
        assertEquals("clearMsg();", lastScript());
        sprite.hide();
        idle();
        // The text matches the previous show, so the page is not cleared again and only the avatar
        // script is sent.
        showAtTheGamesPlace("Off to the market?");
        assertEquals("changeAvatar('');", lastScript());
        // Shown again somewhere else: the kept window moves there.
        sprite.hide();
        idle();
        sprite.show(activity, 100, 50, "Off to the market?");
        idle();
        place = window().getDialog().getWindow().getAttributes();
        assertEquals(100, place.x);
        assertEquals(50, place.y);

        // After dismiss, a later show builds a new window, and destroy removes that one too.
        sprite.dismiss();
        idle();
        assertFalse(sprite.isShowing());
        assertNull(window());
        showAtTheGamesPlace("Back again");
        sprite.destroy();
        idle();
        assertNull(window());
    }

    @Test
    public void closingTheGameWhileTheWindowShowsStillEndsTheEngine() {
        showAtTheGamesPlace("hi");
        // Pause, stop and destroy run in that order while the sprite dialog is still up.
        controller.pause().stop().destroy();
        // The engine keeps running while the sprite window shows, and ends with the game.
        assertFalse(GameShellTest.logs("UnityPlayer").contains("pause"));
        assertTrue(GameShellTest.logs("UnityPlayer").contains("quit"));
    }

    @Test
    public void listenersHearLoadingHidingAndClosing() {
        initWithListeners(Locale.SIMPLIFIED_CHINESE);
        showAtTheGamesPlace("hi");
        // The shadow WebView never loads the asset, so the page-finished callback is called by
        // hand; this call produces "loaded".
        shadowOf(page()).getWebViewClient().onPageFinished(page(), "file:///android_asset/index.html");
        sprite.hide();
        showAtTheGamesPlace("hi");
        sprite.dismiss();
        idle();
        // Traced: onPageFinished adds "loaded", hide adds "invisible true", the second show adds
        // "invisible false", and dismiss adds no event.
        assertEquals(List.of("loaded", "invisible true", "invisible false"), events);
    }

    @Test
    public void aLandscapeTurnWhileShowingLaysTheWindowOut() {
        showAtTheGamesPlace("hi");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Delivers the new orientation to the running activity; the dialog window is then expected
        // to use the configured width and height.
        controller.configurationChange(landscape);
        WindowManager.LayoutParams layout = window().getDialog().getWindow().getAttributes();
        assertEquals(sprite.listenerConfig().width, layout.width);
        assertEquals(sprite.listenerConfig().height, layout.height);
    }

    @Test
    public void questionsFromTheInputDialogReachThePage() {
        showAtTheGamesPlace("hi");
        // Stands in for the page asking for text input; the argument fills the field in advance.
        controller().openInput("how");
        idle();
        InputDialogFragment input = (InputDialogFragment) fragment("inputFragment");
        EditText text = input.getView().findViewById(R.id.fairy_lib_keywordInputEditText);
        assertEquals("how", text.getText().toString());
        assertEquals("请输入你的问题", text.getHint().toString());
        // The surrounding spaces are trimmed and the newline becomes a space, giving "how to level
        // up" in the script; the second argument is true here and false for
        // sendQuestionWithoutQuestionShow.
        text.setText("  how\nto level up  ");
        input.getView().findViewById(R.id.fairy_lib_submitBtn).performClick();
        idle();
        assertEquals("askQuestion(\"how to level up\",true);", lastScript());
        assertNull(fragment("inputFragment"));
        controller().openInput("");
        idle();
        ((InputDialogFragment) fragment("inputFragment")).getView().findViewById(R.id.fairy_lib_cancelBtn).performClick();
        idle();
        assertNull(fragment("inputFragment"));
        // Cancel closes the dialog without sending anything, so the last script is still the
        // earlier question.
        assertEquals("askQuestion(\"how to level up\",true);", lastScript());
    }

    @Test
    public void silentQuestionsGoOnlyToAShowingWindow() {
        showAtTheGamesPlace("hi");
        sprite.sendQuestionWithoutQuestionShow("daily quests");
        // The script is evaluated at once, with no idle in between.
        assertEquals("askQuestion(\"daily quests\",false);", lastScript());
        sprite.hide();
        idle();
        sprite.sendQuestionWithoutQuestionShow("ignored");
        // While the window is hidden the question is dropped, so the last script is still the
        // earlier one.
        assertEquals("askQuestion(\"daily quests\",false);", lastScript());
    }

    @Test
    public void aSilentQuestionSentWhileThePageLoadsStaysSilent() {
        // No idle between show and the question, so the page is not set up yet; the question is
        // held as pending and keeps its silent flag.
        sprite.show(activity, activity.xCordinate, activity.yCordinate, "hi");
        sprite.sendQuestionWithoutQuestionShow("daily quests");
        idle();
        assertFalse(controller().isPendingQuestionShown());
        assertEquals("daily quests", controller().takePendingQuestion());
    }

    @Test
    public void showWithAQuestionAsksItOnceThePageLoads() {
        // Without coordinates the window is centred, and the question waits as pending until the
        // page takes it.
        sprite.show(activity, "where is the smith");
        idle();
        assertTrue(sprite.isShowing());
        assertEquals(Gravity.CENTER, window().getDialog().getWindow().getAttributes().gravity & Gravity.CENTER);
        assertTrue(controller().isPendingQuestionShown());
        assertEquals("where is the smith", controller().takePendingQuestion());
        // takePendingQuestion hands the question over once; the next call gives the empty string.
        assertEquals("", controller().takePendingQuestion());
    }

    @Test
    public void thePageReportsMatchesAndActionsToTheGame() {
        showAtTheGamesPlace("hi");
        // The page's callbacks reach the game as messages to Platform: OnSendAccurateKeyword with
        // the matched question and OnSpriteAction with the action name.
        controller().onQuestionMatched("How do I level up?");
        controller().onAction("open_shop");
        idle();
        assertEquals(List.of("Platform OnSendAccurateKeyword How do I level up?", "Platform OnSpriteAction open_shop"),
                GameShellTest.messages());
    }

    @Test
    public void avatarUrlReachesThePageAndMayNotBeEmpty() {
        showAtTheGamesPlace("hi");
        sprite.setAvatarUrl("http://localhost/hero.png");
        // The URL is sent JSON-quoted, so each slash appears as \/ inside the script.
        assertEquals("changeAvatar(\"http:\\/\\/localhost\\/hero.png\");", lastScript());
        assertEquals("http://localhost/hero.png", controller().getAvatarUrl());
        try {
            // An empty URL is refused with IllegalArgumentException instead of being sent.
            sprite.setAvatarUrl("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void linksOpenTheBrowserDialog() {
        showAtTheGamesPlace("hi");
        controller().openBrowser("http://localhost/guide");
        idle();
        // The browser dialog is added under the empty tag, so it is looked up by that tag.
        BrowserDialogFragment browser = (BrowserDialogFragment) fragment("");
        View view = browser.getView();
        WebView web = view.findViewById(R.id.fairy_lib_browse);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("http://localhost/guide", shadowWeb.getLastLoadedUrl());
        ImageView back = view.findViewById(R.id.fairy_lib_back);
        ImageView forward = view.findViewById(R.id.fairy_lib_forward);
        // History is pushed by hand and onPageFinished is then called so the dialog updates its
        // buttons: with two entries and the last one current, back is enabled with its clickable
        // drawable and forward is disabled.
        shadowWeb.pushEntryToHistory("http://localhost/guide");
        shadowWeb.pushEntryToHistory("http://localhost/guide/2");
        shadowWeb.getWebViewClient().onPageFinished(web, "http://localhost/guide/2");
        assertTrue(back.isEnabled());
        assertEquals(R.drawable.fairy_lib_clickable_left, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertFalse(forward.isEnabled());
        assertEquals(R.drawable.fairy_lib_click_right, shadowOf(forward.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        view.findViewById(R.id.fairy_lib_refresh).performClick();
        assertEquals(1, shadowWeb.getReloadInvocations());
        assertEquals("在浏览器中打开", ((TextView) view.findViewById(R.id.fairy_lib_open)).getText().toString());
        // Open hands the WebView's current URL to an outside app through ACTION_VIEW.
        view.findViewById(R.id.fairy_lib_open).performClick();
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(web.getUrl(), outside.getDataString());
        // A tapped link opens in the browser dialog.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, new LinkTap("http://localhost/guide/3")));
        assertEquals("http://localhost/guide/3", shadowWeb.getLastLoadedUrl());
        view.findViewById(R.id.fairy_lib_close).performClick();
        idle();
        // Close removes the browser fragment once the looper has run.
        assertNull(fragment(""));
    }

    /** The user's tap on a link in a page. */
    private static class LinkTap implements WebResourceRequest {
        private final Uri url;

        LinkTap(String url) {
            this.url = Uri.parse(url);
        }

        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return true; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    }

    /** Back in the sprite window: the page answers whether to close (true) or hide (false). */
    private void pressBack(String pageAnswer) {
        Dialog dialog = window().getDialog();
        // Only key up is dispatched; the SDK then asks the page with onBackPressed() and acts on
        // the string the page's callback returns, which the next lines supply by hand.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("onBackPressed();", lastScript());
        ValueCallback<String> answer = shadowOf(page()).getLastEvaluatedJavascriptCallback();
        answer.onReceiveValue(pageAnswer);
        idle();
    }

    @Test
    public void backInTheSpriteWindowClosesOrHidesAsThePageAnswers() {
        showAtTheGamesPlace("hi");
        pressBack("false");
        assertFalse(sprite.isShowing());
        // The answer "false" hides the window and keeps its fragment.
        assertTrue(window().isHidden());
        showAtTheGamesPlace("hi");
        pressBack("true");
        assertFalse(sprite.isShowing());
        // The answer "true" closes the window and removes the fragment.
        assertNull(window());
    }

    @Test
    public void traditionalChineseGetsItsPageAndLabels() {
        initWithListeners(Locale.TRADITIONAL_CHINESE);
        showAtTheGamesPlace("hi");
        // Traditional Chinese selects its own page and gives the input dialog traditional labels.
        assertEquals("file:///android_asset/index_traditional.html", shadowOf(page()).getLastLoadedUrl());
        controller().openInput("");
        idle();
        View input = fragment("inputFragment").getView();
        assertEquals("確定", ((TextView) input.findViewById(R.id.fairy_lib_submitBtn)).getText().toString());
        assertEquals("請輸入你的問題", ((EditText) input.findViewById(R.id.fairy_lib_keywordInputEditText)).getHint().toString());
    }

    @Test
    public void anUnsupportedLanguageFallsBackToSimplifiedChinese() {
        initWithListeners(Locale.US);
        showAtTheGamesPlace("hi");
        // Locale.US has no page of its own, so the simplified Chinese page and labels are used.
        assertEquals("file:///android_asset/index.html", shadowOf(page()).getLastLoadedUrl());
        controller().openInput("");
        idle();
        assertEquals("确定", ((TextView) fragment("inputFragment").getView().findViewById(R.id.fairy_lib_submitBtn)).getText().toString());
    }
}

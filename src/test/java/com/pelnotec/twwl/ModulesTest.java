/*
 * Exercises the modules reached through ModuleManager.INSTANCE and the screens they open, with
 * UnityPlayerActivity as host. Covered are runtime permission requests and their settings-screen
 * fallbacks; picking, capturing, cropping and compressing pictures; the web page screen; the
 * game-centre callback screen; and a member-info request. Tests play the system's part: they
 * answer permission requests through Robolectric shadows and feed each started screen's intent and
 * result back into the activity. Permission callbacks land in answers, and messages to the scripts
 * are read with GameShellTest.messages.
 */
package com.pelnotec.twwl;

import static com.pelnotec.twwl.GameShellTest.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydelin.platform.http.request.MemberInfoRequest;
import com.tortatix.wulin.module.PermissionModule;
import com.tortatix.wulin.module.PickImageModule;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.qcloud.image.CropImageActivity;
import com.tortatix.wulin.qcloud.image.ImageLayout;
import com.tortatix.wulin.qcloud.image.LubanEngine;
import com.tortatix.wulin.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The modules and screens, run through UnityPlayerActivity and ModuleManager. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private static final String CAMERA = "android.permission.CAMERA";
    private static final String MIC = "android.permission.RECORD_AUDIO";

    private UnityPlayerActivity activity;
    /**
     * Each permission callback appends its boolean here, so tests check both the answers and how
     * many there were.
     */
    private final List<Boolean> answers = new ArrayList<>();

    @Before
    public void launch() {
        // As in GameShellTest, the activity is resumed and initSprite is called before each test.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.initSprite();
    }

    private PermissionModule permissions() {
        // Read from the ModuleManager singleton on each use.
        return ModuleManager.INSTANCE.permissionModule;
    }

    /** The system answers the last permission request, granting or refusing each as given. */
    private void systemAnswers(boolean granted) {
        // Drops the intent Activity.requestPermissions starts for a result. Later lookups of
        // started-for-result intents then see only screens opened afterwards.
        shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The array starts as all 0, which is PackageManager.PERMISSION_GRANTED; a refusal fills
        // it with -1, PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            // Also granted in the shadow application, so later permission checks agree with the
            // reported results.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, -1);
        }
        // Delivered straight to the activity, which the callbacks reach through this call; idling
        // then runs anything it posted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionsAskOnlyForTheMissingOnesAndReportTheGrant() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // CAMERA is already granted, so only MIC reaches the system request.
        permissions().requestPermissions(new String[] {CAMERA, MIC}, new String[] {"camera", "mic"}, answers::add);
        assertEquals(List.of(MIC), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        systemAnswers(true);
        // One answer, true, once the missing permission is granted.
        assertEquals(List.of(true), answers);
        // Granted, empty: no request and no answer.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        permissions().requestPermission(MIC, "mic", answers::add);
        permissions().requestPermissions(new String[0], null, answers::add);
        assertEquals(List.of(true), answers);
        // Below Android 6 nothing is asked either.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            permissions().requestPermission("android.permission.READ_CONTACTS", "contacts", answers::add);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally, so a failing call cannot leave the shared SDK level at 22 for
            // later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertEquals(List.of(true), answers);
        // assertSame shows that no new request was made after the first.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aRefusalThatMayBeAskedAgainAnswersAtOnce() {
        // With the rationale flag set, the refusal is one the system may ask again. The callback
        // gets false at once and no dialog is shown.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        permissions().requestPermission(CAMERA, "camera", answers::add);
        systemAnswers(false);
        assertEquals(List.of(false), answers);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aRefusalForGoodOffersTheSettingsScreen() {
        // The reason string becomes the dialog message.
        permissions().requestPermission(CAMERA, "The camera takes your portrait.", answers::add);
        systemAnswers(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.wl_request_permission_title), shadowOf(dialog).getTitle().toString());
        assertEquals("The camera takes your portrait.", shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.wl_permission_setting), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.wl_permission_close), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // While the dialog is open, the callback has not been called.
        assertTrue(answers.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The positive button opens this app's details page in system settings, started for a
        // result.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pelnotec.twwl", settings.getDataString());
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // The answer comes from re-checking on return. Granted in the meantime, it is true even
        // though the result code is RESULT_CANCELED.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(true), answers);
    }

    private void allowWriteSettings(boolean allowed) {
        // WRITE_SETTINGS is held by an app-op for this uid and package rather than a runtime
        // grant; MODE_ERRORED refuses it.
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void specialPermissionsGoThroughTheirSettingsScreensOrClose() {
        allowWriteSettings(false);
        ShadowSettings.setCanDrawOverlays(false);
        permissions().requestPermissions(new String[] {"android.permission.WRITE_SETTINGS", "android.permission.SYSTEM_ALERT_WINDOW"},
                new String[] {"", null}, answers::add);
        shadowOf(activity).getLastRequestedPermission();
        // After the refusal, each special permission gets its own dialog, two in all. The first,
        // whose reason is empty, shows the common message.
        systemAnswers(false);
        List<AlertDialog> dialogs = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            dialogs.add((AlertDialog) dialog);
        }
        assertEquals(2, dialogs.size());
        assertEquals(activity.getString(R.string.wl_request_permission_common), shadowOf(dialogs.get(0)).getMessage().toString());
        dialogs.get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the first dialog opens the write-settings screen.
        Intent writeSettings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        allowWriteSettings(true);
        shadowOf(activity).receiveResult(writeSettings, Activity.RESULT_OK, null);
        // Write settings is now allowed, but the overlay permission is still pending, so no answer
        // yet.
        assertTrue(answers.isEmpty());
        // Closing the second dialog ends the whole request with a single false.
        dialogs.get(1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), answers);
    }

    /** A picture file of w x h, left half red and right half blue. */
    private File picture(String name, int w, int h, int orientation) throws Exception {
        // Pixel i lies in column i % w; with w = 200, columns 0..99 are red and 100..199 blue.
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % w < w / 2 ? Color.RED : Color.BLUE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as JPEG at quality 95. The EXIF orientation tag is then written into the file,
            // so the pixels stay as drawn and only the tag says how to turn them.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** The picture the crop screen showed, as it showed it. */
    private Bitmap shown;

    /** Runs the crop screen the activity started; ok presses OK, else Cancel. */
    private void crop(boolean ok) {
        // The activity must have started the crop screen for a result, with CropImageActivity as
        // the target.
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        // Built from that same intent, so it reads the same extras.
        ActivityController<CropImageActivity> crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup();
        ImageLayout frame = crop.get().findViewById(R.id.clipImageLayout);
        // Keeps the bitmap that the frame's clip was created from, i.e. the picture as displayed,
        // or null when the layout has no frame.
        shown = frame == null ? null : shadowOf(frame.clip()).getCreatedFromBitmap();
        crop.get().findViewById(ok ? R.id.okBtn : R.id.cancleBtn).performClick();
        assertTrue(crop.get().isFinishing());
        // The crop screen's own result code and intent are handed back to the activity, as the
        // system would.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
    }

    @Test
    public void pickImageCropsThePickedPictureAndTellsUnity() throws Exception {
        // The argument names the output: "portrait" becomes portrait.jpg in the files folder.
        ModuleManager.INSTANCE.pickImageModule.pickImage("portrait");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = picture("photo.jpg", 200, 100, ExifInterface.ORIENTATION_ROTATE_90);
        // The picked file comes back as a PictureProvider content: Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PictureProvider.uriFor(photo.getPath())));
        crop(true);
        File portrait = new File(activity.getFilesDir(), "portrait.jpg");
        assertEquals(List.of("Platform OnPickImage " + portrait.getPath()), messages());
        Bitmap cropped = BitmapFactory.decodeFile(portrait.getPath());
        // The crop is saved at 128 x 128, and its path is sent to the scripts.
        assertEquals(128, cropped.getWidth());
        assertEquals(128, cropped.getHeight());
        // Turned upright by its EXIF tag.
        assertEquals(100, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }

    @Test
    public void startCaptureCropsTheCameraPicture() throws Exception {
        // A static field: the capture is saved under this name in the files folder, as the message
        // path shows, and the value stays set for the rest of the process.
        PickImageModule.TMP_PATH = "snap.jpg";
        ModuleManager.INSTANCE.pickImageModule.startCapture();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes through the content: Uri it was granted, not a private file path.
        assertEquals("content", output.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        File shot = picture("snap.jpg", 300, 200, ExifInterface.ORIENTATION_NORMAL);
        // Plays the camera app: the shot is copied through the granted Uri.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Files.copy(shot.toPath(), out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        crop(true);
        // The 300 x 200 shot has normal orientation, so it is shown unturned, 300 wide.
        assertEquals(300, shown.getWidth());
        assertEquals(List.of("Platform OnPickImage " + new File(activity.getFilesDir(), "snap.jpg").getPath()), messages());
    }

    @Test
    public void aSquarePictureStaysShownAfterItsCropIsSaved() throws Exception {
        ModuleManager.INSTANCE.pickImageModule.pickImage("portrait");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = picture("photo.jpg", 120, 120, ExifInterface.ORIENTATION_NORMAL);
        // Here the pick comes back as a file: Uri instead.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ImageLayout frame = crop.findViewById(R.id.clipImageLayout);
        // OK saves the crop while the screen is still showing the picture.
        crop.findViewById(R.id.okBtn).performClick();
        // The view still holds a picture that is not recycled.
        assertFalse(frame.clip().isRecycled());
    }

    @Test
    public void aCancelledPickOrCropSendsNothing() throws Exception {
        ModuleManager.INSTANCE.pickImageModule.pickImage("portrait");
        // The pick is cancelled; a second pick then has its crop cancelled. Neither sends a
        // message.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ModuleManager.INSTANCE.pickImageModule.pickImage("portrait");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = picture("photo.jpg", 120, 120, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(false);
        assertTrue(messages().isEmpty());
    }

    @Test
    public void theCropScreenClosesWithoutAReadablePicture() throws Exception {
        File none = new File(activity.getCacheDir(), "none.jpg");
        // With a null path or a path to no file, the screen finishes during create.
        for (String path : new String[] {null, none.getPath()}) {
            Intent intent = new Intent(activity, CropImageActivity.class).putExtra("path", path);
            assertTrue(Robolectric.buildActivity(CropImageActivity.class, intent).create().get().isFinishing());
        }
        // Compressing a missing file reports false.
        assertFalse(LubanEngine.compressImage(none.getPath(), new File(activity.getCacheDir(), "out.jpg").getPath(), 100));
        // Paths that cannot be read as a picture, a folder and a file holding text (which Robolectric
        // then decodes as Android does, to null): each time the screen says so and closes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File folder = new File(activity.getCacheDir(), "folder.jpg");
        folder.mkdir();
        File text = new File(activity.getCacheDir(), "text.jpg");
        Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        // Each unreadable path adds exactly one toast, and its text is checked each time.
        int toasts = ShadowToast.shownToastCount();
        for (File unreadable : new File[] {folder, text}) {
            Intent intent = new Intent(activity, CropImageActivity.class).putExtra("path", unreadable.getPath());
            assertTrue(Robolectric.buildActivity(CropImageActivity.class, intent).create().get().isFinishing());
            assertEquals(++toasts, ShadowToast.shownToastCount());
            assertEquals("无效图片!", ShadowToast.getTextOfLatestToast());
        }
        // A null source, or a file holding text, also makes compressImage report false.
        assertFalse(LubanEngine.compressImage(null, new File(activity.getCacheDir(), "out.jpg").getPath(), 100));
        assertFalse(LubanEngine.compressImage(text.getPath(), new File(activity.getCacheDir(), "out.jpg").getPath(), 100));
    }

    @Test
    public void pickOrgImageCompressesIntoTheFilesFolderAndNotifies() throws Exception {
        // "original" names the output file, and 400 is the size limit in KB that the check below
        // applies.
        ModuleManager.INSTANCE.pickImageModule.pickOrgImage("original", 400);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // 1200 x 900 opaque random colours with fixed seed 7, so the file is the same on every run
        // and compresses poorly.
        int[] noise = new int[1200 * 900];
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        File photo = new File(activity.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(noise, 1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The source is over the limit, so the engine has to shrink it.
        assertTrue(photo.length() > 400 * 1024);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PictureProvider.uriFor(photo.getPath())));
        File original = new File(activity.getFilesDir(), "original.jpg");
        assertTrue(original.exists());
        // Noise at quality 100 is over 2 MB; the engine lowers the quality until it fits.
        assertTrue(original.length() + " bytes", original.length() / 1024 <= 400);
        // The result is announced as an OnCallbackFromPlatform envelope whose _PARAMS_ is a JSON
        // string carrying the path.
        JSONObject sent = new JSONObject(messages().get(0).substring("Platform OnCallbackFromPlatform ".length()));
        assertEquals("OnPickOrgImage", sent.getString("_NOTIFICATION_NAME_"));
        assertEquals("OnInvokeCallBackByNotification", sent.getString("_FUNC_NAME_"));
        assertEquals(original.getPath(), new JSONObject(sent.getString("_PARAMS_")).getString("path"));
    }

    @Test
    public void webViewActivityBrowsesWithItsBar() {
        // Opened in portrait with a start URL; the started intent is handed to a new
        // WebViewActivity.
        WebViewActivity.openWebViewActivity(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "http://localhost/notice");
        Intent open = shadowOf(activity).getNextStartedActivity();
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, open).setup();
        WebViewActivity page = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        WebView web = page.findViewById(R.id.mywebview);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("http://localhost/notice", shadowWeb.getLastLoadedUrl());
        View back = page.findViewById(R.id.go_back_layout);
        View forward = page.findViewById(R.id.go_forward_layout);
        View stop = page.findViewById(R.id.stop_layout);
        View refresh = page.findViewById(R.id.refresh_layout);
        // While the first page loads, back is disabled and stop is shown.
        assertFalse(back.isEnabled());
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Two history entries and a finished load: back is enabled, forward is not, and refresh
        // replaces stop.
        shadowWeb.pushEntryToHistory("http://localhost/notice");
        shadowWeb.pushEntryToHistory("http://localhost/notice/2");
        shadowWeb.getWebViewClient().onPageFinished(web, "http://localhost/notice/2");
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        assertEquals(View.GONE, stop.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // Refresh reloads once; a new page start swaps refresh back to stop.
        refresh.performClick();
        assertEquals(1, shadowWeb.getReloadInvocations());
        shadowWeb.getWebViewClient().onPageStarted(web, "http://localhost/notice/2", null);
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());
        // The back button calls goBack once.
        back.performClick();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        // The back key does not close the screen; the close button does.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        page.findViewById(R.id.top_delete_layout).performClick();
        assertTrue(page.isFinishing());
        // Without an orientation extra, the screen asks for landscape.
        Intent noOrientation = new Intent(activity, WebViewActivity.class).putExtra("url", "http://localhost/");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                Robolectric.buildActivity(WebViewActivity.class, noOrientation).setup().get().getRequestedOrientation());
    }

    @Test
    public void gameCentreCallbackIsHandedOnAndTheScreenCloses() {
        // The code extra is read, the screen finishes at once, and one line is logged under
        // "Matrix".
        Intent callback = new Intent().putExtra("code", "ok");
        com.tortatix.zhuxian.one360.wxapi.WXEntryActivity entry =
                Robolectric.buildActivity(com.tortatix.zhuxian.one360.wxapi.WXEntryActivity.class, callback).create().get();
        assertTrue(entry.isFinishing());
        assertEquals(List.of("execute function_code 2070"), GameShellTest.logs("Matrix"));
        // Extras that cannot be read back (a value of no known type): the screen just closes.
        Parcel parcel = Parcel.obtain();
        // Builds a bundle parcel by hand. It holds a length placeholder and the magic, then one
        // entry whose key is "try" and whose type tag is -99.
        parcel.writeInt(0);
        parcel.writeInt(0x4C444E42); // a bundle's magic, 'BNDL'
        int start = parcel.dataPosition();
        parcel.writeInt(1);
        parcel.writeString("try");
        parcel.writeInt(-99);
        // The placeholder at position 0 is overwritten with the payload's byte length, end -
        // start, then the parcel is rewound for reading.
        int end = parcel.dataPosition();
        parcel.setDataPosition(0);
        parcel.writeInt(end - start);
        parcel.setDataPosition(0);
        Intent foreign = new Intent().replaceExtras(parcel.readBundle());
        entry = Robolectric.buildActivity(com.tortatix.zhuxian.one360.wxapi.WXEntryActivity.class, foreign).create().get();
        assertTrue(entry.isFinishing());
        // The screen still finishes, and the log still holds only the first line.
        assertEquals(1, GameShellTest.logs("Matrix").size());
    }

    @Test
    public void memberInfoRequestReadsTheDevice() throws Exception {
        // The ANDROID_ID set here is expected back as uniqueid3.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Truncated to whole seconds because ltClient has second resolution. A start at
        // 12:00:00.750 gives the bound 12:00:00.000, which the parsed time still reaches.
        long before = System.currentTimeMillis() / 1000 * 1000;
        MemberInfoRequest request = new MemberInfoRequest(activity, "uid", "sign", "ts", "game", "server", "role", "login", "from", "h", "channel");
        // The fields checked are read by reflection, by name.
        assertEquals("1.5.16", field(request, "gamePackageVersion"));
        assertEquals("a1b2c3", field(request, "uniqueid3"));
        assertEquals(android.os.Build.MODEL, field(request, "deviceinfo"));
        long client = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(field(request, "ltClient")).getTime();
        assertTrue(client >= before && client <= System.currentTimeMillis());
    }

    private static String field(Object request, String name) throws Exception {
        // getDeclaredField looks only at the request's own class, not its superclasses.
        // setAccessible allows reading the field whatever its access, and a non-String value would
        // fail the cast.
        Field field = request.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(request);
    }
}

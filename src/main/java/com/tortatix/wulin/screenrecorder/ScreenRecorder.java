/*
 * Records the device screen to a video file in the public DCIM/Camera folder using
 * MediaProjection, a VirtualDisplay and MediaRecorder, and reports each outcome through a
 * ScreenRecordCallback set by the host. Starting takes two steps. startScreenRecord asks the
 * system for a capture grant, and the host activity must forward its onActivityResult here. There
 * the grant becomes a projection, and start sizes the display, prepares the recorder and mirrors
 * the screen onto the recorder's surface. stop and cancel tear down the recorder, display and
 * projection on the calling thread, then keep or delete the file and clear it. The running flag is
 * the shared state that startScreenRecord, stop, cancel and onDestroy check before acting.
 */
package com.tortatix.wulin.screenrecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelnotec.twwl.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;

/**
 * Recorder base on MediaRecorder.
 */
public class ScreenRecorder {
    /**
     * Codes are strings. Start failures in this class use "0" (API below 21), "1" (already
     * recording, or the grant was refused), "4" (no overlay permission below API 23, or nothing
     * handles the capture intent) and "5" (recorder setup or start failed).
     * OnScreenRecordCancelSuccess receives "0", not a path. OnScreenRecordError receives "0" when
     * no app could open the video, and "1" when MediaRecorder.stop threw and the file was deleted.
     */
    public interface ScreenRecordCallback
    {
        // 开始录屏失败回调  0-屏幕录制不支持  1-屏幕录制正在录屏，无法开始录屏，或未授权录屏  4-录屏接口启动失败  5-开始录制失败
        void OnScreenRecordStartFail(String err_code);
        // 开始录屏成功回调     返回保存路径
        void OnScreenRecordStartSuccess(String path);

        // 停止录屏失败回调  0-屏幕录制不支持  1-不在录屏中
        void OnScreenRecordStopFail(String err_code);
        // 停止录屏成功回调     返回保存路径
        void OnScreenRecordStopSuccess(String path);

        // 取消录屏失败回调  0-屏幕录制不支持  1-不在录屏中
        void OnScreenRecordCancelFail(String err_code);
        // 取消录屏成功回调
        void OnScreenRecordCancelSuccess(String path);

        // 录屏错误信息 0-无法打开录制的视频  1-文件保存失败
        void OnScreenRecordError(String path);
    }
    private static final String TAG = "ScreenRecorder";
    private static final int MSG_START = 0;
    private static final int MSG_STOP = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_CANCEL = 3;
    private static final int MSG_INIT = 4;
    /**
     * The most recently constructed instance, returned by getInstance; null until the constructor
     * runs.
     */
    private static ScreenRecorder self = null;
    private MediaRecorder mediaRecorder;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private Activity activity = null;
    /**
     * True only from a successful MediaRecorder.start in startRecord until stopRecord begins, so a
     * second stop or cancel reports "1".
     */
    private boolean running = false;
    /**
     * Defaults only; start calls setConfig to overwrite width, height and dpi from the display
     * metrics before startRecord runs.
     */
    private int width = 720;
    private int height = 1080;
    private int dpi;
    /**
     * Wall-clock start time in milliseconds, stamped right after the start-success callback.
     */
    private long duration = 0;
    private HandlerThread mWorker = null;
    private CallbackHandler mHandler;
    /**
     * Used without a null check, so setCallBack must be called before any method that reports,
     * including onActivityResult.
     */
    private ScreenRecordCallback callBack = null;

    /**
     * The {@code file} is going to save the recording.
     */
    private File videoFile = null;
    /**
     * Maps queued messages onto the same private steps the public methods use. MSG_CANCEL and
     * MSG_ERROR both stop and delete the file, and MSG_STOP keeps it. For both stop kinds, an arg1
     * of 1 opens the video afterwards. Exceptions are only printed, so results surface solely
     * through the callbacks the called method sends.
     */
    private class CallbackHandler extends Handler {

        CallbackHandler(Looper looper){
            super(looper);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case MSG_START:{
                    try {
                        startRecord();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_STOP:{
                    try {
                        stopRecord(false, msg.arg1 == 1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_CANCEL:
                case MSG_ERROR:
                {
                    try {
                        stopRecord(true, msg.arg1 == 1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_INIT:{
                    try {
                        init();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                }
                default: {
                    break;
                }
            }
        }
    }


    /**
     * The constructor
     * @param act An activity to be observe when activity calls {@code onActivityResult};
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScreenRecorder(Activity act){
        // Registers itself as the static instance first. Below API 21, init is skipped and
        // projectionManager and mediaRecorder stay null; the public methods report "0" or return
        // there before touching them.
        self = this;
        activity = act;
        if (isSystemSupportScreenRecord()) {
            if (mWorker != null){
                throw new IllegalStateException();
            } else try {
                init();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setCallBack(ScreenRecordCallback callBack){
        this.callBack = callBack;
    }

    public static ScreenRecorder getInstance(){
        return self;
    }


    /**
     * Init the recorder.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void init(){
        // Needs the activity set in the constructor. The single MediaRecorder created here is
        // reused across recordings and reset, not recreated, after each stop or setup failure.
        projectionManager = (MediaProjectionManager) (activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        mediaRecorder = new MediaRecorder();
    }

    /**
     * Start screen recording
     * This returns if this is starting... not a completion of waiting.
     */
    @SuppressLint("NewApi")
    public void startScreenRecord() {
        if (!isSystemSupportScreenRecord()) {
            callBack.OnScreenRecordStartFail("0");
            return;
        }

        if (isRecording()){
            callBack.OnScreenRecordStartFail("1");
            return ;
        }

        PackageManager packageManager = activity.getPackageManager();
        // The overlay permission is checked for the com.android.systemui package, not for this
        // app. Without it, on API 23 and above the user is sent to that package's overlay settings
        // and the method returns with no callback, so the caller must start again afterwards.
        boolean havePermission = packageManager.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", "com.android.systemui") == PackageManager.PERMISSION_GRANTED;
        if(!havePermission){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + "com.android.systemui"));
                activity.startActivity(i);
            }else {
                //由于设备不支持悬浮窗口
                callBack.OnScreenRecordStartFail("4");
            }
        }else {
            // The request code must match the check in onActivityResult, which is where recording
            // actually starts.
            Intent intent = projectionManager.createScreenCaptureIntent();
            // Starting an intent that no activity resolves would throw ActivityNotFoundException,
            // so "4" is reported instead.
            if(activity.getPackageManager().resolveActivity(intent, 0) == null){
                callBack.OnScreenRecordStartFail("4");
            }
            else {
                activity.startActivityForResult(intent, UnityPlayerActivity.RECORD_SCREEN_CODE);
            }
        }
    }

    /**
     * Stop screen recording.
     */
    public void stop(boolean bShow){
        if (!isSystemSupportScreenRecord()) {
            callBack.OnScreenRecordStopFail("0");
            return;
        }

        if (!isRecording()){
            callBack.OnScreenRecordStopFail("1");
        } else {
            try {
                // Runs synchronously on the calling thread; bShow true opens the saved video in a
                // viewer after a successful stop.
                stopRecord(false, bShow);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancel screen recording.
     */
    public void cancel(){

        if (!isSystemSupportScreenRecord()) {
            callBack.OnScreenRecordCancelFail("0");
            return;
        }

        if (!isRecording()){
            callBack.OnScreenRecordCancelFail("1");
        } else {
            try {
                // A cancel never opens a viewer, and its file is deleted.
                stopRecord(true, false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get if is screen recording.
     * @return true of false.
     */
    public boolean isRecording(){
        return running;
    }

    public boolean isSystemSupportScreenRecord() {
        // MediaProjection and VirtualDisplay need API 21 (Lollipop).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    @SuppressLint("NewApi")
    private void start() {
        // Reads the real size and density of the activity's display, for example 1080x2340, which
        // setConfig then caps and rounds.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setConfig(displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi);
        try {
            // startRecord returns false without calling back when there is no projection, a
            // recording is running, the folder can't be made or setup fails, so "5" is reported
            // here. A thrown exception is reported the same way.
            if (!startRecord()) {
                callBack.OnScreenRecordStartFail("5");
            }
        }catch (Exception e){
            e.printStackTrace();
            callBack.OnScreenRecordStartFail("5");
        }
        // A grant that started no recording is let go; the next start asks for a new one.
        if (!running && mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    private void setMediaProject(MediaProjection proj) {
        this.mediaProjection = proj;
    }


    /**
     * Set the configurations of the parameters of the recorder.
     * @param width The width size of the recording videos.
     * @param height The height size of the recording videos.
     * @param dpi The dempity that kind as dpi.
     */
    private void setConfig(int width , int height, int dpi){
        this.width = width;
        this.height = height;
        this.dpi = dpi;

        // Caps the longer side at 1920 and keeps the aspect ratio. For 2560x1440 the ratio is
        // 1.777..., so height becomes (int)(1920 / 1.777...) = 1080; portrait 1440x3200 becomes
        // 864x1920.
        int MAX_WIDTH = 1920;
        if(this.width > MAX_WIDTH) {
            double ratio = (double) this.width / this.height;
            this.width = MAX_WIDTH;
            this.height = (int)(this.width / ratio);
        } else if (this.height > MAX_WIDTH) {
            double ratio = (double) this.height / this.width;
            this.height = MAX_WIDTH;
            this.width = (int)(this.height / ratio);
        }
        // Clears the lowest bit so both sides are even for the encoder. For 1080x2340, the ratio
        // is 2.1666..., height becomes 1920 and width (int)(1920 / 2.1666...) = 886, which is
        // already even; an odd 1081 would become 1080.
        this.width = this.width >> 1 << 1;
        this.height = this.height >> 1 << 1;

        Log.i(TAG, "height = " + this.height + ", " + this.width + ", " + this.dpi);
    }

    /**
     * Start recording.
     * @return true if everything is completed, otherwise is not completed
     */
    private boolean startRecord(){
         boolean result =false ;
        // Nothing happens without a projection or while running. This getSavingFile call only
        // checks that the folder exists or can be made; initRecorder builds the actual file name
        // again with a fresh timestamp.
        if (mediaProjection == null || running) {
        }
        else if(getSavingFile() == null){
        }
        else
        {
            // initRecorder must run first: it sets videoFile and calls prepare, and the recorder
            // surface that createVirtualDisplay uses is only valid after prepare.
            boolean init = initRecorder();
            if (init) {
                try {
                    createVirtualDisplay();
                    mediaRecorder.start();
                    // running is set only after start returns, so a throw from
                    // createVirtualDisplay or start leaves it false and result stays false.
                    running = true;
                   callBack.OnScreenRecordStartSuccess(videoFile.getAbsolutePath());
                    duration =System.currentTimeMillis();
                    result =true ;
                }catch (Exception e){
                    e.printStackTrace();
                    // running stays false, so a later stop or cancel reports "1". The display is
                    // released and the recorder reset, so a later start can configure it again.
                    running = false;
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                        virtualDisplay = null;
                    }
                    mediaRecorder.reset();
                }
            }
        }
      return result ;
    }

    /**
     * Stop recording, and will auto-save the record-file to the storage device.
     */
    @SuppressLint("NewApi")
    private boolean stopRecord(boolean bIsCancel, boolean showVideo) throws InterruptedException {
        boolean result  =false ;
        // Only a running recording is torn down; otherwise the failure goes to the cancel or stop
        // callback, depending on bIsCancel.
        if(running){
            long currTime = System.currentTimeMillis();

            if ( currTime-duration<1000) {
            }
            // Cleared before teardown, so the recording counts as over even if a later step
            // throws.
            running = false;
            boolean isError =false ;

            if (mediaRecorder != null) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid data was
                    // recorded, for example when stop follows start almost at once; that sets
                    // isError and the file is deleted below.
                    mediaRecorder.stop();
                }catch (Exception e){
                    isError =true ;
                    e.printStackTrace();
                }
                // reset returns the recorder to its initial state, so the next initRecorder can
                // configure it from scratch.
                mediaRecorder.reset();
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            // The projection is stopped and dropped, so each new recording needs a fresh grant
            // through startScreenRecord.
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }

            // Cancel and error both delete the partial file. An error takes priority when
            // reporting, so a cancel whose stop threw reports OnScreenRecordError "1" and no
            // cancel success.
            if (bIsCancel || isError){

                if(null!=videoFile&&videoFile.exists()){
                    videoFile.delete();
                }
                if (isError)
                    callBack.OnScreenRecordError("1");
                else
                     callBack.OnScreenRecordCancelSuccess("0");
            }
            else
            {
                // On a normal stop, the path is reported, the media scanner is told about the
                // file, and the viewer opens only when showVideo is true.
                callBack.OnScreenRecordStopSuccess(videoFile.getAbsolutePath());
                refreshSystemAlbum();
                if (showVideo) {
                    showRecordVideo();
                }
            }
            // Cleared last because refreshSystemAlbum and showRecordVideo read videoFile above.
            videoFile=null;
            result=true ;
        }
        else{
            if(bIsCancel)
                 callBack.OnScreenRecordCancelFail("1");
            else
                callBack.OnScreenRecordStopFail("1");
        }

        return result ;
    }

    /*
     扫描更新系统相册（单个文件）
     */
    private void refreshSystemAlbum() {
        // Broadcasts a media scanner request for this one file; videoFile must still be set.
        Uri uri = Uri.fromFile(videoFile);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        activity.sendBroadcast(intent);
    }

    @SuppressLint("NewApi")
    private void createVirtualDisplay(){
        // Mirrors the screen onto the recorder's input surface at the configured size and density,
        // with no display callback or handler.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }

    /*
        初始化MediaRecorder
     */
    private boolean initRecorder(){
        boolean result = false;
        videoFile=getSavingFile();
        if (videoFile==null){
            result = false ;
        }
        else
        {
                // MediaRecorder requires this order: sources, then output format, then file, size,
                // encoders and rates, then prepare; a different order throws
                // IllegalStateException. The MIC source also needs the RECORD_AUDIO permission.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
                mediaRecorder.setVideoSize(width, height);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                // Bit rate grows in steps of 480 pixels of width. Width 1080 gives ceil(2.25) = 3,
                // so 3 * 1024 * 1024 = 3145728 bits per second; width 720 gives 2 and 2097152.
                int bitRate = (int)Math.ceil(width / 480.0);
                // Only a width of 0 or less gets here; the floor keeps the rate at 1048576.
                if(bitRate <= 0) {
                    bitRate = 1;
                }
                mediaRecorder.setVideoEncodingBitRate(bitRate * 1024 * 1024);
                mediaRecorder.setVideoFrameRate(30);
                try {
                    // A prepare() failure returns false, which start() reports as code "5". The
                    // recorder is reset so the next recording can configure it again.
                    mediaRecorder.prepare();
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaRecorder.reset();
                 }
        }
        return result;
    }



    /*
        获取系统存取目录
     */
    private static File getSavingDir(){
        // The public DCIM/Camera folder on shared external storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DCIM), "Camera");
    }
    /*
    获取输出的视频文件名称
     */
    private static File getSavingFile() {
        File dir = getSavingDir();
        // Returns null only when the folder is missing and can't be created.
        if(!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Names carry the current time in milliseconds, as Wulin_<millis>.mp4, so two calls in the
        // same millisecond yield the same name.
        File file = new File(dir, "Wulin_" + System.currentTimeMillis() + ".mp4");
        return file.getAbsoluteFile();
    }

    /**
     * This must be called on {@code onActivityResult} in {@code activity}.
     * @param requestCode The request code to specify the request method.
     * @param resultCode The result code of the request.
     */
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (!isSystemSupportScreenRecord()) {
            return;
        }
        // Only RECORD_SCREEN_CODE is handled, and other codes are ignored. A refused grant reports
        // "1".
        if (resultCode != Activity.RESULT_OK && requestCode == UnityPlayerActivity.RECORD_SCREEN_CODE) {
            callBack.OnScreenRecordStartFail("1");
            return;
        } else {
            if (requestCode == UnityPlayerActivity.RECORD_SCREEN_CODE) {
                // 开始录屏
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                setMediaProject(mediaProjection);
                start();
            }
        }
    }

    private  void showRecordVideo(){

        if(null!=videoFile &&videoFile.exists()){
            Uri uri = Uri.fromFile(videoFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Log.v("ScreenRecorder", "URI = " + uri.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "video/*");
            try {
                activity.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
                callBack.OnScreenRecordError("0");
            }
        }

    }

    /**
     * This must be called on {@code onDestroy()} in {@code activity}.
     */
    public void onDestroy() {
        if (!isSystemSupportScreenRecord())
            return;
        // A running recording is cancelled, so its file is deleted and OnScreenRecordCancelSuccess
        // fires before the recorder is released. The released MediaRecorder is not recreated
        // except by init.
        if(isRecording()){
            try {
                stopRecord(true, false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
    }

}

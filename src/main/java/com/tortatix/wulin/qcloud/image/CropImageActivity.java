/*
 * Lets the user crop a local image and returns a 128 by 128 PNG copy to the caller. The static
 * startActivity launches it with the source path. onCreate decodes the file at full size, turns it
 * upright from its EXIF orientation and hands it to the ImageLayout view. Pressing OK clips
 * through that view, scales the result and writes it to a fixed file under the app's files
 * directory, then returns that path under RESULT_PATH. The decoded bitmap lives in pbitmap until
 * onDestroy recycles it.
 */
package com.tortatix.wulin.qcloud.image;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pelnotec.twwl.R;
import com.tortatix.wulin.module.PickImageModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity implements View.OnClickListener{

    /**
     * Intent extra key under which the saved file path is handed back to the caller's
     * onActivityResult.
     */
    public static final String RESULT_PATH = "crop_image";
    /**
     * Intent extra key carrying the source image path from startActivity into onCreate.
     */
    private static final String KEY = "path";
    private ImageLayout mClipImageLayout = null;
    /**
     * Full-size decoded source, replaced by its rotated copy when rotation succeeds; this activity
     * owns it and recycles it in onDestroy.
     */
    private Bitmap pbitmap = null;

    /**
     * The result arrives in the calling activity's onActivityResult with the given requestCode. A
     * null path, a missing file or an undecodable image makes the activity finish without setting
     * a result.
     */
    public static void startActivity(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(KEY, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait stops a device rotation from recreating the activity, which would
        // decode the full-size image again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.wl_image_layout);

        String path = getIntent().getStringExtra(KEY);
        if (path == null) {
            Log.e("ONxxx", "path is null at onCreate of UpLoadImageActivity");
            finish();
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            Log.e("ONxxx", "file not found by path is " + path);
            finish();
            return;
        }
        // The returned value is already in degrees (0, 90, 180 or 270), not the raw EXIF code.
        int degreee = readBitmapDegree(path);
        pbitmap = createBitmap(path);
        Log.e("ONxxx", "path = " + path + ", bitmap = " + pbitmap + ", degree = " + degreee);
        if (pbitmap == null) {
            Log.e("ONxxx", "bitmap is null at onCreate of UpLoadImageActivity");
            Toast.makeText(getApplicationContext(), "无效图片!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mClipImageLayout = (ImageLayout)findViewById(R.id.clipImageLayout);
        // The original is swapped for the rotated copy only when rotation produced a new bitmap.
        // If memory runs out, the unrotated image is shown instead.
        if (degreee != 0) {
            Bitmap rotateBitmap = rotateBitmap(degreee, pbitmap);
            if (rotateBitmap != null && rotateBitmap != pbitmap) {
                if (pbitmap != null && !pbitmap.isRecycled()) {
                    pbitmap.recycle();
                    pbitmap = rotateBitmap;
                }
            }
        }

        mClipImageLayout.setImageBitmap(pbitmap);

        findViewById(R.id.okBtn).setOnClickListener(this);
        findViewById(R.id.cancleBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.okBtn) {
            // The clipped bitmap is then scaled to exactly 128 by 128 pixels, whatever its aspect
            // ratio. It is saved as PNG over any earlier file at the same path.
            Bitmap bitmap = mClipImageLayout.clip();
            Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, true);
            String path = getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/" + PickImageModule.TMP_PATH;
            // Only a written file is reported; a write error leaves the result cancelled.
            if (saveBitmap(dstBitmap, path)) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_PATH, path);
                setResult(RESULT_OK, intent);
            }
            // Both temporary bitmaps are recycled whether or not saving succeeded; pbitmap stays
            // alive until onDestroy.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (dstBitmap != null && !dstBitmap.isRecycled()) {
                dstBitmap.recycle();
            }
        }
        // The cancel button reaches this finish directly; with no setResult call the caller
        // receives RESULT_CANCELED.
        finish();
    }

    /**
     * Deletes any existing file first and returns true only after compression and flush complete
     * without an IOException. The bitmap is not recycled here; onClick does that.
     */
    private boolean saveBitmap(Bitmap bitmap, String path){
        FileOutputStream fOut = null;
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try{
            f.createNewFile();
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            return true;
        } catch(IOException e){
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch(IOException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Decodes at full resolution (inSampleSize 1). An IOException or OutOfMemoryError yields null,
     * which onCreate reports to the user as an invalid image.
     */
    private Bitmap createBitmap(String path) {
        Bitmap bitmap = null;
        if (path != null){
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inDither = false;
            opts.inPurgeable = true;
            FileInputStream fis = null;
            try{
                fis = new FileInputStream(path);
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
            } catch(IOException e){
                e.printStackTrace();
            } catch(OutOfMemoryError e){
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * Maps the EXIF orientation tag to clockwise degrees. A missing tag, mirrored orientations and
     * any read failure all fall through to 0, so no rotation is applied.
     */
    private int readBitmapDegree(String path) {
        ExifInterface exif = null;
        int degree = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            exif = new ExifInterface(path);
            degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            degree=-1;
        } catch (Throwable e1) {
            e1.printStackTrace();
            degree=ExifInterface.ORIENTATION_UNDEFINED;
        }
        switch (degree) {
            case ExifInterface.ORIENTATION_NORMAL:
                return 0;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
        }
        return 0;
    }

    /**
     * Returns a rotated copy, or null when memory runs out, in which case the caller keeps the
     * source.
     */
    private Bitmap rotateBitmap(int bitmapDegree, Bitmap bitmap) {
        Bitmap bm = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(bitmapDegree);
        try {
            bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bm = null;
        }
        return bm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view's reference is cleared first so it never draws the bitmap after it has been
        // recycled.
        if (mClipImageLayout != null) {
            mClipImageLayout.setImageBitmap(null);
        }
        if (pbitmap != null && !pbitmap.isRecycled()) {
            pbitmap.recycle();
            pbitmap = null;
        }
        System.gc();
    }
}

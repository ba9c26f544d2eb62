/*
 * Shrinks an image file for upload. It decodes the source with a sample size chosen from its
 * dimensions, turns it upright from its EXIF orientation and writes it as JPEG to a destination
 * path. compressImage is the only public entry: getCompressBitmap produces the bitmap and one of
 * two saveBitmap overloads writes it. One overload lowers quality until the output fits a limit in
 * kilobytes; the other uses a fixed quality. Both overloads recycle the bitmap once it has been
 * compressed, so it must not be used afterwards.
 */
package com.tortatix.wulin.qcloud.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LubanEngine {

    private static final String TAG = "WULIN_" + LubanEngine.class.getSimpleName();

    /**
     * Returns false when the source cannot be decoded or the write fails. maxSize is compared with
     * the output size in kilobytes (length / 1024); zero or a negative value selects the
     * fixed-quality save instead.
     */
    public static boolean compressImage(String srcPath, String dstPath, long maxSize) {
        Bitmap bitmap = getCompressBitmap(srcPath);
        if (bitmap == null) {
            return false;
        }
        if (maxSize > 0) {
            return saveBitmap(bitmap, dstPath, maxSize);
        } else {
            return saveBitmap(bitmap, dstPath);
        }
    }

    /**
     * Returns null for a null path, a missing file or an undecodable image. When rotation fails
     * for lack of memory, the sampled but unrotated bitmap is returned.
     */
    private static  Bitmap getCompressBitmap(String path) {
        Bitmap bitmap = null;
        if (path == null){
            Log.e(TAG, "path is null at getBitmap");
        } else {
            File file = new File(path);
            if (!file.exists()){
                Log.e(TAG, "file not found by path is " + path);
            } else {
                //降低质量，提高解码速度
                bitmap = createCompressBitmap(path);
                Log.e(TAG, "path = " + path + ", bitmap = " + bitmap);
                if (bitmap == null){
                    Log.e(TAG, "bitmap is null");
                } else {
                    //获取旋转角度
                    int degreee = readBitmapDegree(path);
                    Log.e(TAG, "degree = " + degreee);
                    if (degreee != 0){
                        Bitmap rotateBitmap = rotateBitmap(degreee, bitmap);
                        if (rotateBitmap != null && rotateBitmap != bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                bitmap = rotateBitmap;
                            }
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Compresses into memory first, then lowers JPEG quality by 10 from 100 while the output
     * exceeds maxSize kilobytes, stopping at 30 at the latest. If even quality 30 is too large,
     * that output is written anyway.
     */
    private static boolean saveBitmap(Bitmap bitmap, String path, long maxSize) {
        boolean success = false;
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fOut = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int size = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, size, os);
        byte[] buffer = os.toByteArray();
        int length = buffer.length;
        // Integer division truncates, so with a limit of 200, an output of 204800 to 205823 bytes
        // counts as 200 and passes.
        int blen = length / 1024;
        while (blen > maxSize && size > 30) {
            os.reset();
            size -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, size, os);
            length = os.toByteArray().length;
            blen = length / 1024;
        }
        // The bitmap is recycled before the write; os still holds the bytes of the last
        // compression, and those are what reach the file.
        bitmap.recycle();

        try{
            f.createNewFile();
            fOut = new FileOutputStream(f);
            fOut.write(os.toByteArray());
            fOut.flush();
            success = true;
        } catch(IOException e){
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch(IOException e){
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Writes at a fixed JPEG quality of 60 with no size limit; compressImage uses it when maxSize
     * is not positive.
     */
    private static boolean saveBitmap(Bitmap bitmap, String path){
        boolean success = false;
        FileOutputStream fOut = null;
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try{
            f.createNewFile();
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
            bitmap.recycle();
            fOut.flush();
            success = true;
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
        return success;
    }

    /**
     * Decodes in one pass using the sample size from computeCompressSize, so a large image is
     * never held at full resolution.
     */
    private static Bitmap createCompressBitmap(String path) {
        Bitmap bitmap = null;
        if (path != null){
            BitmapFactory.Options opts = new BitmapFactory.Options();
            int size = computeCompressSize(path);
            opts.inSampleSize = size;
            opts.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(path, opts);
        }
        return bitmap;
    }

    /**
     * Reads only the dimensions, rounds odd sides up to even (1001 becomes 1002), then picks a
     * sample size from the ratio of short to long side. Above 0.5625, a 3000 by 4000 photo gets 2
     * and a 12000 by 9000 one gets 12000 / 1280 = 9. A long side of exactly 4990 matches neither
     * range and gets 4990 / 1280 = 3. A long side under 1280 keeps 1.
     */
    private static int computeCompressSize(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        int size = 1;

        if (srcWidth % 2 == 1) {
            srcWidth++;
        }

        if (srcHeight % 2 == 1) {
            srcHeight++;
        }

        int longSide = Math.max(srcWidth, srcHeight);
        int shortSide = Math.min(srcWidth, srcHeight);

        float scale = ((float) shortSide / longSide);
        if (scale <= 1 && scale > 0.5625) {
            if (longSide >= 1664 && longSide < 4990) {
                size = 2;
            } else if (longSide > 4990 && longSide < 10240) {
                size = 4;
            } else if (longSide / 1280 != 0){
                size = longSide / 1280;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            if (longSide / 1280 != 0){
                size = longSide / 1280;
            }
        } else {
            // For narrower images this equals ceil(shortSide / 1280): 4000 by 1500 gives scale
            // 0.375 and ceil(4000 / 3413.3) = 2.
            size = (int) Math.ceil(longSide / (1280.0 / scale));
        }
        return size;
    }

    /**
     * Only the four plain rotations give a non-zero angle. Out-of-memory sets -1 and any other
     * failure sets ORIENTATION_UNDEFINED; both end in 0.
     */
    private static int readBitmapDegree(String path) {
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
     * Returns null on out-of-memory, in which case getCompressBitmap keeps the unrotated bitmap.
     */
    private static Bitmap rotateBitmap(int bitmapDegree, Bitmap bitmap) {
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
}
